/*
 * Provides an EditText that accepts only digits, optionally with a sign and a decimal point, and
 * can reject edits that would push the value above a maximum. Each constructor installs an
 * unsigned, integer-only listener; limit() replaces it and stores the maximum. The filter first
 * applies the DigitsKeyListener rules, then rebuilds the text the edit would produce and compares
 * its parsed value with the maximum.
 */
package com.melnetor.swm.widget;

import android.content.Context;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

import com.melnetor.swm.common.CommonUtils;

public class DigitalEdit extends EditText {
	/**
	 * Null means no upper bound.
	 */
	private Float mMaxValue;

	public DigitalEdit(Context context) {
		super(context);
		
		super.setKeyListener(new _KeyListener(false, false));
	}

	public DigitalEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setKeyListener(new _KeyListener(false, false));
	}

	public DigitalEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		super.setKeyListener(new _KeyListener(false, false));
	}
	
	public void limit(boolean sign, boolean decimal, Float max)
	{
		mMaxValue = max;
		
		super.setKeyListener(new _KeyListener(sign, decimal));
	}

	private class _KeyListener extends DigitsKeyListener {
		public _KeyListener(boolean sign, boolean decimal) {
			super(sign, decimal);
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			CharSequence ret = super.filter(source, start, end, dest, dstart,
					dend);

			// A non-null result means the digit rules already changed or rejected the input, so
			// the maximum check runs only on input they accepted.
			if (ret != null)
				return ret;
		
			// 拒绝会使结果超过最大值的输入
			if (source.length() > 0) {
				// Splices the new characters into the current text. For example, with text "9" and
				// "5" typed at the end, the result is "95"; with a maximum of 90, returning ""
				// blocks the keystroke.
				StringBuilder sb = new StringBuilder(dest);
				sb.replace(dstart, dend, source.subSequence(start, end).toString());
				
				Float value = CommonUtils.toFloat(sb.toString());
				if(mMaxValue != null && value > mMaxValue)
					return "";
			}
			
			// Null keeps the source as typed; deletions, where the source is empty, are never
			// checked against the maximum.
			return null;
		}
	}
}
