/*
 * Settings screen that sends taps on its rows to other screens or to system settings, clears the
 * cache, checks for an app update and logs the user out. Results of background HTTP tasks come
 * back through update(), which tells a logout from an update check by task type or task id. Logout
 * arms a 5-second main-thread timeout, and update() cancels it when the LogoutTask result arrives;
 * either path opens the login screen and calls app.finishAll(). Five quick taps on the image
 * toggle a saved crash-log flag. While the flag is on, the header's right button opens a debug
 * menu whose network actions run on worker threads and report back through toastSafe.
 */
package com.melnetor.swm.mine.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.melnetor.swm.R;
import com.melnetor.swm.account.activity.RegistOrLoginActivityNew;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.CrashHandler;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.CheckUpdateTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.HttpTaskQueue;
import com.melnetor.swm.http.IMPulseTask;
import com.melnetor.swm.http.LoginHelper;
import com.melnetor.swm.http.LoginPwdHelper;
import com.melnetor.swm.http.LogoutTask;
import com.melnetor.swm.push.PushManager;
import com.melnetor.swm.utils.ConfirmDialog;
import com.melnetor.swm.utils.OSChecker;
import com.melnetor.swm.utils.SystemSettingsHelper;
import com.melnetor.swm.widget.RightMenu;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.daltenex.utils.RsaUtil;
import com.daltenex.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
    /**
     * Main-looper handler created in onCreate; logout posts its timeout here, so the timeout runs
     * on the UI thread.
     */
    private Handler mHandler;
    /**
     * Built on the first confirmed logout and reused after that; update() removes its pending
     * posts when the logout result arrives.
     */
    private Runnable logoutTimeout;
	/**
	 * Update-check task built with the current user's id, or 0 when there is no self info;
	 * update() recognises its result by comparing task ids.
	 */
	private CheckUpdateTask cut = new CheckUpdateTask(false, CommonUtils.getSelfInfo() == null ? 0 : CommonUtils.getSelfInfo().userId);
    /**
     * Badge shown when the saved latest version code is higher than the installed one.
     */
    private View newTip;
    /**
     * Non-null only between registerReceiver() and unRegisterReceiver(), which lets both calls run
     * more than once without registering or unregistering twice.
     */
    private DataReceiver dataReceiver;
    private ImageView imageView;
    /**
     * Time of the previous tap on the image and the current count of quick taps.
     */
    private long lastClick = 0L;
    private int nClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setHeaderTitle(R.string.label_setting);

        newTip = findViewById(R.id.newTip);
        imageView = (ImageView)findViewById(R.id.image);
        // Five quick taps on the image toggle crash logging
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                // The gap is measured from the previous tap, not the first. Taps at 0, 500, 1000,
                // 1500 and 2000 ms count 1 to 5, and the fifth toggles the flag; a gap over 2000
                // ms starts the count again at 1.
                if((now - lastClick) > 2000) {
                    nClick = 1;
                } else {
                    ++nClick;
                }
                lastClick = now;
                if(nClick > 4) {
                    // The count is reset so that five more quick taps are needed to toggle again.
                    nClick = 0;
                    if(!PreferenceHelper.getBoolean("prefs_log_crash", false)) {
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
        // The right button matches the saved flag on start, the same way a toggle sets it.
        if(PreferenceHelper.getBoolean("prefs_log_crash", false)) {
            setRightBtnImg(R.drawable.ic_add);
        } else {
            hideRightBtn();
        }
        // For example, a saved latest version of 12 and an installed version of 10 show the badge;
        // equal values hide it.
        if (PreferenceHelper.getInt("prefs_last_version") > CommonUtils.getVerCodeMySelf()) {
            newTip.setVisibility(View.VISIBLE);
        } else {
            newTip.setVisibility(View.GONE);
        }
        mHandler = new Handler(Looper.getMainLooper());

        // The power-keeper row is shown only on Xiaomi devices that report a power keeper, and
        // only if the layout contains the row.
        if(OSChecker.isXiaomi() && SystemSettingsHelper.hasPowerKeeper()) {
            View view = findViewById(R.id.item_powerkeeper);
            if(view != null) view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while the screen is in the foreground, so the
        // cache-clear broadcast is handled only during that time.
        registerReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterReceiver();
    }

    public void accountSecrity(View v) {
        startActivity(new Intent(this, AccountSecurityActivity.class));
    }

    public void msgNotice(View v) {
        startActivity(new Intent(this, MsgNoticeActivity.class));
    }

    public void changePassword(View v) {
        startActivity(new Intent(this, ChangePasswdActivity.class));
    }

    public void privacy(View v) {
        startActivity(new Intent(this, PrivacyActivity.class));
    }

    public void clearCache(View v) {
        // The progress dialog stays up until DataReceiver gets the clear action and dismisses it.
        showPd("正在清除");
        CommonUtils.clearCache(this);
    }

    public void autoBoot(View v) {
        SystemSettingsHelper.openBootStartupSettings(this);
    }

    public void powerKeeper(View v) {
        SystemSettingsHelper.openPowerKeeperActivity(this);
    }

    public void about(View v) {
        // When a newer version is already known, the saved update text is shown with no network
        // call; otherwise cut is sent and update() handles its result.
        if (PreferenceHelper.getInt("prefs_last_version") > CommonUtils.getVerCodeMySelf()) {
            showUpdateDialog(PreferenceHelper.getString("prefs_last_update_info"));
        } else {
            showPd("正在检查");
            sendHttpTask(cut);
        }
    }

    public void logout(View v) {

        confirmDialog = new ConfirmDialog(this, new ConfirmDialog.DialogListener() {
            @Override
            public void ok() {
                confirmDialog.dismiss();
                // Runs only after the user confirms. It unregisters push, shows progress and sends
                // the logout request that matches how the user signed in.
                PushManager.onUserLogout();
                showPd("正在退出");
                // Only the saved values "code" and "pwd" send a logout request; with any other
                // value only the timeout below leads to the login screen.
                if(PreferenceHelper.getString("code_or_pwd").equals("code")){
					LoginHelper.instance().logout();
				}else if(PreferenceHelper.getString("code_or_pwd").equals("pwd")){
					LoginPwdHelper.instance().logout();
				}

                // Fall back to the login screen if the logout response does not arrive in time
                if(logoutTimeout == null) {
                    logoutTimeout = new Runnable() {
                        @Override
                        public void run() {
                            cancelPd();
                            PreferenceHelper.putString("password", "");
                            startActivity(new Intent(getBaseContext(), RegistOrLoginActivityNew.class));
                            app.finishAll();
                        }
                    };
                }
                // Every confirm posts the timeout again; removeCallbacks in update() clears all
                // pending posts of this runnable.
                mHandler.postDelayed(logoutTimeout, 5000);
            }

            @Override
            public void cancle() {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setMessage("确定退出登录？");
        confirmDialog.setConfirm("确定");
        confirmDialog.setCancle("取消");
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();

    }

    private class DataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the cache-clear action is handled; other actions are ignored.
            if(intent.getAction().equals("com.veltefen.xuser.clear")) {
                cancelPd();
                toast("清理完毕");
            }
        }
    }

    private void registerReceiver() {
        if(dataReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.veltefen.xuser.clear");
            dataReceiver = new DataReceiver();
            registerReceiver(dataReceiver, filter);
        }
    }

    private void unRegisterReceiver() {
        if(dataReceiver != null) {
            unregisterReceiver(dataReceiver);
            // Set to null so the next onResume registers a new receiver.
            dataReceiver = null;
        }
    }

    @Override
    public void update(HttpTask task) {
        super.update(task);
        // The LogoutTask branch removes the timeout so the login screen is not opened twice.
        // Unlike the timeout path, it also resets the saved cycle length and days to -1 and the
        // last date to "".
        if (task instanceof LogoutTask) {
            cancelPd();
            if(task instanceof LogoutTask) {
                if(logoutTimeout != null) {
                    mHandler.removeCallbacks(logoutTimeout);
                }
            }
            PreferenceHelper.putString("password", "");
			PreferenceHelper.putInt("prefs_menstruation_cycle", -1);
			PreferenceHelper.putInt("prefs_menstruation_days", -1);
			PreferenceHelper.putString("prefs_menstruation_last_date", "");
            startActivity(new Intent(getBaseContext(), RegistOrLoginActivityNew.class));
            app.finishAll();
        } else if (task.getTaskId() == cut.getTaskId()) {
            cancelPd();
            // A newer server version shows the badge and the update dialog. Otherwise the about
            // page opens in a WebView and the toast says this is the latest version.
            if (cut.versionCode > CommonUtils.getVerCodeMySelf()) {
                newTip.setVisibility(View.VISIBLE);
                showUpdateDialog(cut.updateContent);
            } else {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("TITLE", "检查更新");
                intent.putExtra("com.nu.extra.url", CommonUtils.getAddedUrl("https://api.service.example/app/about?app=2"));
                startActivity(intent);
                toastL(getString(R.string.is_lastest_version));
            }
        }
    }

    @Override
    public void rightBtnClick(View v) {
        RightMenu menu = new RightMenu(this, v, 300);

        // The order of this list fixes the positions used in the switch below: 0 crash log, 1
        // runtime state, 2 token refresh, 3 test.
        ArrayList<RightMenu.MenuItem> menus = new ArrayList<RightMenu.MenuItem>();
        menus.add(new RightMenu.MenuItem(R.drawable.em_1f631, "崩溃日志"));
        menus.add(new RightMenu.MenuItem(R.drawable.em_1f4f3, "运行状态"));
        menus.add(new RightMenu.MenuItem(R.drawable.em_274c, "强制token失效"));
        menus.add(new RightMenu.MenuItem(R.drawable.em_1f528, "测试"));
        menu.setMenu(menus);
        menu.setOnMenuClickListener(new RightMenu.OnMenuClickListener() {
            @Override
            public void onMenuClick(int position) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(SettingActivity.this, CrashLogActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(SettingActivity.this, RuntimeActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        // forceTokenInvalid makes blocking OkHttp calls, which Android does not
                        // allow on the main thread, so it runs on its own thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                forceTokenInvalid();
                            }
                        }).start();
                        break;
                    case 3:
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                test();
                            }
                        }).start();
                        break;
                }
            }
        });
        menu.show();
    }

    // Logs in again with the stored credentials and sends the new token to the IM server
    private void forceTokenInvalid() {
        String username = PreferenceHelper.getString("account");
        String password = PreferenceHelper.getString("password");
        // With no saved account or password it stops before any network call.
        if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            toastSafe("用户名或密码为空");
            return;
        }
        String PUBLIC_KEY =
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvwp0XltT8/bzAFD9ZarW\n"+
                "yvGIdL9gfziLp2/udd0jlZOk1j5Gdgup4j2VrBHGQsQ2PXtK+CBE43vQBo6jGMAI\n"+
                "wwsrpRhbJBsvQSCZNKXomLbB1IXh6mctFN6wpWm0ykUDx346KT5ToARgXHr4n1ce\n"+
                "sbkwEIQboZWNgusKWmA08jrEyzj3UGdjf+pd+uX2ZThkMaryQMwWot6QWCV7ahiS\n"+
                "nucLRMwldVR8spPTfx4P82lonbwVWCkIVcE27Il8hEjl0PxTz9lnzQYWlqdA5Osy\n"+
                "s5zlZIeDvdRV6OFAiAy8x0dB1c3A+WN4DPvmF4TAUindMGWrIq6pOwgWUf2z6jp3\n"+
                "dQIDAQAB";

        // The embedded Base64 key is decoded to bytes for RsaUtil.
        byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
        // The password is RSA-encrypted, Base64-encoded and then URL-encoded, so login() can put
        // it straight into the form body.
        password = StringUtils.urlEncode(Base64.encodeToString(RsaUtil.encrypt(keyBytes, password), Base64.DEFAULT));

        // login() returns null on failure, and updateToken shows the login-failed toast for null
        // or empty.
        String token = login(username, password);
        updateToken(token);
    }

    private String login(String username, String password) {
        String url = "https://api.service.example/user/login";
        // The body is built with String.format, so the values must already be in the form the
        // server expects.
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), String.format("username=%s&password=%s", username, password));
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient();
        Response response = null;
        try {
            // execute() blocks until the response arrives. An exception leaves response null,
            // which falls through to the request-failed toast.
            response  = client.newCall(request).execute();
        } catch (Exception e) {
        }
        // Only HTTP 200 is read, and the token is expected at obj.token in the JSON. A 200 with an
        // unreadable body returns null with no toast here.
        if(response != null && response.code() == 200) {
            String token = null;
            try {
                String json = response.body().string();
                JSONObject jsonObject = new JSONObject(json);
                JSONObject obj = jsonObject.getJSONObject("obj");
                token = obj.getString("token");
            } catch(Exception e) {
            }
            return token;
        }
        toastSafe("请求失败");
        return null;
    }

    private void updateToken(String token) {
        if(TextUtils.isEmpty(token)) {
            toastSafe("登录失败");
            return;
        }
        // The token is sent as a query parameter in a GET request; only HTTP 200 counts as
        // success.
        String url = "https://im.service.example/dummy?token=" + token;
        Request request = new Request.Builder()
                .url(url)
                .build();
        OkHttpClient client = new OkHttpClient();
        Response response = null;
        try {
            response  = client.newCall(request).execute();
        } catch (Exception e) {
        }
        if(response != null && response.code() == 200) {
            toastSafe("成功");
            return;
        }
        toastSafe("失败");
    }

    private void toastSafe(final String message) {
        // Toasts are posted to the main looper, so this can be called from the worker threads
        // above.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                toast(message);
            }
        });
    }

    private void test() {
        // The IM pulse task is added straight to the shared HttpTaskQueue instead of going through
        // sendHttpTask.
        HttpTaskQueue.getInstance().addTask(new IMPulseTask());
    }
}
