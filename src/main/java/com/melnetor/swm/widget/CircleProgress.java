/*
 * Draws a progress pie: a wedge of a bitmap whose angle grows with progress relative to max. The
 * setters only store geometry, angles and the bitmap. On the first onDraw with a nonzero size and
 * a bitmap set, the code computes the sector rectangle, scales the bitmap to it, paints it onto a
 * view-sized bitmap and wraps that in a clamped shader. Later draws reuse the cached rectangle and
 * shader and only fill an arc. As a result, setSector and setBitmap must be called before that
 * first draw to take effect.
 */
package com.melnetor.swm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgress extends View {
	// 位图和画笔
	private Bitmap mBitmap;
	private Paint paint;

	// 展示的矩形区域
	private RectF oval;

	// 扇形的起始角度和总范围、最大值和当前值
	private int mStartAngle = 0;
	private int mSweepAngle = 360;
	private int mMax = 100;
	private int mProgress = 0;

	// 位图的偏移和相对于整个View的缩放
	private float xOffset = 0.5f;
	private float yOffset = 0.5f;
	private float wRelative = 1f;
	private float hRelative = 1f;

	private BitmapShader shader;

	public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		Init();
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);

		Init();
	}

	public CircleProgress(Context context) {
		super(context);

		Init();
	}

	public int getMax() { return this.mMax; }
	public void setMax(int max) { this.mMax = max; }

	public int getProgress() { return this.mProgress; }
	public void setProgress(int progress)
	{
		// Values above mMax are clamped; values below it, including negatives, are stored as
		// given.
		if(progress > mMax)
			this.mProgress = mMax;
		else
			this.mProgress = progress;
		invalidate();
	}

	/**
	 * No invalidate here; the values are read only when the first draw builds the cached
	 * rectangle.
	 */
	public void setSector(float xOffset, float yOffset, float wRelative, float hRelative)
	{
		this.xOffset = xOffset;
		this.yOffset = yOffset;
		this.wRelative = wRelative;
		this.hRelative = hRelative;
	}

	/**
	 * A negative start or a sweep below 1 is ignored silently, keeping the previous angles.
	 */
	public void setAngle(int startAngle, int sweepAngle)
	{
		if(startAngle < 0)
			return;
		if(sweepAngle < 1)
			return;

		this.mStartAngle = startAngle;
		this.mSweepAngle = sweepAngle;
	}

	public void setBitmap(int resID)
	{
		if(resID == 0)
			return;

		mBitmap = BitmapFactory.decodeResource(getResources(), resID);
		if (mBitmap == null) {
		}
	}

	private void Init() {
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if(width < 1 || height < 1)
			return;

		float xOffset = (float)width * this.xOffset;
		float yOffset = (float)height * this.yOffset;
		float wSector = (float)width * this.wRelative;
		float hSector = (float)height * this.hRelative;

		if (mBitmap == null)
			return;

		// 首次绘制时计算区域并生成着色器
		if (oval == null) {
			// Location
			oval = new RectF(xOffset - (wSector / 2f),
					yOffset - (hSector / 2f), xOffset
							+ (wSector / 2f), yOffset
							+ (hSector / 2f));

			// Resize Image
			int iWidth = mBitmap.getWidth();
			int iHeight = mBitmap.getHeight();

			Matrix matrix = new Matrix();
			// Stretches the image to the sector size; for example, a 100 px wide image in a 300 px
			// sector is scaled by 3.
			matrix.postScale(wSector / iWidth, hSector / iHeight); // 长和宽放大缩小的比例
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, iWidth, iHeight, matrix, true);

			// Create Bitmap Shader
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// Drawing at oval.left/top on a view-sized bitmap puts the image in view coordinates,
			// so the shader lines up with the arc drawn on the real canvas.
			Canvas temp = new Canvas(bitmap);
			temp.drawBitmap(mBitmap, oval.left, oval.top, null);
			shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		}
		if (shader == null)
			return;

		paint.setShader(shader);

		// Integer arithmetic; for example, 360 * 25 / 100 = 90 degrees. mMax must be nonzero, or
		// the division throws.
		int sweep = this.mSweepAngle * getProgress() / getMax();

		// useCenter true fills a wedge from the oval's center rather than a thin arc.
		canvas.drawArc(oval, this.mStartAngle, sweep, true, paint);
	}
}
