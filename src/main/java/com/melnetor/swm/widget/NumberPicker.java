/*
 * Draws the numbers 1 to 199 in a vertical column, spaced itemHeight apart and shifted by the drag
 * offset yOffset. The numbers are first drawn into an offscreen bitmap, which is then stretched
 * onto the view through a bitmap mesh. The mesh squeezes the top and bottom bands and widens the
 * middle ones. Init builds the mesh once, on the first draw with a nonzero size, and scroll
 * gestures change yOffset and redraw.
 */
package com.melnetor.swm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class NumberPicker extends View implements GestureDetector.OnGestureListener {
    /**
     * Relative heights of the mesh bands. Init sums them into row positions.
     */
    private static float[] lineHeight = new float[] {0,3,6,9,12,12,12,9,6,3};
    private float[] mVerts;
    private Paint mPaint;
    private Bitmap mBmp;
    private Canvas mCanvas;
    private boolean mInit = false;
    private float yOffset = 0;
    private int itemHeight = 32;
    private int fontSize = 24;
    private GestureDetector detector = new GestureDetector(getContext(), this);
    private Value[] mValues;

    public NumberPicker(Context context) {
        super(context);
    }
    
    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setValues(Value[] values) {
        mValues = values;
    }
    
    public void setItemSize(int font, int item) {
        if (font > 0) fontSize = font;
        if (item > 0) itemHeight = item;
    }
    
    /**
     * Mesh rows sit at the running sums of lineHeight, scaled to the view height. The total is 72,
     * so with h 720 the rows fall at 0, 30, 90, 180, 300, 420, 540, 630, 690, 720. Each bitmap
     * strip of h/9 = 80 px therefore maps to 30 px at the edges and 120 px in the middle. mVerts
     * holds 10 rows of two points each, which drawBitmapMesh needs for a mesh 1 wide and 9 high.
     */
    private void Init(int w, int h) {
        if (mInit) return;
        setClickable(true);
        mInit = true;
        mVerts = new float[lineHeight.length * 2 * 2];
        float[] tmp = new float[lineHeight.length];
        float total = 0;
        for (int k = 0; k < lineHeight.length; k++) {
            total += lineHeight[k];
            tmp[k] = total;
        }
        for (int k = 0; k < tmp.length; k++) {
            float y = h * tmp[k] / total;
            mVerts[k * 4] = 0;
            mVerts[k * 4 + 1] = y;
            mVerts[k * 4 + 2] = w;
            mVerts[k * 4 + 3] = y;
        }
    }
    
    public void setBitmap(int id) {
        mBmp = BitmapFactory.decodeResource(getResources(), id);
    }
    
    public class Value {
        Object data;
        String title;
    }    
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
    
	@Override
	public void onDraw(Canvas canvas) {
	    int w = canvas.getWidth();
	    int h = canvas.getHeight();
	    if ((w < 1) || (h < 1)) return;
	    Init(w, h);
	    // The offscreen buffer is created once at the first draw size; a later size change keeps
	    // the old buffer. A bitmap from setBitmap before the first draw is replaced by this buffer.
	    if (mCanvas == null) {
	        mBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	        mCanvas = new Canvas(mBmp);
	        // fontSize is read only here, so a later setItemSize changes the spacing but not the
	        // text size.
	        mPaint = new Paint();
	        mPaint.setColor(Color.BLACK);
	        mPaint.setAntiAlias(true);
	        mPaint.setTextSize(fontSize);
	        // The text takes its colour from a gradient of black with changing alpha, laid from
	        // the top-left to the bottom-right corner and clamped beyond it.
	        LinearGradient shader = new LinearGradient(0, 0, w, h,
	                new int[] {0x00000000,0x20000000,0x40000000,0x60000000,0x80000000,0xa0000000,0xc0000000,0xe0000000,0xff000000,
	                0xff000000,0xe0000000,0xc0000000,0xa0000000,0x80000000,0x60000000,0x40000000,0x20000000,0x00000000},
	                new float[] {0, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 1,
                    1, 0.8f, 0.7f, 0.6f, 0.5f, 0.4f, 0.3f, 0.2f, 0},
	                Shader.TileMode.CLAMP);
	        mPaint.setShader(shader);
	    }
	    // The buffer is cleared to transparent each frame, so old numbers don't stay after a
	    // scroll.
	    mBmp.eraseColor(0);
	    for (int k = 1; k < 200; k++) {
	        float y = itemHeight * k + yOffset;
	        // Rows well above the top are skipped. With itemHeight 32 and yOffset -320, k 9 lands
	        // at -32 and is skipped, while k 10 is drawn at 0.
	        if (y < -30) continue;
	        String value = String.format("%d", k);
	        float x = (w - mPaint.measureText(value)) / 2;
	        mCanvas.drawText(value, x, y, mPaint);
	    }
	    canvas.drawBitmapMesh(mBmp, 1, 9, mVerts, 0, null, 0, null);
	}

    @Override
    public boolean onDown(MotionEvent event) {
        // Returning true lets the detector go on to deliver the scroll events for the same
        // gesture.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
         return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {   
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Dragging up gives a positive distanceY and moves the numbers up. The offset stays
        // between -8000 and 0, so the first number can't be pulled below its start.
        yOffset -= distanceY;
        if (yOffset > 0) yOffset = 0;
        if (yOffset < -8000) yOffset = -8000;
        invalidate();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {  
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }    
}
