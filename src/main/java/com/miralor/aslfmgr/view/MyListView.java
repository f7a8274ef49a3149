/*
 * Tracks one touch gesture. ACTION_DOWN records y only when the first row is at position 0, and
 * ACTION_UP calls onRefresh when the finger moved down more than 80 pixels from there.
 * isRefreshing blocks another refresh until onRefreshComplete. Every event still reaches ListView,
 * so normal scrolling is unchanged.
 */
package com.miralor.aslfmgr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView whose pull-down from the top starts a refresh; the owner calls onRefreshComplete when
 * the load ends.
 */
public class MyListView extends ListView {
	private static final int PULL_DISTANCE = 80;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private OnRefreshListener refreshListener;
	/**
	 * -1 means no pull is being tracked.
	 */
	private float startY = -1;
	private boolean isRefreshing = false;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		isRefreshing = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// For example, a down at y 100 and an up at 181 refresh, but an up at 180 does not.
			if (startY >= 0 && ev.getY() - startY > PULL_DISTANCE && !isRefreshing && refreshListener != null) {
				isRefreshing = true;
				refreshListener.onRefresh();
			}
			startY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
