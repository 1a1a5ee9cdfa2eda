/*
 * Shows one reminder history record as a web page, built from a fixed base URL and the record id
 * received in the intent. The WebView stays hidden behind a title progress indicator until the
 * page has loaded, and links open inside it, so the back key first steps back through its history.
 * The header delete button asks for confirmation, sends a DelRemindHistoryTask for the same id and
 * closes the screen once the deletion succeeds.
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
import com.melnetor.swm.http.DelRemindHistoryTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.utils.ConfirmDialog;

public class RemindHistoryDetailActivity extends BaseActivity
{
    private WebView mWebView;
    private RelativeLayout downLayout;
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        setHeaderTitle("日程提醒历史");
        setRightBtnImg(R.drawable.ic_right_del);

        // Defaults to 0 when the caller passed no id; the same value is used for both the page URL
        // and the delete request.
        id = getIntent().getIntExtra("id", 0);

        downLayout = (RelativeLayout) findViewById(R.id.downLayout);
        downLayout.setVisibility(View.GONE);

        mWebView = (WebView) findViewById(R.id.webview);
        // Kept hidden until onPageFinished, so a half-loaded page is never visible.
        mWebView.setVisibility(View.GONE);
        showTitleProgress();
        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Links load in this WebView, which builds the history that onKeyDown walks back
                // through.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                hideTitleProgress();
                mWebView.setVisibility(View.VISIBLE);
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                // Mixed content mode exists only from Lollipop, so it is set only on those
                // versions.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        }

        String url = CommonUtils.getAddedUrl(Const.CALENDAR_HISTORY_URL + "?id=" + id);
        mWebView.loadUrl(url);

    }

    @Override
    public void rightBtnClick(View v)
    {
        confirmDialog = new ConfirmDialog(this, new ConfirmDialog.DialogListener()
        {

            @Override
            public void ok()
            {
                // Both buttons dismiss the dialog; only confirming sends the delete request for
                // this record's id.
                confirmDialog.dismiss();
                sendHttpTask(new DelRemindHistoryTask(id));
            }

            @Override
            public void cancle()
            {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setMessage("删除日程提醒历史记录，同时会撤销已下发的日程提醒。");
        confirmDialog.setCancle("取消");
        confirmDialog.setConfirm("删除");
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back moves through the WebView's own history first; only when there is none does the key
        // reach the activity and close it.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack())
        {
            mWebView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mWebView != null)
        {
            // Child views are removed before destroy, and the null check covers a destroy that
            // comes before onCreate set the view.
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }


    @Override
    public void update(HttpTask task)
    {
        super.update(task);

        if (task instanceof DelRemindHistoryTask)
        {
            // A failed deletion leaves the screen open; only success shows the toast and closes
            // it.
            if (task.getResultCode() == HttpTask.ResultCode.OK)
            {
                toast("删除成功");
                finish();
            }
        }

    }
}
