/*
 * Displays a template's detail page in a WebView, using a URL built from Const.TEMPLATE_INFO_URL
 * and the "id" extra. The view stays hidden behind a title progress indicator until a page
 * finishes loading. Links load inside the same view, the back key walks its history first, and the
 * view is destroyed along with the activity.
 */
package com.melnetor.swm.mine.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.Const;

public class CalTemplateDetailActivity extends BaseActivity {
    private WebView mWebView;

    private RelativeLayout downLayout;

    private int templateId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setLeftBtnTxt("取消");
        downLayout = (RelativeLayout) findViewById(R.id.downLayout);
        downLayout.setVisibility(View.GONE);

        // Defaults to 0 when the extra is missing; the value is appended directly to the URL.
        templateId = getIntent().getIntExtra("id", 0);
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setVisibility(View.GONE);
        showTitleProgress();

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here keeps navigation inside this WebView and shows progress
                // until onPageFinished.
                view.loadUrl(url);
                showTitleProgress();
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The first finished page reveals the view that was hidden at start.
                mWebView.setVisibility(View.VISIBLE);
                hideTitleProgress();
            }
        });
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT >= 21) {
                // On API 21 and up, mixed content is allowed in compatibility mode.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        }

        setHeaderTitle("模板详情");
        String url = CommonUtils.getAddedUrl(Const.TEMPLATE_INFO_URL + templateId);
        mWebView.loadUrl(url);
    }

    @Override
    public void leftTxtBtnClick(View v) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes through the web history first and only leaves the activity when no earlier
            // page is left.
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Child views are removed first, then destroy releases the WebView when the activity
            // ends.
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }
}
