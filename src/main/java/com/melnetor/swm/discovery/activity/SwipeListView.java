package com.melnetor.swm.discovery.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose SwipeItemLayout rows can be dragged left to show their menu. A row opens when
 * dragged past half the menu width, otherwise it closes again; touching another row closes the
 * open one.
 */
public class SwipeListView extends ListView {
	private static final int STATE_NONE = 0;
	private static final int STATE_SWIPE = 1;
	private static final int STATE_SCROLL = 2;

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private int mState = STATE_NONE;
	private SwipeItemLayout mTouchItem;
	private SwipeItemLayout mOpenItem;
	private int mStartOffset;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mState = STATE_NONE;
			int position = pointToPosition((int) mDownX, (int) mDownY);
			View child = getChildAt(position - getFirstVisiblePosition());
			mTouchItem = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
			if (mOpenItem != null && mOpenItem != mTouchItem) {
				mOpenItem.smoothCloseMenu();
				mOpenItem = null;
			}
			mStartOffset = mTouchItem != null ? mTouchItem.getOffset() : 0;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** True once a move is a sideways drag on a swipeable row. */
	private boolean checkSwipe(MotionEvent ev) {
		if (mState == STATE_NONE && mTouchItem != null) {
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			if (dy > mTouchSlop && dy > dx) {
				mState = STATE_SCROLL;
			} else if (dx > mTouchSlop && dx > dy) {
				mState = STATE_SWIPE;
			}
		}
		return mState == STATE_SWIPE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE && checkSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (checkSwipe(ev)) {
				getParent().requestDisallowInterceptTouchEvent(true);
				cancelListTouch(ev);
				mTouchItem.swipe(mStartOffset + (int) (mDownX - ev.getX()));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mState == STATE_SWIPE) {
				mState = STATE_NONE;
				if (mTouchItem.getOffset() > mTouchItem.getMenuWidth() / 2) {
					mTouchItem.smoothOpenMenu();
					mOpenItem = mTouchItem;
				} else {
					mTouchItem.smoothCloseMenu();
					if (mOpenItem == mTouchItem) {
						mOpenItem = null;
					}
				}
				cancelListTouch(ev);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** Ends the list's own handling of this touch, so a swipe is neither a click nor a scroll. */
	private void cancelListTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}
}
