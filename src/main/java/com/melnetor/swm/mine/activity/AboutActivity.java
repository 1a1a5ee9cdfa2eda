/*
 * Shows the about screen with the app version and, unless opened from the settings screen, QR
 * codes for the Android and iOS download URLs kept in preferences. A GetAppsTask is sent on open,
 * and when it succeeds update() redraws the codes from preferences. Tapping the logo ten times in
 * quick succession turns the crash log preference on or off and shows or hides a right-hand menu.
 * That menu opens crash log and runtime screens, or on a worker thread logs in again with the
 * saved credentials to get a fresh token, or queues a pulse task. Worker-thread results reach the
 * UI through toastSafe.
 */
package com.melnetor.swm.mine.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.CrashHandler;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.CheckUpdateTask;
import com.melnetor.swm.http.GetAppsTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.HttpTaskQueue;
import com.melnetor.swm.http.IMPulseTask;
import com.melnetor.swm.widget.RightMenu;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.daltenex.utils.RsaUtil;
import com.daltenex.utils.StringUtils;
import com.zxing.encoding.EncodingHandler;

import java.util.ArrayList;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity {

    private ImageView iosCode;
    private ImageView androidCode;
    private TextView versionName;
    /**
     * Caller's simple class name, read from the intent extra; it picks between the update-check
     * layout and the full about layout.
     */
    private String   fromPage;
    private View     codeArea;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        fromPage = getIntent().getStringExtra("com.nu.extra.from.page");

        setContentView(R.layout.activity_about);

        iosCode = (ImageView) findViewById(R.id.iosImg);
        androidCode = (ImageView) findViewById(R.id.androidImg);
        versionName = (TextView) findViewById(R.id.versionName);
        versionName.setText(CommonUtils.getVerName(getPackageName()));
        codeArea = findViewById(R.id.codeArea);

        // From the settings screen only the version and update check are shown: the QR area is
        // hidden and no apps request is sent.
        if(SettingActivity.class.getSimpleName().equals(fromPage)){
            codeArea.setVisibility(View.GONE);
            setHeaderTitle("检查更新");
        }else{
            setHeaderTitle(R.string.label_about);
            sendHttpTask(new GetAppsTask());
            // Draws the codes from whatever URLs are already stored, so they appear before the new
            // request finishes.
            refreshData();
        }

        // The right button is shown only while the crash log preference is on; the logo-tap
        // handler below turns it on and off.
        if (PreferenceHelper.getBoolean("prefs_log_crash", false)) {
            // 显示崩溃日志菜单入口
            setRightBtnImg(R.drawable.ic_add);
        }

        ((ImageView) findViewById(R.id.logo)).setOnClickListener(new View.OnClickListener() {
            // Both fields belong to this one listener, so the tap count lasts as long as the
            // activity's logo view.
            private long lastClick = 0;
            private int nClick = 0;

            @Override
            public void onClick(View v)
            {
                long thisClick = System.currentTimeMillis();

                // A gap of more than 2000 ms starts a new run at 1, and quicker taps add one. From
                // lastClick = 0 the first tap always starts at 1, and the tenth quick tap makes
                // nClick 10.
                if (thisClick - lastClick > 2000) {
                    nClick = 1;
                } else {
                    nClick++;
                }
                lastClick = thisClick;

                // 连续点击 10 次切换崩溃日志开关
                if (nClick > 9) {
                    // Resetting to 0 means another ten quick taps are needed to switch back.
                    nClick = 0;

                    // The preference, the CrashHandler attachment and the right button change
                    // together, so the menu entry matches the logging state.
                    if (!PreferenceHelper.getBoolean("prefs_log_crash", false)) {
                        toastL("崩溃日志已开启");
                        PreferenceHelper.putBoolean("prefs_log_crash", true);
                        CrashHandler.getInstance().attach();
                        setRightBtnImg(R.drawable.ic_add);
                    } else {
                        toastL("崩溃日志已关闭");
                        PreferenceHelper.putBoolean("prefs_log_crash", false);
                        CrashHandler.getInstance().detach();
                        hideRightBtn();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Each QR code is drawn only when its URL is non-empty. If encoding fails the exception is
     * swallowed and that ImageView keeps its previous image.
     */
    private void refreshData(){

        String androidUrl = PreferenceHelper.getString("prefs_android_url");
        String iosUrl     = PreferenceHelper.getString("prefs_ios_url");

        if(!TextUtils.isEmpty(androidUrl)){
            try{
                // 200 dp is converted to pixels so the code has the same physical size on any
                // screen density.
                Bitmap qrCodeBitmap = EncodingHandler.createQRCode(androidUrl, CommonUtils.dip2px(this, 200));
                androidCode.setImageBitmap(qrCodeBitmap);
            }catch (Exception e){}
        }


        if(!TextUtils.isEmpty(iosUrl)){
            try{
                Bitmap qrCodeBitmap = EncodingHandler.createQRCode(iosUrl, CommonUtils.dip2px(this, 200));
                iosCode.setImageBitmap(qrCodeBitmap);
            }catch (Exception e){}
        }

    }

    public void checkUpdate(View view)
    {
        showPd("正在检查更新...");
        // With no logged-in user, the update check is sent with user id 0.
        int userId = 0;
        if (CommonUtils.getSelfInfo() != null) {
            userId = CommonUtils.getSelfInfo().userId;
        }
        sendHttpTask(new CheckUpdateTask(false, userId));
    }

    @Override
    public void update(HttpTask task)
    {
        super.update(task);

        // Only a successful apps request redraws the codes, and it redraws them from preferences,
        // not from the task object.
        if (task instanceof GetAppsTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                refreshData();
            }
        }
    }

    @Override
    public void rightBtnClick(View view)
    {
        // The menu positions 0 to 3 built below are the ones the switch in onMenuClick relies on,
        // so adding or reordering items means updating both.
        RightMenu menu = new RightMenu(this, view, 300);
        ArrayList<RightMenu.MenuItem> list = new ArrayList<RightMenu.MenuItem>();
        list.add(new RightMenu.MenuItem(R.drawable.em_1f631, "崩溃日志"));
        list.add(new RightMenu.MenuItem(R.drawable.em_1f4f3, "运行状态"));
        list.add(new RightMenu.MenuItem(R.drawable.em_274c, "强制token失效"));
        list.add(new RightMenu.MenuItem(R.drawable.em_1f528, "测试"));
        menu.setMenu(list);
        menu.setOnMenuClickListener(new RightMenu.OnMenuClickListener() {
            @Override
            public void onMenuClick(int position)
            {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(AboutActivity.this, CrashLogActivity.class);
                        startActivity(intent);
                        break;
                    case 1:

                        Intent intent2 = new Intent(AboutActivity.this, RuntimeActivity.class);
                        startActivity(intent2);
                        break;
                    case 2:
                        // These options run blocking OkHttp calls or queue work, so they run on a
                        // new thread, and their messages must go through toastSafe.
                        new Thread(new Runnable() {
                            @Override
                            public void run()
                            {
                                forceTokenInvalid();
                            }
                        }).start();
                        break;
                    case 3:
                        new Thread(new Runnable() {
                            @Override
                            public void run()
                            {
                                test();
                            }
                        }).start();
                        break;
                }
            }
        });
        menu.show();
    }

    /**
     * Needs both the saved account and the saved password, and otherwise stops with a toast.
     * Without them it makes no network call, and without a token updateToken reports the login
     * failure.
     */
    private void forceTokenInvalid() {
        String account = PreferenceHelper.getString("account");
        String password = PreferenceHelper.getString("password");
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            toastSafe("用户名或密码为空");
            return;
        }
        String pubKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvwp0XltT8/bzAFD9ZarW\n" +
                "yvGIdL9gfziLp2/udd0jlZOk1j5Gdgup4j2VrBHGQsQ2PXtK+CBE43vQBo6jGMAI\n" +
                "wwsrpRhbJBsvQSCZNKXomLbB1IXh6mctFN6wpWm0ykUDx346KT5ToARgXHr4n1ce\n" +
                "sbkwEIQboZWNgusKWmA08jrEyzj3UGdjf+pd+uX2ZThkMaryQMwWot6QWCV7ahiS\n" +
                "nucLRMwldVR8spPTfx4P82lonbwVWCkIVcE27Il8hEjl0PxTz9lnzQYWlqdA5Osy\n" +
                "s5zlZIeDvdRV6OFAiAy8x0dB1c3A+WN4DPvmF4TAUindMGWrIq6pOwgWUf2z6jp3\n" +
                "dQIDAQAB";
        // The embedded key is Base64-decoded into key bytes, the password is RSA-encrypted with
        // it, and the ciphertext is Base64-encoded again for sending as text.
        String encryptPwd = Base64.encodeToString(RsaUtil.encrypt(Base64.decode(pubKey, Base64.DEFAULT), password), Base64.DEFAULT);
        // Base64.DEFAULT output may contain '+', '/', '=' and line breaks, so it is URL-encoded
        // before going into the form body.
        String token = login(account, StringUtils.urlEncode(encryptPwd));
        updateToken(token);
    }

    /**
     * Synchronous login POST that must run off the main thread. It returns the token from the
     * "obj" object of the JSON reply. A network error or a non-200 status shows a toast and
     * returns null, and a reply that cannot be parsed returns null without a toast.
     */
    private String login(final String account, final String password) {
        MediaType FORM_URLENCODED = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
        RequestBody body = RequestBody.create(FORM_URLENCODED, String.format("username=%s&password=%s", account, password));
        Request req = new Request.Builder().url("https://api.jk.app.example/user/login").post(body).build();
        OkHttpClient mHttpClient = new OkHttpClient();
        String token = null;
        Response response = null;
        try {
            // An exception leaves response null, which the status check below treats the same as a
            // failed request.
            response = mHttpClient.newCall(req).execute();
        } catch (Exception e) {
        }
        if (response != null && response.code() == 200) {
            try {
                final String json = response.body().string();
                JSONObject result = new JSONObject(json);
                JSONObject obj = result.getJSONObject("obj");
                token = obj.getString("token");
            } catch (Exception e) {
            }
        } else {
            toastSafe("请求失败");
            return null;
        }
        return token;
    }

    /**
     * Sends the token as a query parameter in a GET request and reports success only for HTTP 200.
     * An empty token, another status or an exception each ends with a failure toast.
     */
    private void updateToken(String token) {
        if (TextUtils.isEmpty(token)) {
            toastSafe("登录失败");
            return;
        }
        String url = "https://api.im.app.example/dummy?token=" + token;
        Request req = new Request.Builder().url(url).build();
        OkHttpClient mHttpClient = new OkHttpClient();
        Response response = null;
        try {
            response = mHttpClient.newCall(req).execute();
            if (response != null && response.code() == 200) {
                toastSafe("成功");
                return;
            }
        } catch (Exception e) {
        }
        toastSafe("失败");
    }

    /**
     * Posts the toast to the main looper, so it can be called from the worker threads started by
     * the right menu.
     */
    private void toastSafe(final String message) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                toast(message);
            }
        });
    }

    /**
     * Only adds an IMPulseTask to the shared HttpTaskQueue; running and handling it is left to the
     * queue.
     */
    private void test() {
        HttpTaskQueue.getInstance().addTask(new IMPulseTask());
    }
}
