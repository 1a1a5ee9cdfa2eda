/*
 * ViewPager meant to sit inside other scrolling containers: once it has an adapter, each touch
 * makes its parent and grandparent stop intercepting, and the pager claims the event. A separate
 * helper tracks velocity across one gesture and sorts it into four direction codes, or zero for
 * diagonal or still motion.
 */
package com.daltenex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewParent;

import androidx.viewpager.widget.ViewPager;

public class NestableViewPager extends ViewPager {
	
	private VelocityTracker 		mVt = 		null;
	private int						mMoveCount =0;
	private float 					mVx = 		0;
	private float 					mVy = 		0;
	
	public NestableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
		
	public NestableViewPager(Context context) {
		super(context);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// With no adapter, events take the normal path and parents may still intercept.
		if (getAdapter() == null) {
			return super.dispatchTouchEvent(ev);
		} else {
			ViewParent superParent = getParent();
			if (superParent != null) {
				superParent.requestDisallowInterceptTouchEvent(true);
				ViewParent ssparent = superParent.getParent();
				if (ssparent != null) {
					ssparent.requestDisallowInterceptTouchEvent(true);
				}
			}
			// The superclass result is ignored; returning true keeps the rest of the gesture
			// coming to this view.
			super.dispatchTouchEvent(ev);
			return true;
		}
	}
	
	/**
	 * Calls for a gesture must begin with ACTION_DOWN, which creates the tracker. UP, CANCEL and
	 * OUTSIDE recycle it, so the next gesture needs a fresh DOWN.
	 */
	public int getMotionEventDir (MotionEvent e) {
		int	maction = e.getAction();
		boolean release = false;
		switch (maction) {
		case MotionEvent.ACTION_DOWN:
			mVt = VelocityTracker.obtain();
			mVt.addMovement(e);
			break;
		case MotionEvent.ACTION_UP:
			mVt.clear();
			release = true;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			mVt.clear();
			release = true;
			break;
		case MotionEvent.ACTION_MOVE:
			float x = e.getX();
			float y = e.getY();
			mVt.addMovement(e);
			break;
		default:
			break;
		}
		// Velocities are in pixels per second and are read before a release recycles the tracker.
		mVt.computeCurrentVelocity(1000);
		mVx = mVt.getXVelocity();
		mVy = mVt.getYVelocity();
		if (release) {
			mVt.recycle();
			mVt = null;
		}
		
		int moveDir = judgeDir(mVx, mVy);
		if (moveDir == 0) {
			mMoveCount = 0;
		}
		return moveDir;
	}
	
	/**
	 * Uses a 30 degree cone, since the square root of 3 over 3 is about 0.577. For vx=100, vy=50
	 * the ratio is 0.5, giving 1. For vx=100, vy=100 every ratio is 1, giving 0. For vx=0, vy=0
	 * the ratios are NaN, also giving 0.
	 */
	private int judgeDir (float vx, float vy) {
		if (vx >= 0) {
			if (Math.abs(vy / vx) <= Math.sqrt(3) / 3) {
				return 1;
			}
		}
		if (vx < 0) {
			if (Math.abs(vy / vx) <= Math.sqrt(3) / 3) {
				return 2;
			}
		}
		if (vy > 0) {
			if (Math.abs(vx / vy) <= Math.sqrt(3) / 3) {
				return 3;
			}
		}
		if (vy < 0) {
			if (Math.abs(vx / vy) <= Math.sqrt(3) / 3) {
				return 4;
			}
		}
		return 0;
	}
	
}
