package com.daltenex.widgets.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager of zoomable pictures. The adapter records the primary page's picture in
 * mCurrentView. A touch with two fingers is a pinch on that picture, so the pager does not take
 * it as a swipe; a one-finger drag on a zoomed picture stays with the picture while it can still
 * pan (TouchImageView.canScrollHorizontally).
 */
public class GalleryViewPager extends ViewPager {

	public TouchImageView mCurrentView;

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getPointerCount() > 1 && mCurrentView != null) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
