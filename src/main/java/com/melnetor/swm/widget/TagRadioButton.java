package com.melnetor.swm.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

/**
 * A tag in a row of tags: a radio button without the round mark, showing only its text; the
 * checked tag is drawn in the highlight colour with a bar under it.
 */
public class TagRadioButton extends RadioButton {
	private static final int COLOR_NORMAL = Color.parseColor("#666666");
	private static final int COLOR_CHECKED = Color.parseColor("#2BB0A0");
	private final Paint mBarPaint = new Paint();

	public TagRadioButton(Context context) {
		super(context);
		init();
	}

	public TagRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setButtonDrawable(null);
		setGravity(Gravity.CENTER);
		setTextColor(new ColorStateList(
				new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
				new int[]{COLOR_CHECKED, COLOR_NORMAL}));
		mBarPaint.setColor(COLOR_CHECKED);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isChecked()) {
			float bar = 3 * getResources().getDisplayMetrics().density;
			canvas.drawRect(0, getHeight() - bar, getWidth(), getHeight(), mBarPaint);
		}
	}
}
