/*
 * Resets a forgotten password in three server round trips. obtainCode checks that the account is a
 * mail address or a mobile number and asks whether it exists. For an existing account, update then
 * sends a code request; for an unknown one it offers registration instead. A successful code reply
 * shows where the code went and starts a countdown on the obtain-code button. submit checks that
 * the two passwords match, sends the account, password and code, and closes the screen on success.
 * The progress dialog opened in obtainCode stays up through the existence check and the code
 * request, and the reply that ends the chain closes it.
 */
package com.melnetor.swm.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.CheckUserExist;
import com.melnetor.swm.http.GetVcodeTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.ResetPwdTask;
import com.melnetor.swm.utils.ConfirmDialog;
import com.daltenex.utils.StringUtils;

public class ForgotPwdActivity extends BaseActivity {
    private EditText mAccount;
    private EditText mPassword;
    private EditText confirmPwd;
    private EditText mCode;
    private Button submit;
    private Button mObtainCode;
    private TextView mCodeTip;
    private Handler timeHandler = new Handler();
    /**
     * sec counts the seconds left before a new code can be requested; update resets it and
     * TimeRunnable decrements it.
     */
    private int sec = 60;

    /**
     * One watcher instance is shared by all four fields, so any edit re-runs validation.
     */
    private TextChangeListener textChangeListener = new TextChangeListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pwd);
        setHeaderTitle("找回密码");
        mAccount = (EditText) findViewById(R.id.account);
        mPassword = (EditText) findViewById(R.id.pwd1);
        confirmPwd = (EditText) findViewById(R.id.pwd2);
        mCode = (EditText) findViewById(R.id.code);
        mObtainCode = (Button) findViewById(R.id.btnObtainCode);
        mCodeTip = (TextView) findViewById(R.id.codeTip);

        mAccount.addTextChangedListener(textChangeListener);
        mPassword.addTextChangedListener(textChangeListener);
        confirmPwd.addTextChangedListener(textChangeListener);
        mCode.addTextChangedListener(textChangeListener);

        submit = (Button) findViewById(R.id.btnSubmit);
        // Run once at start so that both buttons begin in the state that matches the empty fields.
        validation();
    }

    public void submit(View v) {
        String pw1 = mPassword.getText().toString();
        String pw2 = confirmPwd.getText().toString();
        // Only equality is checked here; emptiness is already excluded, because submit stays
        // disabled until every field has text.
        if (pw1.equals(pw2)) {
            showPd("正在提交数据");
            ResetPwdTask resetPwd = new ResetPwdTask(mAccount.getText().toString(), mPassword.getText().toString(), mCode.getText().toString());
            sendHttpTask(resetPwd);

        } else {
            toast("两次密码输入不一致");
        }
    }

    public void obtainCode(View v) {
        // account is trimmed, but the empty check below looks at the raw text, so a field holding
        // only spaces passes it and then gets the format message.
        String account = mAccount.getText().toString().trim();
        /*
           账号须为邮箱或手机号，验证码发送到相应的邮箱/手机
         */
        if (TextUtils.isEmpty(mAccount.getText())) {
            Toast.makeText(this, R.string.hint_login_account, Toast.LENGTH_SHORT).show();
            return;
        } else if (!StringUtils.isEmail(account) && !StringUtils.isMobileNo(account)) {
            toast("账号格式不正确，请检查");
            return;
        }

        showPd("正在获取验证码");
        sendHttpTask(new CheckUserExist(account));

        // Stays disabled until a reply re-enables it or the countdown finishes.
        mObtainCode.setEnabled(false);
    }

    private void validation() {
        String account = mAccount.getText().toString().trim();
        String code = mCode.getText().toString().trim();
        // Because this runs on every edit, typing in any field during the countdown re-enables
        // obtain-code whenever the account is non-empty.
        if (TextUtils.isEmpty(account)) {
            mObtainCode.setEnabled(false);
        } else {
            mObtainCode.setEnabled(true);
        }
        // The account and code are tested trimmed and the passwords as typed, so a password made
        // of spaces counts as filled.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(mPassword.getText()) || TextUtils.isEmpty(code) || TextUtils.isEmpty(confirmPwd.getText())) {
            submit.setEnabled(false);
        } else {
            submit.setEnabled(true);
        }
    }

    private void showCodeTip() {
        String account = mAccount.getText().toString();
        mCodeTip.setVisibility(View.VISIBLE);
        // The message is chosen by account format; obtainCode already required one of the two
        // formats.
        if (StringUtils.isEmail(account)) {
            mCodeTip.setText("验证码已发送至你的" + account + "邮箱中,请查收");
        } else if (StringUtils.isMobileNo(account)) {
            mCodeTip.setText("验证码已发送至你的" + account + "号码短信中,请查收");
        }
    }

    @Override
    public void update(HttpTask task) {
        // A successful GetVcodeTask reply shows the sent tip and starts the countdown.
        if (task instanceof GetVcodeTask) {
            cancelPd();
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                showCodeTip();
                sec = 60;
                timeHandler.post(new TimeRunnable());
            } else {
                // A failed code request shows the server's message and lets the user try again at
                // once, without a countdown.
                mObtainCode.setEnabled(true);
                toast(task.getErrorMsg());
            }
        } else if (task instanceof ResetPwdTask) {
            cancelPd();
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                toast("重置密码成功");
                finish();
            } else {
                toast(task.getErrorMsg());
            }
        } else if (task instanceof CheckUserExist) {
            // If CheckUserExist fails, the progress dialog is dismissed and obtain-code is
            // enabled again.
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                CheckUserExist getTask = (CheckUserExist) task;
                if (getTask.isExist) {
                    // The progress dialog is left open here; the GetVcodeTask reply closes it.
                    sendHttpTask(new GetVcodeTask(mAccount.getText().toString()));
                } else {
                    cancelPd();
                    mObtainCode.setEnabled(true);
                    showRegistDialog();
                }
            } else {
                cancelPd();
                mObtainCode.setEnabled(true);
                toast(task.getErrorMsg());
            }
        }

    }

    public void showRegistDialog() {
        confirmDialog = new ConfirmDialog(this, new ConfirmDialog.DialogListener() {
            @Override
            public void ok() {
                confirmDialog.dismiss();
                // Choosing register opens the registration screen and closes this one.
                Intent intent = new Intent(getBaseContext(), Regist3Step1Activity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void cancle() {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setMessage("填写的手机号/邮箱未注册");
        confirmDialog.setConfirm("注册");
        confirmDialog.setCancle("取消");
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected class TextChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            validation();
        }
    }

    private class TimeRunnable implements Runnable {
        @Override
        public void run() {
            sec--;
            if (sec > 0) {
                // With sec at 60 the label first shows 59 and counts down to 1 once a second; then
                // the plain label returns and the button is enabled again.
                mObtainCode.setText(getString(R.string.label_obtain_code) + "(" + sec + ")");
                timeHandler.postDelayed(this, 1000);
            } else {
                mObtainCode.setText(R.string.label_obtain_code);
                mObtainCode.setEnabled(true);
            }
        }
    }
}
