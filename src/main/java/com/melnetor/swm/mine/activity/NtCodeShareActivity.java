package com.melnetor.swm.mine.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.FileResManager;
import com.melnetor.swm.discovery.activity.Base64;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 我的推广码
 *
 */
public class NtCodeShareActivity extends BaseActivity {
    private WebView ntShare;
    private String url, shareUrl, title, desc, icon;
    /**
     * Milliseconds timestamp of the last command run. Either command branch ignores a new command
     * that arrives less than 3000 ms after it; the SMS branch sets it.
     */
    private long last_exec_time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nt_mall);
        setHeaderTitle("分享公益码");
        ntShare = (WebView) findViewById(R.id.nt_mall_webview);

        url = CommonUtils.getAddedUrl("https://api.health-app.example/user/share_promo_code");
        // A null URL ends onCreate here, so no WebViewClient or settings are applied.
        if(url == null) {
            return;
        }

        ntShare.clearCache(false);
        ntShare.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.startsWith("ntwm://")) {
                    // Only pages on the promo page's host may run these commands.
                    if(!CommonUtils.isSameHost(view.getUrl(), NtCodeShareActivity.this.url)) {
                        return true;
                    }
                    //share to wxmsg
                    if(url.contains("sharetowx")){
                        int ms = 3000;
                        // Example: with last_exec_time at 10,000 and now at 12,500, the difference
                        // of 2,500 is under 3,000, so the link is ignored.
                        if((System.currentTimeMillis() - last_exec_time) < ms) {
                            return true;
                        }

                        Uri uri = Uri.parse(url);
                        String jparams = uri.getQueryParameter("jparams");

                        // The "{}" default means a missing jparams gives an empty object.
                        // getString then throws on "url", so every share field keeps its previous
                        // value.
                        String jstr = "{}";
                        if(!TextUtils.isEmpty(jparams)) {
                            byte[] data = Base64.decode(jparams);
                            jstr = new String(data);
                        }

                        try {
                            // Fields are assigned in order, so if a later key is missing, the
                            // earlier fields hold new values while the later ones keep old values.
                            JSONObject json = new JSONObject(jstr);
                            shareUrl = json.getString("url");
                            title = json.getString("title");
                            desc = json.getString("description");
                            icon = json.getString("icon");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(NtCodeShareActivity.this);
                        String[] items = {"分享到微信朋友圈", "分享到微信朋友"};
                        // Item 0 shares to the WeChat timeline and item 1 to a chat session. The
                        // dialog has no cancel branch of its own.
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        share2WxMessage(SendMessageToWX.Req.WXSceneTimeline);
                                        break;
                                    case 1:
                                        share2WxMessage(SendMessageToWX.Req.WXSceneSession);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        builder.show();
                    } else if(url.contains("sharetosms")) {
                        int ms = 3000;
                        if((System.currentTimeMillis() - last_exec_time) < ms) {
                            return true;
                        }

                        Uri uri = Uri.parse(url);
                        String jparams = uri.getQueryParameter("jparams");

                        String jstr = "{}";
                        if(!TextUtils.isEmpty(jparams)) {
                            // new String(byte[]) decodes with the platform default charset, which
                            // is UTF-8 on Android.
                            byte[] data = Base64.decode(jparams);
                            jstr = new String(data);
                        }

                        last_exec_time = System.currentTimeMillis();

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // This ACTION_VIEW intent with the mms-sms type opens the messaging app;
                        // the sms_body extra pre-fills the message text.
                        intent.setType("vnd.android-dir/mms-sms");
                        try {
                            JSONObject json = new JSONObject(jstr);
                            // If "description" is missing, the JSONException is caught and the
                            // composer opens with no pre-filled body.
                            String smsBody = json.getString("description");
                            intent.putExtra("sms_body", smsBody);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);
                    }
                    return true;
                } else {
                    // Other links load inside this same WebView rather than an external browser;
                    // true is returned because the load has already been issued.
                    view.loadUrl(url);
                }
                return true;
            }
        });

        WebSettings webSettings = ntShare.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode lets the page's viewport meta tag set the
        // width, and zooms out so the page fits the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        if (android.os.Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // An HTTPS page may show HTTP pictures, but HTTP scripts are blocked.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        }

        if(android.os.Build.VERSION.SDK_INT > 9) {
            // permitAll removes every StrictMode thread-policy check on the calling (main) thread,
            // so disk or network work there is not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means that returning from WeChat, SMS or another
        // screen reloads the page from the start.
        ntShare.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) walks the history; key repeats and an empty
        // history fall through to the default handling.
        if (ntShare.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ntShare.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void rightTxtBtnClick(View view) {
        // Finishes regardless of the WebView history, unlike the left button.
        finish();
    }

    @Override
    public void leftBtnClick(View view) {
        if(ntShare.canGoBack()) {
            ntShare.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops loading, detaches child views, then destroys the WebView to release it after the
        // activity ends.
        super.onDestroy();
        if(ntShare != null) {
            ntShare.stopLoading();
            ntShare.removeAllViews();
            ntShare.destroy();
        }
    }

    /**
     * Builds a WeChat web-page message from the shareUrl, title, desc and icon fields. With an
     * icon, it downloads the icon through FileResManager and sends from the download callback.
     * Without one, it sends at once with the logo64 drawable as the thumbnail.
     */
    private void share2WxMessage(final int scene) {
        // The API handle is static and created lazily: the first share creates it and registers
        // the app id, and later shares reuse it.
        if(NtCodeShareActivity.iwxapi == null) {
            NtCodeShareActivity.iwxapi = WXAPIFactory.createWXAPI(NtCodeShareActivity.this, "YOUR_WECHAT_APP_ID");
            NtCodeShareActivity.iwxapi.registerApp("YOUR_WECHAT_APP_ID");
            if(NtCodeShareActivity.iwxapi == null) {
                toast("微信接口初始化失败");
                return;
            }
        }

        // Any scene other than timeline or session returns without sending.
        if(scene != SendMessageToWX.Req.WXSceneTimeline && scene != SendMessageToWX.Req.WXSceneSession) {
            return;
        }

        if(!TextUtils.isEmpty(icon)) {
            FileResManager.getInstance().get(icon, new FileResManager.DownloadListener() {
                @Override
                public void onDownloadEnd(int error, String filePath) {
                    Bitmap bmp = null;
                    // Error 0 with a non-empty path counts as a successful download; if decoding
                    // fails, bmp stays null and the logo is used.
                    if(error == 0 && !TextUtils.isEmpty(filePath)) {
                        try {
                            bmp = BitmapFactory.decodeStream(new FileInputStream(filePath));
                        } catch (Exception e){}
                    }

                    if(bmp == null) {
                        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo64);
                    }

                    WXWebpageObject webpage = new WXWebpageObject();
                    // The fields are read when the download finishes, so a share parsed in between
                    // would change what this message carries.
                    webpage.webpageUrl = NtCodeShareActivity.this.shareUrl;

                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = NtCodeShareActivity.this.title;
                    msg.description = NtCodeShareActivity.this.desc;
                    msg.setThumbImage(bmp);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds, as a string, tags the request as its
                    // transaction id.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = scene;
                    NtCodeShareActivity.iwxapi.sendReq(req);
                }
            });
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;

            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = desc;
            msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.logo64));

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = scene;
            iwxapi.sendReq(req);
        }
    }
}
