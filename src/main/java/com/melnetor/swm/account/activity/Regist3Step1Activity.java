/*
 * Starts registration in one of two ways: by a phone number or email that the server must report
 * as unused, or by WeChat authorization. For the account path, the account is checked with
 * CheckUserExist, and when it is free Regist3Step2Activity opens with it. For WeChat, the receiver
 * registered in onCreate (and unregistered in onDestroy) handles "wx_auth" broadcasts. An errCode
 * of 0 opens a progress dialog and runs GetWxAccessTokenTask, GetWxUserinfoTask and ThirdLoginTask
 * in turn, each sent from update only when the one before returns OK. update is the single
 * callback for every HTTP task and branches on the task's type.
 */
package com.melnetor.swm.account.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.WLog;
import com.melnetor.swm.http.CheckUserExist;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.ThirdLoginTask;
import com.melnetor.swm.model.User;
import com.melnetor.swm.wxapi.GetWxAccessTokenTask;
import com.melnetor.swm.wxapi.GetWxUserinfoTask;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.daltenex.utils.StringUtils;

public class Regist3Step1Activity extends BaseActivity {

    private Button nextBtn;
    private EditText mAccount;
    private IWXAPI wxApi;
    private MyReceiver receiver;
    /**
     * Progress dialog for the WeChat chain only, separate from the base class's dialog; it is
     * created in handleWXLogin and cancelled in update.
     */
    private Dialog pd;
    /**
     * Static, so the last ThirdLoginTask values outlive this screen and can be read without an
     * instance; they are 0 until the first successful login.
     */
    public static int height;
    public static float weight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_3_step1);

        // Registered before any WeChat request can be sent; the null check inside makes a repeated
        // call a no-op.
        registerReceiver();

        mAccount = (EditText) findViewById(R.id.account);
        nextBtn = (Button) findViewById(R.id.nextBtn);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");

        showLeftBtn();
        setHeaderTitle("注册(1/2)");
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = mAccount.getText().toString();
                // Rejects only when both checks fail, so passing either the email or the mobile
                // check is enough.
                if (!StringUtils.isEmail(account) && !StringUtils.isMobileNo(account)) {
                    toastL("账号必须是手机号或邮箱");
                    return;
                }
                // The reply arrives asynchronously in the CheckUserExist branch of update.
                sendHttpTask(new CheckUserExist(mAccount.getText().toString()));
            }
        });
    }

    @Override
    public void update(HttpTask httpTask) {
        if (httpTask instanceof CheckUserExist) {
            // A non-OK existence check does nothing in this branch, so no screen is opened.
            if (httpTask.getResultCode() == HttpTask.ResultCode.OK) {
                boolean isExist = ((CheckUserExist) httpTask).isExist;
                if (isExist) {
                    // The field is read again when the reply arrives, so the message and the
                    // ACCOUNT extra use whatever text is in it at that moment.
                    String account = mAccount.getText().toString();
                    if (StringUtils.isEmail(account)) {
                        toast("该邮箱已被注册");
                    } else if (StringUtils.isMobileNo(account)) {
                        toast("该手机号已被注册");
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getBaseContext(), Regist3Step2Activity.class);
                    // Regist3Step2Activity reads this "ACCOUNT" extra in its onCreate.
                    intent.putExtra("ACCOUNT", mAccount.getText().toString());
                    startActivity(intent);
                }
            }

        } else if (httpTask instanceof GetWxAccessTokenTask) {
            if (httpTask.getResultCode() == HttpTask.ResultCode.OK) {
                // On failure the chain stops here, the progress dialog is closed and the error is
                // shown.
                sendHttpTask(new GetWxUserinfoTask());
            } else {
                if (pd != null && pd.isShowing()) {
                    pd.cancel();
                }
                toast(httpTask.getErrorMsg());
            }

        } else if (httpTask instanceof GetWxUserinfoTask) {
            if (httpTask.getResultCode() == HttpTask.ResultCode.OK) {
                sendHttpTask(new ThirdLoginTask(2));
            } else {
                if (pd != null && pd.isShowing()) {
                    pd.cancel();
                }
                toast(httpTask.getErrorMsg());
            }
        } else if (httpTask instanceof ThirdLoginTask) {
            // The dialog opened by handleWXLogin is closed once the last task of the chain
            // returns, whatever its result, or when an earlier task of the chain fails.
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }

            if (httpTask.getResultCode() == HttpTask.ResultCode.OK) {
                ThirdLoginTask task = (ThirdLoginTask) httpTask;
                height = task.height;
                weight = task.weight;
                User user = task.user;
                // The statics are set first and then copied onto the user, so the completeness
                // check and the serialized user see the same numbers.
                user.height = height;
                user.weight = weight;

                // equals is called on setPWD, so the server field must be non-null here; any value
                // other than "1" leads to the password-setup screen.
                if(task.setPWD.equals("1")){//1 表示已设置过密码
                    // !(weight > 0) is also true for NaN. Example: realName and birthday set,
                    // height 170, weight 0 gives SetUserDataActivity; weight 60 gives
                    // MainTabActivity.
                    if ( user.realName==null || user.birthday==null
                            || !(weight > 0) || height <=0) {
                        Intent intent = new Intent(this, SetUserDataActivity.class);
                        intent.putExtra("RegistSign", "Platform");
                        intent.putExtra("com.nu.extra.from.page",LoginActivity.class.getSimpleName());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user", user);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(this, MainTabActivity.class));
                    }
                }else{
                    Intent intent =  new Intent();
                    intent.setClass(this, SetThirdLoginPWDActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user",task.user);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                // Reached from all three OK outcomes, so back navigation never returns to this
                // registration screen.
                finish();

            } else {
                toast(httpTask.getErrorMsg());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }

    private void registerReceiver() {
        if (receiver == null) {
            receiver = new MyReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("wx_auth");

            // This is Context.registerReceiver with a filter for the single action "wx_auth", not
            // the private no-argument method of the same name.
            registerReceiver(receiver, filter);

        }
    }

    private void unRegisterReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            // Clearing the field lets a second call skip unregistering.
            receiver = null;
        }
    }

    /**
     * Its View parameter fits a layout onClick handler. It builds the API lazily if the field is
     * null and stops with a message when the WeChat client is not installed.
     */
    public void wxLogin(View view) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        }

        if (!wxApi.isWXAppInstalled()) {
            toastL("尚未安装微信客户端");
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        wxApi.sendReq(req);
    }

    private void handleWXLogin(Intent intent) {
        // -3 is the fallback when the extra is absent, so only an explicit 0 continues; any other
        // code returns without a message.
        int errCode = intent.getIntExtra("errCode", -3);
        WLog.debug("errCode:" + errCode);

        if (errCode == 0) {
            // A new dialog replaces any earlier pd reference each time authorization succeeds.
            pd = CommonUtils.createProgressDialog(this, "正在登录...");
            pd.show();
            sendHttpTask(new GetWxAccessTokenTask());
        }
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            WLog.debug("onReceive action:" + intent.getAction());
            if (intent.getAction().equals("wx_auth")) {
                // cancelPd closes the base-class dialog before handling; the pd field is left to
                // update.
                cancelPd();
                handleWXLogin(intent);
            }
        }

    }
}
