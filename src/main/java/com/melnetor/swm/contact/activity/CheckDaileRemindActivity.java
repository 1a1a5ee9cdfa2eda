package com.melnetor.swm.contact.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnetor.swm.R;
import com.melnetor.swm.UriService;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;

public class CheckDaileRemindActivity extends BaseActivity {
	String url;
	private WebView mWebView;
	private int id;
	private long last_exec_time = 0;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nt_mall);

		Intent intent = getIntent();
		id = intent.getIntExtra("USERID",0);
		name = intent.getStringExtra("USERNAME");


		setHeaderTitle(name+"的日程提醒");

		mWebView = (WebView) findViewById(R.id.nt_mall_webview);
		url = CommonUtils.getAddedUrl("https://api.service.example/calendar/view_user_calendar?to_userid="+id);
		mWebView.clearCache(false);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("ntwm://"))
				{
					//防止重复点同分享链接
					if (System.currentTimeMillis() - last_exec_time < 3000)
						return true;
					// Links are dispatched only while the view shows a page with the same scheme
					// and host as url, so a page reached by navigating elsewhere cannot trigger
					// them.
					if (!isFromStartPage(view.getUrl()))
						return true;
					Uri uri = Uri.parse(url);
					String jparams = uri.getQueryParameter("jparams");//传递参数
					byte source[];
					if (!TextUtils.isEmpty(jparams))
					{
						// jparams carries Base64 text whose decoded bytes become the JSON string;
						// a missing or empty parameter falls back to the empty object "{}".
						source = Base64.decode(jparams, Base64.DEFAULT);
						jparams = new String(source);
					}else
					{
						jparams = "{}";
					}
					// The timestamp is set only for links that pass both guards, so rejected
					// clicks do not extend the lock.
					last_exec_time = System.currentTimeMillis();
					return UriService.post(uri, jparams);
				}else
				{
					view.loadUrl(url);
					return true;
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideTitleProgress();
				mWebView.setVisibility(View.VISIBLE);

			}
		});

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);    //一起缩放属性
		webSettings.setLoadWithOverviewMode(true);    //一起缩放的进化功能
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				WebSettings settings = mWebView.getSettings();
				settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			}
		}
		mWebView.loadUrl(url);
	}

	private boolean isFromStartPage(String pageUrl) {
		if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(url))
			return false;
		Uri page = Uri.parse(pageUrl);
		Uri start = Uri.parse(url);
		return start.getScheme() != null && start.getScheme().equalsIgnoreCase(page.getScheme())
				&& start.getHost() != null && start.getHost().equalsIgnoreCase(page.getHost());
	}
}
