package com.melnetor.swm.discovery.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.UriService;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新版商城页面
 */
public class NtMallActivity extends BaseActivity {
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * Message.what value that the Alipay pay thread sends and mHandler checks.
     */
    private static final int SDK_PAY_FLAG = 1;
    private String title;
    private String url;
    private WebView ntMall;
    private long last_exec_time = 0;
    /**
     * Name of the calling screen; "WebViewActivity" makes the header buttons open MainTabActivity
     * before finishing.
     */
    private String fromPage = "";
    /**
     * Written by fetchThenPay's worker thread and read by WXPay or ALPay on the UI thread; null
     * when the download or JSON parse failed.
     */
    private JSONObject responseObj;

    /**
     * Runs on the main thread and receives the raw Alipay result string that ALPay's pay thread
     * posts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                PayResult payResult = new PayResult((String) msg.obj);
                payResult.getResult();
                // 支付结果状态码，目前不做进一步处理
                String resultStatus = payResult.getResultStatus();
                if (!TextUtils.equals(resultStatus, "9000")) {
                    TextUtils.equals(resultStatus, "8000");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nt_mall);
        hideRightTxtBtn();
        showCloseTxt();

        Intent intent = getIntent();
        title = intent.getStringExtra("TITLE");
        fromPage = getIntent().getStringExtra("com.nu.extra.from.page");
        // The default title is used when the TITLE extra is missing or empty.
        if (TextUtils.isEmpty(title)) {
            setHeaderTitle("健康商城");
        } else {
            setHeaderTitle(title);
        }

        ntMall = (WebView) findViewById(R.id.nt_mall_webview);

        url = intent.getStringExtra("com.nu.extra.url");
        // Without a start URL the method returns before the WebView client and settings are set
        // up.
        if (url == null)
            return;

        ntMall.clearCache(false);
        ntMall.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view,
                                      String url, Bitmap favicon) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                if (url.startsWith("ntwm://")) {
                    // 只执行本页打开的主机（或商城订单页）上的页面发出的命令
                    if (!CommonUtils.isSameHost(view.getUrl(), NtMallActivity.this.url)
                            && !CommonUtils.isSameHost(view.getUrl(), SHOP_ORDER_LIST_URL)) {
                        return true;
                    }
                    // The command is swallowed, not loaded, when it comes too soon: with the last
                    // run at 10000 ms, a command at 12500 ms is dropped and one at 13000 ms runs.
                    if ((System.currentTimeMillis() - last_exec_time) < 3000) {
                        return true;
                    }

                    Uri uri = Uri.parse(url);
                    String jparam = "{}";
                    // The jparams query value is Base64 text that decodes to the JSON handed to
                    // UriService; when it is absent or empty, "{}" is passed.
                    String jparamstr = uri.getQueryParameter("jparams");
                    if (!TextUtils.isEmpty(jparamstr)) {
                        byte[] jbuf = Base64.decode(jparamstr);
                        jparam = new String(jbuf);
                    }
                    // The time is stamped only after the host and throttle checks pass, so
                    // rejected commands do not restart the 3 second window.
                    last_exec_time = System.currentTimeMillis();
                    // The UriService result tells the WebView whether the command was handled.
                    return UriService.post(uri, jparam);
                } else if (url.contains("wxpay_goods") && isShopUrl(url)) {
                    payCount++;
                    // The token goes after "&" or "?" depending on whether the URL already has a
                    // query, so ".../wxpay_goods?id=5" becomes
                    // ".../wxpay_goods?id=5&token=T&wxpay_version=v2".
                    final String payUrl = url + (url.contains("?") ? "&" : "?") + "token=" + PreferenceHelper.getString("com.veltefen.xuser.token") + "&wxpay_version=v2";
                    fetchThenPay(payUrl, true);
                } else if (url.contains("alipay_goods") && isShopUrl(url)) {
                    payCount++;
                    final String payUrl = url + (url.contains("?") ? "&" : "?") + "token=" + PreferenceHelper.getString("com.veltefen.xuser.token") + "&alipay_version=v2";
                    fetchThenPay(payUrl, false);
                } else {
                    // Every other link is loaded by this WebView, and returning true below stops
                    // the WebView from loading it a second time.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view,
                                       String url) {
                super.onPageFinished(view, url);
            }

        });
        WebSettings settings = ntMall.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        // Mixed content mode is set only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        }

        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Number of payment links opened; once nonzero, onResume loads the order list instead of the
     * start URL.
     */
    int payCount = 0;

    private static final String SHOP_ORDER_LIST_URL = "https://api.shop.example/Goods/orderlist";

    private static boolean isShopUrl(String link) {
        Uri uri = Uri.parse(link);
        Uri shop = Uri.parse(SHOP_ORDER_LIST_URL);
        return "https".equalsIgnoreCase(uri.getScheme())
                && uri.getHost() != null
                && uri.getHost().equalsIgnoreCase(shop.getHost());
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreate and again when the user returns from a payment app, so the
        // page reloads each time; after a payment it shows the order list with the user token.
        if (payCount == 0) {
            ntMall.loadUrl(url);
        } else {
            ntMall.loadUrl(SHOP_ORDER_LIST_URL + "?token=" + PreferenceHelper.getString("com.veltefen.xuser.token"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history; a repeat count of 0 stops a held key from
        // stepping more than once.
        if (ntMall.canGoBack()
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            ntMall.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void rightTxtBtnClick(View v) {
        // Opened from WebViewActivity, closing returns to the main tabs; otherwise it only
        // finishes.
        if (fromPage != null && fromPage.equals("WebViewActivity")) {
            Intent i = new Intent(NtMallActivity.this, MainTabActivity.class);
            startActivity(i);
            this.finish();
        } else {
            this.finish();
        }
    }

    @Override
    public void leftBtnClick(View v) {
        // Header back walks the page history first and leaves the screen only when there is none.
        if (ntMall.canGoBack()) {
            ntMall.goBack();
        } else {
            if (fromPage != null && fromPage.equals("WebViewActivity")) {
                Intent i = new Intent(NtMallActivity.this, MainTabActivity.class);
                startActivity(i);
                this.finish();
            } else {
                this.finish();
            }
        }
    }

    @Override
    public void closeTxtClick(View v) {
        this.finish();
    }

    /**
     * 在新线程中请求支付参数，回到主线程以微信（wx）或支付宝支付
     */
    private void fetchThenPay(final String payUrl, final boolean wx) {
        // The HTTP read runs off the UI thread, and the pay call is posted back only after
        // responseObj has been set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                responseObj = getHtmlJsonByUrl(payUrl);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (wx)
                            WXPay();
                        else
                            ALPay();
                    }
                });
            }
        }).start();
    }

    /**
     * 读取url返回的内容并转换为JSONObject
     */
    public static JSONObject getHtmlJsonByUrl(String strurl) {
        // Reads the whole response body and parses it as one JSON object; any exception, such as a
        // network error or invalid JSON, is printed and null is returned.
        URL url = null;
        JSONObject jobj = null;
        HttpURLConnection urlconn;
        try {
            url = new URL(strurl);
            urlconn = (HttpURLConnection) url.openConnection();
            InputStreamReader input = new InputStreamReader(
                    urlconn.getInputStream(), "utf-8");
            Scanner s = new Scanner(input);
            StringBuffer buffer = new StringBuffer();
            while (s.hasNext()) {
                // Lines are joined without separators; JSON strings cannot hold raw newlines, so
                // the parsed result is the same.
                buffer.append(s.nextLine());
            }
            jobj = new JSONObject(buffer.toString());

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return jobj;

    }

    /**
     * 微信支付的方法
     */
    public void WXPay() {

        JSONObject obj = null;
        // errorjk holds the key being read and is cleared only after all seven reads succeed, so a
        // missing "prepayid" leaves "prepayid" for the toast below; a null responseObj or missing
        // "obj" leaves "obj".
        String errorjk = "obj";
        try {
            obj = responseObj.getJSONObject("obj");
            PayReq req = new PayReq();
            errorjk = "appid";
            req.appId = obj.getString("appid");
            errorjk = "partnerid";
            req.partnerId = obj.getString("partnerid");
            errorjk = "prepayid";
            req.prepayId = obj.getString("prepayid");
            errorjk = "package";
            req.packageValue = obj.getString("package");
            errorjk = "noncestr";
            req.nonceStr = obj.getString("noncestr");
            errorjk = "timestamp";
            req.timeStamp = obj.getString("timestamp");
            errorjk = "sign";
            req.sign = obj.getString("sign");
            errorjk = "";
            // The WeChat API object is created on first use and reused afterwards.
            if (iwxapi == null)
                iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
            if (!iwxapi.sendReq(req)) {
                toastL("微信请求发送失败");
            }
        }
        catch (Exception e){}

        if (!TextUtils.isEmpty(errorjk)) {
            // 提示读取失败的字段
            toastL("微信支付参数异常：" + errorjk);
        }
    }

    /**
     * 支付宝支付的方法
     */
    public void ALPay() {

        JSONObject obj = null;
        try {
            // A null responseObj or a missing key throws here and is caught below, so no payment
            // starts and nothing is shown.
            obj = responseObj.getJSONObject("obj");
            getOrderInfo(obj);
            final String payInfo = obj.getString("orderString");
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(NtMallActivity.this);
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(payInfo, true);
                    // The result string is sent to mHandler so it is handled on the main thread.
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            // 在新线程中调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
        catch (Exception e){}

    }

    /**
     * 拼接支付宝订单信息
     */
    public String getOrderInfo(JSONObject info) {
        // Builds key="value" pairs joined by "&" from seven JSON keys plus four fixed pairs; with
        // partner "P" the text starts partner="P"&seller_id=. A missing key returns null.
        try {
            // 签约合作者身份ID
            String orderInfo = "partner=" + "\"" + info.getString("partner")
                    + "\"";

            // 签约卖家支付宝账号
            orderInfo += "&seller_id=" + "\"" + info.getString("seller") + "\"";

            // 商户网站唯一订单号
            orderInfo += "&out_trade_no=" + "\"" + info.getString("tradeno")
                    + "\"";

            // 商品名称
            orderInfo += "&subject=" + "\"" + info.getString("productname")
                    + "\"";

            // 商品详情
            orderInfo += "&body=" + "\""
                    + info.getString("productdescription") + "\"";

            // 商品金额
            orderInfo += "&total_fee=" + "\"" + info.getString("amount") + "\"";

            // 服务器异步通知页面路径
            orderInfo += "&notify_url=" + "\"" + info.getString("notifyurl")
                    + "\"";

            // 服务接口名称， 固定值
            orderInfo += "&service=\"mobile.securitypay.pay\"";

            // 支付类型， 固定值
            orderInfo += "&payment_type=\"1\"";

            // 参数编码， 固定值
            orderInfo += "&_input_charset=\"utf-8\"";

            // 设置未付款交易的超时时间
            orderInfo += "&it_b_pay=\"30m\"";

            return orderInfo;
        } catch (JSONException e) {
            return null;
        }

    }

    /*************************************** WebView销毁的方法 ************************************************/

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is stopped, emptied and destroyed only if onCreate created it.
        if (ntMall != null) {
            ntMall.stopLoading();
            ntMall.removeAllViews();
            ntMall.destroy();
        }
    }
}
