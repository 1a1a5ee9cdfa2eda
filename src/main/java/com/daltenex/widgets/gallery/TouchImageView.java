package com.daltenex.widgets.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture fitted and centred, zooms it with two fingers (up to 4x)
 * and pans it with one finger while zoomed. While the zoomed picture can still move sideways it
 * reports canScrollHorizontally, so an enclosing ViewPager leaves the drag to it.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private Matrix mMatrix;
	private ScaleGestureDetector mScaleDetector;
	// Zoom relative to the fitted picture; 1 = fitted.
	private float mScale = 1f;
	private float mLastX;
	private float mLastY;
	private boolean mDragging;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float newScale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
				float factor = newScale / mScale;
				mScale = newScale;
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInView();
				setImageMatrix(mMatrix);
				return true;
			}
		});
		fitImage();
	}

	/**
	 * Back to the fitted, centred picture.
	 */
	public void resetScale() {
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	private void fitImage() {
		// The ImageView constructor may set a drawable before init() has run.
		if (mMatrix == null) {
			return;
		}
		mScale = 1f;
		mMatrix.reset();
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			int dw = d.getIntrinsicWidth();
			int dh = d.getIntrinsicHeight();
			float s = Math.min((float) vw / dw, (float) vh / dh);
			mMatrix.setScale(s, s);
			mMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
		}
		setImageMatrix(mMatrix);
	}

	private RectF imageRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		return rect;
	}

	/**
	 * Centres the picture on an axis where it is smaller than the view, and otherwise keeps the
	 * view covered on that axis.
	 */
	private void keepInView() {
		RectF rect = imageRect();
		if (rect == null) {
			return;
		}
		int vw = getWidth();
		int vh = getHeight();
		float dx = 0;
		float dy = 0;
		if (rect.width() <= vw) {
			dx = (vw - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < vw) {
			dx = vw - rect.right;
		}
		if (rect.height() <= vh) {
			dy = (vh - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < vh) {
			dy = vh - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (mScale <= 1f) {
			return false;
		}
		RectF rect = imageRect();
		if (rect == null) {
			return false;
		}
		if (direction > 0) {
			return rect.right > getWidth() + 0.5f;
		}
		return rect.left < -0.5f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mScaleDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			mDragging = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mDragging = false;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Carry on dragging with the finger that stays down.
			int keep = ev.getActionIndex() == 0 ? 1 : 0;
			mLastX = ev.getX(keep);
			mLastY = ev.getY(keep);
			mDragging = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragging && ev.getPointerCount() == 1 && !mScaleDetector.isInProgress() && mScale > 1f) {
				mMatrix.postTranslate(ev.getX() - mLastX, ev.getY() - mLastY);
				keepInView();
				setImageMatrix(mMatrix);
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			mLastX = ev.getX();
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		default:
			break;
		}
		super.onTouchEvent(ev);
		return true;
	}
}
