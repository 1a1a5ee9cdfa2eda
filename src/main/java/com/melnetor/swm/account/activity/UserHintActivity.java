/*
 * Shows a role-specific notice page in a WebView and closes when the user taps the acknowledge
 * button. The page URL carries the saved token and depends on userRole and, for role 3, on
 * noteCustomerType. Links using the custom ntwm scheme are never loaded. Instead they are passed
 * to UriService.post with their decoded parameters, but only from an https page on TOOL_HOST and
 * at most once every 3000 ms. Every other link loads in the same WebView.
 */
package com.melnetor.swm.account.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.melnetor.swm.R;
import com.melnetor.swm.UriService;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.discovery.activity.Base64;
import com.melnetor.swm.model.User;

public class UserHintActivity extends BaseActivity {
    private WebView webView;
    private Button btnKnow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_hint);
        btnKnow = (Button)findViewById(R.id.btn);
        webView = (WebView)findViewById(R.id.webview);
        // The false argument clears only the in-memory cache and leaves disk cache files in place.
        webView.clearCache(false);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap facivon) {
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Custom-scheme links are swallowed unless the page currently shown is an https
                // page on TOOL_HOST.
                if(url.startsWith("ntwm://")){
                    if(!isToolPage(view.getUrl())){
                        return true;
                    }
                    // With a passing call recorded at 10000 ms, a link at 12000 ms (2000 ms later)
                    // is swallowed and one at 13500 ms (3500 ms later) goes through.
                    if(System.currentTimeMillis() - last_exec_time < 3000){  //模拟按钮点击频繁控制
                        return true;
                    }

                    Uri uri = Uri.parse(url);
                    // jparams carries Base64-encoded parameters. Without it, an empty JSON object
                    // is posted.
                    String jparams = uri.getQueryParameter("jparams");
                    String params ="{}";

                    if(!TextUtils.isEmpty(jparams)){
                        byte[] bjparams = Base64.decode(jparams);
                        params = new String(bjparams);
                    }

                    // The timestamp is recorded only for calls that pass both checks, so swallowed
                    // links do not extend the wait.
                    last_exec_time = System.currentTimeMillis();
                    boolean ret = UriService.post(uri, params);
                    // UriService's result is returned as-is, so false lets the WebView load the
                    // link itself.
                    return ret;
                }
                // All other links stay inside this WebView instead of going to another app.
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings wSet = webView.getSettings();
        wSet.setJavaScriptEnabled(true);
        wSet.setUseWideViewPort(true);
        wSet.setLoadWithOverviewMode(true);
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                wSet.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);}
        }
        setHeaderTitle("重要提示");
        // With the left header button hidden, btnKnow is left as the on-screen way to close.
        hideLeftBtn();
        User selfInfo = CommonUtils.getSelfInfo();
        // Roles 5 and 3 each load a page with the saved token appended. Role 3 chooses between two
        // pages depending on whether noteCustomerType is 1, and any other role loads nothing.
        if(selfInfo.userRole==5){

            webView.loadUrl("https://api.health.example/tool/doctor?token="+PreferenceHelper.getString("com.veltefen.xuser.token"));

        }else if(selfInfo.userRole==3){
            if(CommonUtils.getSelfInfo().noteCustomerType == 1){

                webView.loadUrl("https://api.health.example/tool/vip?token="+PreferenceHelper.getString("com.veltefen.xuser.token"));
            }else{

                webView.loadUrl("https://api.health.example/tool/novip?token="+PreferenceHelper.getString("com.veltefen.xuser.token"));
            }
        }
        btnKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    private long last_exec_time = 0;

    private static final String TOOL_HOST = "api.health.example";

    /**
     * Returns false for a null or empty URL. Otherwise the scheme must be https and the host must
     * equal TOOL_HOST, both compared case-insensitively.
     */
    private static boolean isToolPage(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        return "https".equalsIgnoreCase(page.getScheme())
                && TOOL_HOST.equalsIgnoreCase(page.getHost());
    }
}
