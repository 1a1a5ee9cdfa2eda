/*
 * Builds a centered horizontal row of indicator images with at most one selected at a time. Each
 * initView overload sets resId, isCircle or itemLayoutParams before it adds items, because the
 * inner item class reads those fields when it is built. setCheckPos moves the selected state from
 * the old child to the new one.
 */
package com.daltenex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daltenex.customwidgets.R;

public class ScrollPointGroup extends LinearLayout {
	
	private Context context;
	/**
	 * Index of the selected child, or -1 when nothing has been selected yet.
	 */
	private int checkId = -1;
	/**
	 * Background for new items; -1 selects the library's default indicator drawable.
	 */
	private int resId = -1;
	private boolean isCircle;
	private LinearLayout.LayoutParams itemLayoutParams;
	
	public ScrollPointGroup(Context context) {
		this(context, null);
	}
	
	public ScrollPointGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}
	
	/**
	 * Appends without clearing, so repeated calls add to the existing items.
	 */
	public void initView(int cunt) {
		for (int i=0; i<cunt; i++) {
			addView(new DRadioBtn().getRadioBtn());
		}
	}
	
	/**
	 * Every item then shares this one params object, whose margins and gravity the item
	 * constructor overwrites.
	 */
	public void initView(int cunt, LinearLayout.LayoutParams layoutParams) {
		itemLayoutParams = layoutParams;
		for (int i=0; i<cunt; i++) {
			addView(new DRadioBtn().getRadioBtn());
		}
	}
	
	public void initView(int cunt, int resId) {
			this.resId = resId;
			this.removeAllViews();
			for (int i=0; i<cunt; i++) {
				addView(new DRadioBtn().getRadioBtn());
			}
		}
	
	public void initView(int cunt, int resId, boolean isCircle) {
		this.resId = resId;
		this.removeAllViews();
		this.isCircle = isCircle;
		for (int i=0; i<cunt; i++) {
			addView(new DRadioBtn().getRadioBtn());
		}
	}
	
	/**
	 * Repeated positions and an empty row are ignored; pos must be a valid child index, because
	 * getChildAt returns null otherwise.
	 */
	public void setCheckPos(int pos) {
		if (pos == checkId) return;
		if (getChildCount() <= 0) return;
		// After a re-init with fewer items the old index may be out of range, hence the null
		// check.
		if (checkId != -1) {
			View view = getChildAt(checkId);
			if (view != null) {
				view.setSelected(false);
			}
		}
		checkId = pos;
		getChildAt(pos).setSelected(true);
		invalidate();
	}
	
	public int getCheckPos() {
		return checkId;
	}
	
	class DRadioBtn {
		
		private ImageView imageView;
		
		public DRadioBtn(){
			imageView = new ImageView(context);
			LayoutParams p;
			// Without shared params, circle mode lets the drawable size the item; otherwise the
			// item is a bar 4 pixels tall.
			if (itemLayoutParams == null) {
				if (isCircle) {
					p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				} else {
					p = new LayoutParams(LayoutParams.WRAP_CONTENT, 4);
				}
			} else {
				p = itemLayoutParams;
			}
			p.setMargins(6, 0, 6, 0);
			p.gravity = Gravity.CENTER;
			imageView.setLayoutParams(p);
			imageView.setBackgroundDrawable(resId == -1 ? context.getResources().getDrawable(R.drawable.pager_d_radio_bg) : context.getResources().getDrawable(resId));
		}

		public ImageView getRadioBtn() {
			return imageView;
		}
		
	}
	
}
