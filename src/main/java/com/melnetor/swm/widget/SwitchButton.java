/*
 * Draws an on/off switch as a track with a round pin. The track is either a painted rounded
 * rectangle in the open or close colour or, after setImages, a background resource. The pin sits
 * at the left when unchecked and at the right when checked. A touch-down on the left or right half
 * sets the state directly. Each real state change records mChangeTime, and onDraw then slides the
 * pin across for 100 ms by invalidating itself, rebuilding the pin bitmap on each size change so
 * the draw helpers always have one.
 */
package com.melnetor.swm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;

/**
 * 打开与关闭按钮(继承自CompoundButton)
 * 
 */
public class SwitchButton extends CompoundButton {
	/**
	 * 0 means no slide is in progress; otherwise it holds the time of the last state change.
	 */
	private long mChangeTime = 0;
	private Bitmap button;
	private Rect rectSrc = new Rect();
	private Rect rectDst = new Rect();
	private Paint paint = new Paint();
	private RectF rf = new RectF();
	
	private int openColor = 0xff63b862;
	private int closeColor = 0xffcecece;
	private int openResId = 0;
	private int closeResId = 0;
	private int pinResId;
	private int pinColor = Color.WHITE;
	
	/**
	 * Size at the last draw; a change makes onDraw rebuild the pin bitmap.
	 */
	private int oldW = 0;
	private int oldH = 0;
	
	public SwitchButton(Context context) {
		super(context);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}
	
	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}
	
	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}
	
	public void setOpenColor(int openColor){
		this.openColor = openColor;
		// Any value below 0x00FFFFFF, which includes every negative int, gets its alpha forced to
		// 0xFF: 0x63b862 becomes 0xff63b862.
		if(openColor < 0x00FFFFFF){
			this.openColor      = openColor | 0xFF000000;
		}
	}
	
	public void setCloseColor(int closeColor){
		this.closeColor = closeColor;
		if(closeColor < 0x00FFFFFF){
			this.closeColor      = closeColor | 0xFF000000;
		}
	}
	
	public void setPinButtonColor(int pinColor){
		this.pinColor = pinColor;
		if(pinColor < 0x00FFFFFF){
			this.pinColor      = pinColor | 0xFF000000;
		}
	}
	
	public void setImages(int openResId, int closeResId, int pinResId){
		// All three ids must be non-zero or the call does nothing; the pin is decoded now and the
		// background is chosen from the current state.
		if(openResId != 0 && closeResId != 0 && pinResId != 0){
			this.openResId = openResId;
			this.closeResId = closeResId;
			this.pinResId = pinResId;
			button = BitmapFactory.decodeResource(getResources(), this.pinResId);
			
			if(isChecked()){
				setBackgroundResource(this.openResId);
			}else{
				setBackgroundResource(this.closeResId);
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touch-down is handled here: the half of the width under the finger decides the
		// state before the normal handling runs.
		if(event.getAction() != MotionEvent.ACTION_DOWN){
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		float cent = getWidth() / 2f;
		if(x < cent){
			setChecked(false);
		}else{
			setChecked(true);
		}
		return super.onTouchEvent(event);
	} 
	
	@Override
	public void setChecked(boolean checked) {
		// Returns early when the state is unchanged, so mChangeTime and the slide start only on a
		// real change.
		if(checked == isChecked()){
			return;
		}
		super.setChecked(checked);
		mChangeTime = System.currentTimeMillis();
		// Background images are swapped only when setImages supplied positive ids; otherwise
		// onDraw paints the track.
		if(openResId > 0 && closeResId > 0){
			if(isChecked()){
				setBackgroundResource(openResId);
			}else{
				setBackgroundResource(closeResId);
			}
		}
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		
		// Rebuilds the pin on the first draw and on each size change; without a decodable pin
		// resource it draws a circle in pinColor, so h 60 gives centre (30, 30) and radius 27.
		if(w != oldW || h != oldH){
			oldW = w;
			oldH = h;
			if(pinResId > 0){
				button = BitmapFactory.decodeResource(getResources(), pinResId);
			}
			
			if(button == null){
				button = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);
				Canvas pinBtnCanvas = new Canvas(button);
				paint.setColor(pinColor);
				float radius = h / 2f;
				pinBtnCanvas.drawCircle(radius, radius, radius - 3, paint);
			}
		}

		if(openResId == 0 || closeResId == 0){
			if (isChecked()) {
				paint.setColor(openColor); 
			} else {
				paint.setColor(closeColor);
			}
			rf.set(0, 0, w, h);
			// A corner radius of h/2 + 2 makes both ends fully round.
			canvas.drawRoundRect(rf, h / 2f + 2, h / 2f + 2, paint);
		}
	
		if (mChangeTime > 0) {
			drawChanging(canvas);
		} else {
			if (isChecked()) {
				drawChecked(canvas);
			} else {
				drawUnChecked(canvas);
			}
		}
	}
	
	private void drawChanging(Canvas canvas){
		long current=System.currentTimeMillis();
		long pass=current-mChangeTime;
		// After 100 ms the slide ends, mChangeTime returns to 0 and the pin is drawn at its final
		// side.
		if(pass>100){
			mChangeTime=0;
			if (isChecked()) {
				drawChecked(canvas);
			} else {
				drawUnChecked(canvas);
			}
			invalidate();
			return;
		}
		int w = getWidth();
		int h = getHeight();
		int width = button.getWidth();
		int height = button.getHeight();
		
		rectSrc.set(0, 0, width, height);
		if (isChecked()) {
			// The pin's left edge moves over w - h: with w 120, h 60 and 50 ms passed, cl is 30
			// and the pin covers x 30 to 90; unchecked runs the same path in reverse using 100 -
			// pass.
			int cl = (int) pass * (w - h) / 100;
			rectDst.set(cl, 0,  h + cl, h);
		} else {
			int cl = (int) (100 - pass) * (w - h) / 100;
			rectDst.set(cl,0, h + cl, h);
		}
		canvas.drawBitmap(button, rectSrc, rectDst, null);
		// Invalidating on each frame keeps onDraw running until the 100 ms are over.
		invalidate();
	}
	
	private void drawChecked(Canvas canvas) {
		int height = getHeight();
		int w = getWidth();
		int width = getHeight();
		int imgW = button.getWidth();
		int imgH = button.getHeight();
		rectSrc.set(0, 0, imgW, imgH);
		// The pin is scaled into an h-by-h square against the right edge.
		rectDst.set(w - width, 0, w, height);
		canvas.drawBitmap(button, rectSrc, rectDst, null);
	}
	
	private void drawUnChecked(Canvas canvas) {
		int h = getHeight();
		int width = button.getWidth();
		int height = button.getHeight();

		rectSrc.set(0, 0, width, height);
		// The pin is scaled into an h-by-h square against the left edge.
		rectDst.set(0, 0, h, h);
		canvas.drawBitmap(button, rectSrc, rectDst, null);
	}
}
