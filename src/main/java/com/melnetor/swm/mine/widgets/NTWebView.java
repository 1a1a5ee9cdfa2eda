package com.melnetor.swm.mine.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * WebView that shows its loading progress: a thin bar along the top (Bar, the default) or a
 * spinner in the middle (Circle); the indicator disappears when the page has loaded.
 */
@SuppressWarnings("deprecation")
public class NTWebView extends WebView {
	public static final int Bar = 0;
	public static final int Circle = 1;

	private ProgressBar mProgress;
	private int mStyle = Bar;
	private int mBarHeight = 5;

	public NTWebView(Context context) {
		super(context);
		init();
	}

	public NTWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		createProgress();
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress >= 100) {
					mProgress.setVisibility(View.GONE);
				} else {
					mProgress.setVisibility(View.VISIBLE);
					mProgress.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	private void createProgress() {
		if (mProgress != null) {
			removeView(mProgress);
		}
		if (mStyle == Circle) {
			mProgress = new ProgressBar(getContext());
			mProgress.setIndeterminate(true);
		} else {
			mProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
			mProgress.setMax(100);
		}
		addView(mProgress);
		placeProgress(getWidth(), getHeight());
	}

	private void placeProgress(int w, int h) {
		AbsoluteLayout.LayoutParams lp;
		if (mStyle == Circle) {
			int size = (int) (40 * getResources().getDisplayMetrics().density);
			lp = new AbsoluteLayout.LayoutParams(size, size, Math.max(0, (w - size) / 2), Math.max(0, (h - size) / 2));
		} else {
			lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, mBarHeight, 0, 0);
		}
		mProgress.setLayoutParams(lp);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		placeProgress(w, h);
	}

	/** Bar or Circle. */
	public void setProgressStyle(int style) {
		mStyle = style;
		createProgress();
	}

	/** Height in pixels of the Bar indicator. */
	public void setBarHeight(int height) {
		mBarHeight = height;
		placeProgress(getWidth(), getHeight());
	}

	public void setCacheMode(int mode) {
		getSettings().setCacheMode(mode);
	}

	public void setJavaScriptEnabled(boolean enabled) {
		getSettings().setJavaScriptEnabled(enabled);
	}

	public void setUseWideViewPort(boolean use) {
		getSettings().setUseWideViewPort(use);
	}
}
