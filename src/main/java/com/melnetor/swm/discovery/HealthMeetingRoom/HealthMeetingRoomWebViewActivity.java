package com.melnetor.swm.discovery.HealthMeetingRoom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.melnetor.swm.R;
import com.melnetor.swm.UriService;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthMeetingRoomWebViewActivity extends BaseActivity {

	private WebView mWebView;
	private String url;
	private String type;
	private String title;
	private View mWebviewFrame;
	private View xCustomView;
	private FrameLayout mFullscreen;
	private myWebChromeClient xwebchromeclient;
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private long last_exec_time = 0;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		mWebView = (WebView) findViewById(R.id.webview);
		mFullscreen = (FrameLayout) findViewById(R.id.fullscreen_frame);
		mWebviewFrame = findViewById(R.id.webview_frame);
		mWebView.clearCache(false);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("ntwm://")) {
					// 只执行文件所在主机上的页面发出的命令
					if (!CommonUtils.isSameHost(view.getUrl(), HealthMeetingRoomWebViewActivity.this.url)) {
						return true;
					} else if (System.currentTimeMillis() - last_exec_time < 3000) {
						return true;
					} else {
						Uri uri = Uri.parse(url);
						String param = uri.getQueryParameter("jparams");
						String jsonparam = "{}";
						// A missing or empty jparams leaves the body as "{}"; otherwise the body
						// is the Base64-decoded bytes read with the platform default charset.
						if (!TextUtils.isEmpty(param)) {
							byte[] bresult = Base64.decode(param,
									Base64.DEFAULT);
							jsonparam = new String(bresult);
						}
						// The time is stamped before parsing and posting, so even a command that
						// fails still starts the three-second window.
						last_exec_time = System.currentTimeMillis();
						try {
							JSONObject obj = new JSONObject(jsonparam);
							obj.getInt("scene_type");
							obj.getJSONObject("scene_info");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The WebView's own loading is cancelled only when UriService.post returns
						// true.
						return UriService.post(uri, jsonparam);
					}
				} else {
					// Other links load in this WebView instead of leaving the app; returning true
					// stops the default handling, so the page is not loaded twice.
					mWebView.loadUrl(url);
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
		xwebchromeclient = new myWebChromeClient();
		mWebView.setWebChromeClient(xwebchromeclient);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.requestFocus();
		mWebView.getSettings().setLoadWithOverviewMode(true);
		// 自适应屏幕
		mWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// This URL extra is also the reference host for the command check in
		// shouldOverrideUrlLoading.
		url = getIntent().getStringExtra("com.nu.extra.url");
		title = getIntent().getStringExtra("com.nu.extra.title");
		setHeaderTitle(title);
		type = getIntent().getStringExtra("FILETYPE");
		mWebView.loadUrl("https://view.officeapps.live.com/op/view.aspx?src="
				+ url);
	}

	public class myWebChromeClient extends WebChromeClient {

		private View xprogressvideo;

		@Override
		public void onShowCustomView(View view,
				WebChromeClient.CustomViewCallback callback) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mWebviewFrame.setVisibility(View.INVISIBLE);
			// A second request while a custom view is already shown is declined through its
			// callback, and the first view is kept.
			if (xCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			mFullscreen.addView(view);
			xCustomView = view;
			xCustomViewCallback = callback;
			mFullscreen.setVisibility(View.VISIBLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		@Override
		public void onHideCustomView() {
			if (xCustomView == null)
				return;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			xCustomView.setVisibility(View.GONE);
			mFullscreen.removeView(xCustomView);
			xCustomView = null;
			mFullscreen.setVisibility(View.GONE);
			// The stored callback from onShowCustomView tells the WebView its custom view is gone,
			// so the page can leave full-screen.
			xCustomViewCallback.onCustomViewHidden();
			mWebviewFrame.setVisibility(View.VISIBLE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		@Override
		public View getVideoLoadingProgressView() {
			// The view is inflated once and reused for later video loads.
			if (xprogressvideo == null) {
				LayoutInflater inflater = LayoutInflater
						.from(HealthMeetingRoomWebViewActivity.this);
				xprogressvideo = inflater.inflate(
						R.layout.video_loading_progress, null);
			}
			return xprogressvideo;
		}

	}

	public void hideCustomView() {
		xwebchromeclient.onHideCustomView();
		// Portrait is requested here even when onHideCustomView returns early because no custom
		// view is shown.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * 拨打电话
	 * 
	 * @param cellNum
	 */
	private void callPhone(String cellNum) {
		// ACTION_CALL dials at once, and any exception from starting it, such as a missing call
		// permission, is swallowed.
		Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + cellNum));
		try {
			startActivity(i);
		} catch (Exception e) {
		}
	}

}
