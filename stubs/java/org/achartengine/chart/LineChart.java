// Small working replacement of AChartEngine's line chart (org.achartengine) as this app uses it: draws the series
// of a dataset as lines with point marks on a Canvas, with axes, grid, axis labels and legend as the renderer sets
// them, and maps between screen and data coordinates for panning, zooming and tapping.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class LineChart {

	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	/** The data range shown now: minX, maxX, minY, maxY. */
	private final double[] mRange = new double[4];
	/** The plot area of the last draw. */
	private final Rect mScreen = new Rect();

	public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries series = dataset.getSeriesAt(i);
			for (int k = 0; k < series.getItemCount(); k++) {
				minX = Math.min(minX, series.getX(k));
				maxX = Math.max(maxX, series.getX(k));
				minY = Math.min(minY, series.getY(k));
				maxY = Math.max(maxY, series.getY(k));
			}
		}
		mRange[0] = Double.isNaN(renderer.getXAxisMin()) ? minX : renderer.getXAxisMin();
		mRange[1] = Double.isNaN(renderer.getXAxisMax()) ? maxX : renderer.getXAxisMax();
		mRange[2] = Double.isNaN(renderer.getYAxisMin()) ? minY : renderer.getYAxisMin();
		mRange[3] = Double.isNaN(renderer.getYAxisMax()) ? maxY : renderer.getYAxisMax();
		for (int i = 0; i < 4; i += 2) {
			if (mRange[i] > mRange[i + 1]) { // no data at all
				mRange[i] = 0;
				mRange[i + 1] = 1;
			} else if (mRange[i] == mRange[i + 1]) {
				mRange[i] -= 1;
				mRange[i + 1] += 1;
			}
		}
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return mRenderer;
	}

	/** Moves the shown range by dx, dy screen pixels (a finger moving right shows smaller x). */
	public void pan(float dx, float dy) {
		if (mScreen.width() <= 0 || mScreen.height() <= 0) {
			return;
		}
		if (mRenderer.isPanXEnabled()) {
			double shift = dx * (mRange[1] - mRange[0]) / mScreen.width();
			mRange[0] -= shift;
			mRange[1] -= shift;
		}
		if (mRenderer.isPanYEnabled()) {
			double shift = dy * (mRange[3] - mRange[2]) / mScreen.height();
			mRange[2] += shift;
			mRange[3] += shift;
		}
	}

	/** Scales the shown range by 1/factor about the screen point (fx, fy). */
	public void zoom(float factor, float fx, float fy) {
		if (factor <= 0 || mScreen.width() <= 0 || mScreen.height() <= 0) {
			return;
		}
		double[] focus = toRealPoint(fx, fy);
		mRange[0] = focus[0] - (focus[0] - mRange[0]) / factor;
		mRange[1] = focus[0] + (mRange[1] - focus[0]) / factor;
		mRange[2] = focus[1] - (focus[1] - mRange[2]) / factor;
		mRange[3] = focus[1] + (mRange[3] - focus[1]) / factor;
	}

	private float toScreenX(double x) {
		return (float) (mScreen.left + (x - mRange[0]) * mScreen.width() / (mRange[1] - mRange[0]));
	}

	private float toScreenY(double y) {
		return (float) (mScreen.bottom - (y - mRange[2]) * mScreen.height() / (mRange[3] - mRange[2]));
	}

	private double[] toRealPoint(float sx, float sy) {
		return new double[] { mRange[0] + (sx - mScreen.left) * (mRange[1] - mRange[0]) / mScreen.width(),
				mRange[2] + (mScreen.bottom - sy) * (mRange[3] - mRange[2]) / mScreen.height() };
	}

	/** The point nearest to (sx, sy) lying within buffer px of it on both axes, or null. */
	public SeriesSelection getSeriesAndPointForScreenCoordinate(float sx, float sy, int buffer) {
		SeriesSelection best = null;
		float bestDistance = Float.MAX_VALUE;
		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			XYSeries series = mDataset.getSeriesAt(i);
			for (int k = 0; k < series.getItemCount(); k++) {
				float dx = Math.abs(toScreenX(series.getX(k)) - sx);
				float dy = Math.abs(toScreenY(series.getY(k)) - sy);
				if (dx <= buffer && dy <= buffer && dx * dx + dy * dy < bestDistance) {
					bestDistance = dx * dx + dy * dy;
					best = new SeriesSelection(i, k, series.getX(k), series.getY(k));
				}
			}
		}
		return best;
	}

	/** Draws the chart into the rectangle (x, y, width, height). */
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		XYMultipleSeriesRenderer r = mRenderer;
		paint.setAntiAlias(true);
		paint.setTextSize(r.getLabelsTextSize());
		double[] yTicks = ticks(mRange[2], mRange[3]);
		double[] xTicks = ticks(mRange[0], mRange[1]);
		float labelWidth = 0;
		for (double t : yTicks) {
			labelWidth = Math.max(labelWidth, paint.measureText(label(t)));
		}
		float textSize = r.getLabelsTextSize();
		int legendHeight = r.isShowLegend() ? (int) (textSize * 2) : 0;
		int left = x + (int) (labelWidth + textSize);
		int top = y + (int) textSize;
		int right = x + width - (int) textSize;
		int bottom = y + height - (int) (textSize * 2) - legendHeight;
		mScreen.set(left, top, Math.max(right, left + 1), Math.max(bottom, top + 1));

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(r.getMarginsColor());
		canvas.drawRect(x, y, x + width, y + height, paint);
		if (r.isApplyBackgroundColor()) {
			paint.setColor(r.getBackgroundColor());
			canvas.drawRect(mScreen, paint);
		}

		// Grid and labels
		paint.setStrokeWidth(1);
		for (double t : xTicks) {
			float sx = toScreenX(t);
			if (sx < mScreen.left - 0.5f || sx > mScreen.right + 0.5f) {
				continue;
			}
			if (r.isShowGrid()) {
				paint.setColor(gridColor(r.getAxesColor()));
				canvas.drawLine(sx, mScreen.top, sx, mScreen.bottom, paint);
			}
			paint.setColor(r.getXLabelsColor());
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(label(t), sx, mScreen.bottom + textSize * 4 / 3, paint);
		}
		for (double t : yTicks) {
			float sy = toScreenY(t);
			if (sy < mScreen.top - 0.5f || sy > mScreen.bottom + 0.5f) {
				continue;
			}
			if (r.isShowGrid()) {
				paint.setColor(gridColor(r.getAxesColor()));
				canvas.drawLine(mScreen.left, sy, mScreen.right, sy, paint);
			}
			paint.setColor(r.getYLabelsColor());
			Paint.Align align = r.getYLabelsAlign();
			paint.setTextAlign(align);
			float lx = align == Paint.Align.RIGHT ? mScreen.left - textSize / 4
					: align == Paint.Align.LEFT ? x : (x + mScreen.left) / 2f;
			canvas.drawText(label(t), lx, sy + textSize / 3, paint);
		}

		// Axes
		paint.setColor(r.getAxesColor());
		canvas.drawLine(mScreen.left, mScreen.bottom, mScreen.right, mScreen.bottom, paint);
		canvas.drawLine(mScreen.left, mScreen.top, mScreen.left, mScreen.bottom, paint);

		// Series
		canvas.save();
		float pointSize = r.getPointSize();
		canvas.clipRect(mScreen.left - pointSize, mScreen.top - pointSize, mScreen.right + pointSize,
				mScreen.bottom + pointSize);
		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			XYSeries series = mDataset.getSeriesAt(i);
			XYSeriesRenderer sr = r.getSeriesRendererAt(i);
			paint.setColor(sr.getColor());
			paint.setStrokeWidth(sr.getLineWidth());
			paint.setStyle(Paint.Style.STROKE);
			Path path = new Path();
			for (int k = 0; k < series.getItemCount(); k++) {
				float sx = toScreenX(series.getX(k));
				float sy = toScreenY(series.getY(k));
				if (k == 0) {
					path.moveTo(sx, sy);
				} else {
					path.lineTo(sx, sy);
				}
			}
			canvas.drawPath(path, paint);
			if (sr.getPointStyle() == PointStyle.CIRCLE) {
				paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
				paint.setStrokeWidth(1);
				for (int k = 0; k < series.getItemCount(); k++) {
					canvas.drawCircle(toScreenX(series.getX(k)), toScreenY(series.getY(k)), pointSize, paint);
				}
			}
		}
		canvas.restore();

		// Legend: each series' title in its colour
		if (r.isShowLegend()) {
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.LEFT);
			float lx = mScreen.left;
			float ly = y + height - textSize / 2;
			for (int i = 0; i < mDataset.getSeriesCount(); i++) {
				String title = mDataset.getSeriesAt(i).getTitle();
				paint.setColor(r.getSeriesRendererAt(i).getColor());
				canvas.drawRect(lx, ly - textSize / 2, lx + textSize, ly - textSize / 2 + 3, paint);
				lx += textSize * 1.5f;
				paint.setColor(r.getLabelsColor());
				canvas.drawText(title == null ? "" : title, lx, ly, paint);
				lx += paint.measureText(title == null ? "" : title) + textSize;
			}
		}
	}

	private static int gridColor(int axesColor) {
		return (axesColor & 0x00ffffff) | 0x40000000;
	}

	/** Round tick values (steps of 1, 2 or 5 times a power of ten) covering [min, max], about 6 of them. */
	private static double[] ticks(double min, double max) {
		double raw = (max - min) / 6;
		double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
		double step = magnitude;
		if (raw / magnitude > 5) {
			step = 10 * magnitude;
		} else if (raw / magnitude > 2) {
			step = 5 * magnitude;
		} else if (raw / magnitude > 1) {
			step = 2 * magnitude;
		}
		double first = Math.ceil(min / step) * step;
		int count = (int) Math.floor((max - first) / step + 1e-9) + 1;
		if (count < 1 || count > 1000) {
			return new double[0];
		}
		double[] ticks = new double[count];
		for (int i = 0; i < count; i++) {
			ticks[i] = first + i * step;
		}
		return ticks;
	}

	private static String label(double value) {
		if (Math.abs(value - Math.round(value)) < 1e-6) {
			return String.valueOf(Math.round(value));
		}
		return String.valueOf(Math.round(value * 100) / 100.0);
	}
}
