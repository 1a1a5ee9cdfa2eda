// Small working replacement of AChartEngine's GraphicalView (org.achartengine) as this app uses it: the view showing
// a line chart; a drag pans it, a pinch zooms it (as the renderer allows), and a tap fires the view's click
// listener, which reads the tapped point with getCurrentSeriesAndPoint().
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import org.achartengine.chart.LineChart;
import org.achartengine.model.SeriesSelection;

public class GraphicalView extends View {

	private final LineChart mChart;
	private final Paint mPaint = new Paint();
	private final ScaleGestureDetector mScaleDetector;
	private final int mTouchSlop;
	/** Where the last ACTION_DOWN landed. */
	private float mDownX = -1;
	private float mDownY = -1;
	private float mLastX;
	private float mLastY;
	private boolean mMoved;

	public GraphicalView(Context context, LineChart chart) {
		super(context);
		mChart = chart;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mChart.zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				mMoved = true;
				invalidate();
				return true;
			}
		});
	}

	/** The point within the renderer's selectable buffer of the last touch-down, or null. */
	public SeriesSelection getCurrentSeriesAndPoint() {
		return mChart.getSeriesAndPointForScreenCoordinate(mDownX, mDownY, mChart.getRenderer().getSelectableBuffer());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mChart.draw(canvas, getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom(), mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mChart.getRenderer().isZoomEnabled()) {
			mScaleDetector.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = event.getX();
			mDownY = mLastY = event.getY();
			mMoved = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
				if (!mMoved && Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
					return true;
				}
				mMoved = true;
				mChart.pan(event.getX() - mLastX, event.getY() - mLastY);
				invalidate();
			}
			mLastX = event.getX();
			mLastY = event.getY();
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			// Go on from the finger that stays down
			int stay = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(stay);
			mLastY = event.getY(stay);
			return true;
		case MotionEvent.ACTION_UP:
			if (!mMoved && mChart.getRenderer().isClickEnabled()) {
				performClick();
			}
			return true;
		default:
			return true;
		}
	}
}
