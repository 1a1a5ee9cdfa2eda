package com.melnetor.swm.discovery.activity;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * List row made of a content view and a menu view (e.g. a delete button) that sits hidden to the
 * right of the content. SwipeListView slides the content left to reveal the menu; the menu opens
 * fully or closes again when the finger is lifted.
 */
public class SwipeItemLayout extends FrameLayout {
	private final View mContentView;
	private final View mMenuView;
	private final Scroller mOpenScroller;
	private final Scroller mCloseScroller;
	/** How far the content is slid to the left, 0 (closed) to the menu width (open). */
	private int mOffset;
	private boolean mOpen;

	/**
	 * A null interpolator uses the scroller's default one.
	 */
	public SwipeItemLayout(View contentView, View menuView, Interpolator closeInterpolator,
			Interpolator openInterpolator) {
		super(contentView.getContext());
		mContentView = contentView;
		mMenuView = menuView;
		mCloseScroller = closeInterpolator != null ? new Scroller(getContext(), closeInterpolator)
				: new Scroller(getContext());
		mOpenScroller = openInterpolator != null ? new Scroller(getContext(), openInterpolator)
				: new Scroller(getContext());
		setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(mContentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(mMenuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mContentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mContentView.getMeasuredHeight();
		mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		mContentView.layout(-mOffset, 0, width - mOffset, height);
		mMenuView.layout(width - mOffset, 0, width - mOffset + mMenuView.getMeasuredWidth(), height);
	}

	public int getMenuWidth() {
		return mMenuView.getMeasuredWidth();
	}

	public int getOffset() {
		return mOffset;
	}

	public boolean isOpen() {
		return mOpen;
	}

	/** Slides the content to offset pixels left of its place, kept between closed and open. */
	public void swipe(int offset) {
		mOpenScroller.forceFinished(true);
		mCloseScroller.forceFinished(true);
		setOffset(offset);
	}

	private void setOffset(int offset) {
		mOffset = Math.max(0, Math.min(offset, getMenuWidth()));
		requestLayout();
	}

	public void smoothOpenMenu() {
		mOpen = true;
		mCloseScroller.forceFinished(true);
		mOpenScroller.startScroll(mOffset, 0, getMenuWidth() - mOffset, 0, 300);
		postInvalidate();
	}

	public void smoothCloseMenu() {
		mOpen = false;
		mOpenScroller.forceFinished(true);
		mCloseScroller.startScroll(mOffset, 0, -mOffset, 0, 300);
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		if (mOpenScroller.computeScrollOffset()) {
			setOffset(mOpenScroller.getCurrX());
			postInvalidate();
		} else if (mCloseScroller.computeScrollOffset()) {
			setOffset(mCloseScroller.getCurrX());
			postInvalidate();
		}
	}
}
