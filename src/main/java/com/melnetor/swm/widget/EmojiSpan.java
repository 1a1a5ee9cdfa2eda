package com.melnetor.swm.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * Draws an emoji picture in place of its characters: size x size pixels (width follows the
 * picture's aspect), centred on a line of text of the given text size, on the baseline.
 */
public class EmojiSpan extends DynamicDrawableSpan {
	private final Context mContext;
	private final int mResourceId;
	private final int mSize;
	private final int mTextSize;
	private Drawable mDrawable;

	public EmojiSpan(Context context, int resourceId, int size, int textSize) {
		super(DynamicDrawableSpan.ALIGN_BASELINE);
		mContext = context;
		mResourceId = resourceId;
		mSize = size;
		mTextSize = textSize;
	}

	@Override
	public Drawable getDrawable() {
		if (mDrawable == null) {
			try {
				mDrawable = mContext.getResources().getDrawable(mResourceId, null);
				int height = mSize;
				int width = height;
				if (mDrawable.getIntrinsicHeight() > 0 && mDrawable.getIntrinsicWidth() > 0) {
					width = height * mDrawable.getIntrinsicWidth() / mDrawable.getIntrinsicHeight();
				}
				int top = (mTextSize - height) / 2;
				mDrawable.setBounds(0, top, width, top + height);
			} catch (Exception e) {
			}
		}
		return mDrawable;
	}
}
