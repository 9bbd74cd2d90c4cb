/*
 * A list view that reports each finished swipe to a callback: it remembers where a touch went down
 * and, on release, passes that start point and the distance moved. Every event still goes on to
 * the list's normal handling.
 */
package com.pelbevik.consumer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ListViewFlingDelete extends ListView {

	private float positionX;
	private float positionY;
	private float deltaX;
	private float deltaY;

	public ListViewFlingDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewFlingDelete(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float currentX;
		float currentY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			positionX = ev.getX();
			positionY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			currentX = ev.getX();
			currentY = ev.getY();
			// Deltas are start minus end, so a swipe left from x 300 to x 100 gives +200 and a
			// swipe right gives a negative value.
			deltaX = positionX - currentX;
			deltaY = positionY - currentY;
			if (callback != null) {
				callback.dealFlipper(positionX, positionY, deltaX, deltaY);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface flipperCallback {
		void dealFlipper(float positionX, float positionY, float intervalX,
				float intervalY);
	}

	private flipperCallback callback;

	public void setFlipperCallback(flipperCallback callback) {
		this.callback = callback;
	}
}
