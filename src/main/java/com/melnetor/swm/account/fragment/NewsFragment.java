/*
 * Shows a web page in an embedded WebView with a progress bar. initViews clears the cache,
 * installs the clients, loads the page and then configures the settings. Links tapped inside the
 * page open in a separate WebViewActivity, and myWebChromeClient drives the progress bar until
 * loading finishes.
 */
package com.melnetor.swm.account.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.melnetor.swm.BaseFragment;
import com.melnetor.swm.R;
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.common.CommonUtils;

public class NewsFragment extends BaseFragment {
	private WebView webView;
	private ProgressBar pbProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.fragment_news, container, false);
		setHeaderTitle(getString(R.string.table2));
		hideLeftBtn();
    pbProgress = (ProgressBar) findViewById(R.id.pb_progress);
		webView = (WebView) findViewById(R.id.webview);
		// Together with LOAD_NO_CACHE below, this makes the page load from the network rather than
		// from earlier copies.
		webView.clearCache(true);
		webView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap bitmap) {

			}
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			// Returning true stops the embedded view from navigating; the url goes to
			// WebViewActivity instead, so this view stays on its start page.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("com.nu.extra.url", url);
        startActivity(intent);
				return true;
			}
		});
		webView.setWebChromeClient(new myWebChromeClient());
		String url = "https://api.app.example/member/cms";
		webView.loadUrl(CommonUtils.getAddedUrl(url));
		WebSettings settings = webView.getSettings();
		try {
			settings.setJavaScriptEnabled(true);
		} catch (Exception e) {
			Log.i("xxxx",e.toString());
		}
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// Mixed content mode needs LOLLIPOP, which already implies the outer KITKAT check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			}
		}
	}

	public class myWebChromeClient extends WebChromeClient {

	    /**
	     * Empty overrides mean requests to show full-screen custom views do nothing here.
	     */
	    @Override
	    public void onHideCustomView() {}

	    @Override
	    public void onShowCustomView(View view, CustomViewCallback callback) {}


	    @Override
	    public void onProgressChanged(WebView view, int newProgress) {
	        // Progress runs from 0 to 100; reaching 100 hides the bar instead of filling it.
	        if (newProgress == 100) {
	        	pbProgress.setVisibility(View.GONE);
	        } else {
	        	pbProgress.setProgress(newProgress);// 设置进度值
	        }
	        super.onProgressChanged(view, newProgress);
	    }
	}
}
