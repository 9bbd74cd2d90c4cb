/*
 * ListView whose rows slide their front view left to reveal a back view. A horizontal swipe
 * released over a row opens it (leftward, in left mode) or closes it. Open rows are kept by
 * adapter position in a SparseBooleanArray. Rows on screen are animated straight away, and
 * layoutChildren reapplies the saved state to whatever rows are shown so that reused views match
 * their position. Item clicks go to the listener as back-view or front-view clicks depending on
 * that state.
 */
package com.pelbevik.consumer.view.SwipeListView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.pelbevik.consumer.R;

/**
 * 可左滑的ListView: 行布局含前景R.id.swipe_front和后景R.id.swipe_back,
 * 打开时前景左移, 露出后景; 点击行回调onClickFrontView/onClickBackView
 */
public class SwipeListView extends ListView {
	public static final int SWIPE_MODE_LEFT = 3;

	private int swipeMode = SWIPE_MODE_LEFT;
	private float offsetLeft;
	private SwipeListViewListener swipeListViewListener;
	/**
	 * Holds only open positions: closeAnimate deletes entries, so a missing key means the row is
	 * closed.
	 */
	private SparseBooleanArray opened = new SparseBooleanArray();
	private float downX, downY;
	private int downPosition;
	private int touchSlop;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
		this.swipeListViewListener = swipeListViewListener;
	}

	/**
	 * 打开后前景左侧保留的宽度(px)
	 */
	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void openAnimate(int position) {
		// If the row is already open, there is no animation and no second onOpened.
		if (opened.get(position)) {
			return;
		}
		opened.put(position, true);
		moveFront(position, true);
		if (swipeListViewListener != null) {
			swipeListViewListener.onOpened(position, false);
		}
	}

	public void closeAnimate(int position) {
		if (!opened.get(position)) {
			return;
		}
		opened.delete(position);
		moveFront(position, false);
		if (swipeListViewListener != null) {
			swipeListViewListener.onClosed(position, true);
		}
	}

	/**
	 * 屏幕外的行没有子View, 重新布局时再按状态摆放
	 */
	private void moveFront(int position, boolean open) {
		// Converts the adapter position to a child index; getChildAt returns null when that row is
		// off screen.
		View child = getChildAt(position - getFirstVisiblePosition());
		if (child != null) {
			setBackVisible(child, open);
			child.findViewById(R.id.swipe_front).animate().translationX(open ? frontOffset() : 0).setDuration(200);
		}
	}

	/**
	 * 关闭时隐藏后景, 以免被前景盖住的删除按钮接到点击
	 */
	private void setBackVisible(View child, boolean open) {
		child.findViewById(R.id.swipe_back).setVisibility(open ? View.VISIBLE : View.INVISIBLE);
	}

	private float frontOffset() {
		// E.g. a width of 1080 and offsetLeft 200 give -880, leaving 200 px of the front showing.
		return -(getWidth() - offsetLeft);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		for (int i = 0; i < getChildCount(); i++) {
			// Child i shows adapter position first-visible + i, so rows the list reuses take on
			// the state of their new position, without animation.
			boolean open = opened.get(getFirstVisiblePosition() + i);
			setBackVisible(getChildAt(i), open);
			getChildAt(i).findViewById(R.id.swipe_front).setTranslationX(open ? frontOffset() : 0);
		}
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (swipeListViewListener != null) {
			// Open rows report back-view clicks, and the normal item click still runs afterwards.
			if (opened.get(position)) {
				swipeListViewListener.onClickBackView(position);
			} else {
				swipeListViewListener.onClickFrontView(position);
			}
		}
		return super.performItemClick(view, position, id);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// This is the row under the finger at press time; the swipe acts on this row even if
			// the finger is released over another.
			downPosition = pointToPosition((int) downX, (int) downY);
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			// A swipe needs more horizontal travel than the touch slop and more horizontal than
			// vertical travel; e.g. dx -60 and dy 10 with a slop of 16 open the row.
			if (downPosition != INVALID_POSITION && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				// 横向滑动: 取消本次点击, 左滑打开, 右滑关闭
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				// Passing a CANCEL to ListView ends its own handling of the gesture, so the
				// release is not treated as a tap.
				super.onTouchEvent(cancel);
				// The event from obtain is returned to the pool once it has been used.
				cancel.recycle();
				// A rightward swipe, or any swipe when the mode is not left, closes the row.
				if (dx < 0 && swipeMode == SWIPE_MODE_LEFT) {
					openAnimate(downPosition);
				} else {
					closeAnimate(downPosition);
				}
				// The UP is consumed here and never reaches ListView.
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
