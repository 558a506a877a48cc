/*
 * Stand-in for the list base of the PinterestLikeAdapterView waterfall library (com.huewu.pla),
 * which no registry serves: it follows the scroll state (touch scroll, fling, idle) and reports
 * each change to an OnScrollListener.
 */
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;

public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		/**
		 * This stub never calls onScroll; the library's list, like Android's AbsListView that it
		 * copies, calls it as the visible items change.
		 */
		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount);
	}

	private static final int IDLE_CHECK_DELAY = 50;
	private OnScrollListener mOnScrollListener;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private int mLastScrollY;

	private final Runnable mIdleCheck = new Runnable() {
		@Override
		public void run() {
			if (getScrollY() == mLastScrollY) {
				setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			} else {
				mLastScrollY = getScrollY();
				postDelayed(this, IDLE_CHECK_DELAY);
			}
		}
	};

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	protected void setScrollState(int state) {
		if (mScrollState != state) {
			mScrollState = state;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		}
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& mScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
		}
		return handled;
	}

	@Override
	public void fling(int velocityY) {
		super.fling(velocityY);
		setScrollState(OnScrollListener.SCROLL_STATE_FLING);
		mLastScrollY = getScrollY();
		removeCallbacks(mIdleCheck);
		postDelayed(mIdleCheck, IDLE_CHECK_DELAY);
	}
}
