/*
 * Detects the soft keyboard by watching the height this layout is measured with and comparing it
 * to a full-screen height read from preferences. onMeasure keeps the last height and calls the
 * registered callback only when that height changes. Heights are not tracked while no callback is
 * set.
 */
package com.melnetor.swm.message.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.melnetor.swm.common.PreferenceHelper;

public class ChatActivityLayout extends RelativeLayout{

	private int fullHeight=0;
	private int lastHeight = 0;
	private int lastHeightSpec = Integer.MIN_VALUE;
	private OnLayoutCallback cb = null;
	
	public ChatActivityLayout(Context context) {
		super(context);
	}
	
	public ChatActivityLayout(Context context,AttributeSet attrs){
		super(context,attrs);
	}
	
	public ChatActivityLayout(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
	}
	
	public void setOnLayoutCallback(OnLayoutCallback callback){
		cb = callback;
	}
	
	public interface OnLayoutCallback{
		void onKeyboardShow(int height,int f);
		void onKeyboardHide(int height);
	}
	
	/**
	 * Returns false until a measure pass with a callback set has loaded fullHeight.
	 */
	public boolean isKBShow(){
		int h = MeasureSpec.getSize(lastHeightSpec);
		return (fullHeight!=0&&fullHeight!=h);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		lastHeightSpec = heightMeasureSpec;
		if(cb==null)return;
		int h = MeasureSpec.getSize(heightMeasureSpec);
		if(fullHeight==0)
		{
			fullHeight = PreferenceHelper.getInt("com.veltefen.height");
		}
		if(lastHeight==0)
			lastHeight = h;
		// Example: with a full height of 1800, a new height of 1100 calls onKeyboardShow(1100,
		// 700), and a later return to 1800 calls onKeyboardHide(1800).
		if(lastHeight!=h)
		{
			lastHeight = h;
			if(h==fullHeight)
			{
				cb.onKeyboardHide(fullHeight);
			}
			else
				cb.onKeyboardShow(h, fullHeight-h);
		}
		
	}

}
