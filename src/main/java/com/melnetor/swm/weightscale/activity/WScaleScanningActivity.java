/*
 * Shows a small centered "scanning" dialog with a spinning image and a line of dots that changes
 * every half second. onCreate records the instance in a static field, starts the rotation and
 * posts the activity itself as a Runnable on a main-thread Handler. run() updates the dots and
 * posts itself again, so the loop lasts until onDestroy removes the callback. Other code can
 * dismiss the dialog through the static close() without holding a reference to it.
 */
package com.melnetor.swm.weightscale.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;

public class WScaleScanningActivity extends BaseActivity implements
		Runnable {
	/**
	 * Last created instance, used by close(); onDestroy clears it only when it still points to
	 * this object, so an older instance being destroyed does not unset a newer one.
	 */
	private static WScaleScanningActivity gInstance = null;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	private ImageView mLoading;
	private TextView mTip2;

	private RotateAnimation mRotateAni;
	private int mCount = 0;

	/**
	 * Does nothing when no instance is registered.
	 */
	public static void close() {
		if (gInstance != null) {
			gInstance.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gInstance = this;

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater
				.inflate(R.layout.activity_wscale_scanning, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				300, 300);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		setContentView(view, params);

		this.mLoading = (ImageView) view.findViewById(R.id.loading);
		this.mTip2 = (TextView) view.findViewById(R.id.tip2);

		// Rotates 0 to 350 degrees around the pivot (25, 25) in absolute pixels, one second per
		// pass, repeated indefinitely.
		this.mRotateAni = new RotateAnimation(0, 350, 25, 25);
		mRotateAni.setInterpolator(new LinearInterpolator());
		mRotateAni.setRepeatCount(Animation.INFINITE);
		mRotateAni.setDuration(1000);

		this.mLoading.startAnimation(mRotateAni);

		// Starts the dot cycle; each later tick is scheduled by run() itself, 500 ms apart.
		mHandler.postDelayed(this, 500);

		// 打开对话框的动画
		overridePendingTransition(R.anim.open_center, 0);
	}

	@Override
	public void run() {
		// Counts 1, 2 and 3 show one to three dots; count 4 resets to 0 and clears the text, so
		// one full cycle is four ticks, or 2 seconds.
		mCount++;
		if (mCount == 1) {
			mTip2.setText(".");
		} else if (mCount == 2) {
			mTip2.setText("..");
		} else if (mCount == 3) {
			mTip2.setText("...");
		} else {
			mCount = 0;
			mTip2.setText("");
		}

		mHandler.postDelayed(this, 500);
	}

	@Override
	public void finish() {
		super.finish();

		// 关闭对话框的动画
		overridePendingTransition(0, R.anim.close_center);
	}

	@Override
	protected void onDestroy() {
		if (gInstance == this) {
			gInstance = null;
		}

		// Stops the self-rescheduling loop; otherwise the handler would keep calling run() and
		// touching the view after the activity is gone.
		mHandler.removeCallbacks(this);

		super.onDestroy();
	}
}
