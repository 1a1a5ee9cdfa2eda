/*
 * Shows a plan's introduction page in an NTWebView loaded from the "url" extra, with a send bar
 * that opens SelectPatientActivity carrying the plan id. The "com.nu.extra.from.page" extra
 * decides whether the bar appears. When it comes from PersonalPlanActivity, the bar is hidden and
 * id is never set.
 */
package com.melnetor.swm.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.mine.widgets.NTWebView;

public class PlanIntroActivity extends BaseActivity{
    private LinearLayout sendLayout;
    private NTWebView webView;
    /**
     * Read at click time, so the listener registered before id is assigned still sends the value
     * set further down.
     */
    private String id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_intro);
        setHeaderTitle(getIntent().getStringExtra("Name"));
        sendLayout = (LinearLayout)findViewById(R.id.puss_plan);
        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlanIntroActivity.this,SelectPatientActivity.class);
                intent.putExtra("com.nu.extra.from.page","PlanIntroActivity");
                intent.putExtra("id",id);
                startActivity(intent);
            }
        });
        // An exact match hides the send bar. Any other origin shows the bar and takes the plan id
        // from the "id" extra.
        if (getIntent().getStringExtra("com.nu.extra.from.page").equals("PersonalPlanActivity")){
            sendLayout.setVisibility(View.GONE);
        }else {
            sendLayout.setVisibility(View.VISIBLE);
            id = getIntent().getStringExtra("id");
        }
        webView = (NTWebView)findViewById(R.id.webview);
        webView.setProgressStyle(NTWebView.Circle);
        webView.setBarHeight(8);
        webView.setClickable(true);
        webView.setUseWideViewPort(true);//将图片调整到适合webView的大小
        webView.setJavaScriptEnabled(true);// 设置支持JS
        // Skips the cache, so each visit fetches the page from the network.
        webView.setCacheMode(WebSettings.LOAD_NO_CACHE);//不用缓存
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same view keeps navigation inside the activity instead
                // of handing it to another app.
                view.loadUrl(url);// 使用当前WebView处理跳转
                return true;// true表示此事件在此处被处理，不需要再广播
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

}
