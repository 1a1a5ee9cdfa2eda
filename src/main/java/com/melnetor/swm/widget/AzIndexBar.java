package com.melnetor.swm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.HashMap;

/**
 * Vertical A-Z side index ("#" last). Touching or sliding over a letter scrolls listview to the
 * row posMap gives for that letter. Both fields are set by the contact screen that shows the bar.
 */
public class AzIndexBar extends View {
	/** The list the bar scrolls. */
	public static ListView listview;
	/** Section letter (as found, either case, or "#") to its row index in the list's adapter. */
	public static HashMap<String, Integer> posMap;

	private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mTouched = -1;

	public AzIndexBar(Context context) {
		super(context);
		init();
	}

	public AzIndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AzIndexBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint.setColor(Color.parseColor("#666666"));
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getHeight();
		int w = getWidth();
		if (h == 0) {
			return;
		}
		float cell = (float) h / LETTERS.length;
		mPaint.setTextSize(Math.min(cell * 0.8f, w * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setFakeBoldText(i == mTouched);
			float y = cell * i + cell / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
			canvas.drawText(LETTERS[i], w / 2f, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mTouched = -1;
			setBackgroundColor(Color.TRANSPARENT);
			invalidate();
			return true;
		}
		setBackgroundColor(Color.parseColor("#22000000"));
		int idx = (int) (event.getY() / getHeight() * LETTERS.length);
		if (idx < 0) {
			idx = 0;
		} else if (idx >= LETTERS.length) {
			idx = LETTERS.length - 1;
		}
		if (idx != mTouched) {
			mTouched = idx;
			scrollToLetter(LETTERS[idx]);
			invalidate();
		}
		return true;
	}

	private void scrollToLetter(String letter) {
		if (listview == null || posMap == null) {
			return;
		}
		Integer pos = posMap.get(letter);
		if (pos == null) {
			pos = posMap.get(letter.toLowerCase());
		}
		if (pos != null) {
			// Adapter rows come after the list's header views.
			listview.setSelection(pos + listview.getHeaderViewsCount());
		}
	}
}
