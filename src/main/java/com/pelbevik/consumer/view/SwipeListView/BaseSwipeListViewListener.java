/*
 * Implements every SwipeListViewListener callback as a no-op, so subclasses override only the
 * callbacks they need.
 */
package com.pelbevik.consumer.view.SwipeListView;

/**
 * SwipeListViewListener的空实现, 子类只覆写需要的回调
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {
	@Override
	public void onOpened(int position, boolean toRight) {
	}

	@Override
	public void onClosed(int position, boolean fromRight) {
	}

	@Override
	public int onChangeSwipeMode(int position) {
		// Returns -1 for every position, a value distinct from SwipeListView.SWIPE_MODE_LEFT.
		return -1;
	}

	@Override
	public void onStartClose(int position, boolean right) {
	}

	@Override
	public void onStartOpen(int position, int action, boolean right) {
	}

	@Override
	public void onClickFrontView(int position) {
	}

	@Override
	public void onClickBackView(int position) {
	}

	@Override
	public void onDismiss(int[] reverseSortedPositions) {
	}

	@Override
	public void onListChanged() {
	}

	@Override
	public void onMove(int position, float x) {
	}

	@Override
	public void onFirstListItem() {
	}

	@Override
	public void onLastListItem() {
	}
}
