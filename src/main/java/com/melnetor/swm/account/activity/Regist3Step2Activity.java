/*
 * Second registration step for the account handed over in the "ACCOUNT" extra. It requests a
 * verification code as soon as it opens and, after each successful request, counts down on the
 * resend button. The register button is enabled only while all three fields hold text. A click
 * also checks that the two passwords match before sending RegistTask. update handles both the code
 * and the registration replies after the base update, and a successful registration opens
 * SetUserDataActivity and closes this screen.
 */
package com.melnetor.swm.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.GetVcodeTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.RegistTask;
import com.daltenex.utils.StringUtils;

/**
 * 注册第2步
 */
public class Regist3Step2Activity extends BaseActivity {

    private Button registDownBtn;
    private Button getVcodeBtn;
    private EditText vCodeEditText;
    private EditText pwd1EditText;
    private EditText pwd2EditText;
    private TextView accountTxt;
    private String account;
    /**
     * Created with the activity, so it posts to the thread that built it; it starts only the first
     * tick, and later ticks go through the button's postDelayed.
     */
    private Handler timeHandler = new Handler();
    /**
     * Seconds left in the resend countdown, reset to 60 on every successful code request.
     */
    private int sec = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_3_step2);

        setHeaderTitle("注册(2/2)");
        // One watcher is shared by all three fields, so any edit re-runs validation.
        TextChangeListener textChangeListener = new TextChangeListener();
        accountTxt = (TextView) findViewById(R.id.account);
        vCodeEditText = (EditText) findViewById(R.id.vCode);
        vCodeEditText.addTextChangedListener(textChangeListener);
        pwd1EditText = (EditText) findViewById(R.id.pwd1);
        pwd1EditText.addTextChangedListener(textChangeListener);
        pwd2EditText = (EditText) findViewById(R.id.pwd2);
        pwd2EditText.addTextChangedListener(textChangeListener);
        registDownBtn = (Button) findViewById(R.id.btnRegist);
        // Stays disabled until validation sees all three fields filled.
        registDownBtn.setEnabled(false);

        // Null if the extra is missing; this value is sent with both the code and the registration
        // requests.
        account = getIntent().getStringExtra("ACCOUNT");
        accountTxt.setText(account);

        showPd("正在获取验证码");
        sendHttpTask(new GetVcodeTask(account));

        getVcodeBtn = (Button) findViewById(R.id.getVcodeBtn);
        // Disabled while the first request runs; it comes back on failure or when the countdown
        // ends.
        getVcodeBtn.setEnabled(false);

        registDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(vCodeEditText.getText().toString().length()==0){
                    toastL("请输入验证码");
                }else if(pwd1EditText.getText().toString().length()==0 ||
                        pwd2EditText.getText().toString().length()==0){
                    toastL("请输入密码");
                }else {
                    if (!pwd1EditText.getText().toString().equals(pwd2EditText.getText().toString())){
                        toast("两次输入的密码不同");
                    }else {
                        showPd("正在注册");
                        // Records "pwd" under the same key that the doctor path sets to "code".
                        PreferenceHelper.putString("code_or_pwd", "pwd");
                        sendHttpTask(new RegistTask(account, pwd1EditText.getText()
                                .toString(), vCodeEditText.getText().toString()));
                    }
                }

            }
        });
    }

    public void getVcode(View view){
        showPd("正在获取验证码");
        // Disabled before sending so a second tap cannot queue another request.
        getVcodeBtn.setEnabled(false);
        sendHttpTask(new GetVcodeTask(account));
    }

    @Override
    public void update(HttpTask httpTask) {
        super.update(httpTask);

        if (httpTask instanceof RegistTask) {
            cancelPd();
            if (httpTask.getResultCode() == HttpTask.ResultCode.OK) {
                Intent intent = new Intent(this, SetUserDataActivity.class);
                // An account that is neither an email nor a mobile number gets no RegistSign extra
                // and no "bind.phone" flag.
                if (StringUtils.isEmail(account)) {
                    intent.putExtra("RegistSign", "Email");
                } else if (StringUtils.isMobileNo(account)) {
                    PreferenceHelper.putString("bind.phone", "1");
                    intent.putExtra("RegistSign", "Phone");
                }
                intent.putExtra("com.nu.extra.from.page", Regist3Step2Activity.class.getSimpleName());
                startActivity(intent);
                finish();
            }else{
                toast(httpTask.getErrorMsg());
            }
        }else if (httpTask instanceof GetVcodeTask) {
            cancelPd();
            if (httpTask.getResultCode() == HttpTask.ResultCode.OK) {
                sec = 60;
                // The first run decrements at once, so the button shows 59 right after the
                // response.
                timeHandler.post(new TimeRunnable());
            } else {
                toast("获取验证码失败");
                if (getVcodeBtn != null) {
                    getVcodeBtn.setEnabled(true);
                }
            }
        }
    }

    /**
     * 验证信息是否填写完整
     */
    public void  validation(){
        // Only checks that the fields are non-empty; matching passwords is checked at click time.
        if(vCodeEditText.getText().toString().length()!=0 &&
                pwd1EditText.getText().toString().length()!=0 &&
                pwd2EditText.getText().toString().length()!=0){
            registDownBtn.setEnabled(true);
        }else{
            registDownBtn.setEnabled(false);
        }
    }

    protected class TextChangeListener implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            validation();
        }
    }

    /**
     * Each tick lowers sec and reposts itself one second later. Example: from 60 the button shows
     * 59, 58, … 1, and on the tick that reaches 0, about 59 seconds after the response, it reads
     * the resend text and is enabled again.
     */
    private class TimeRunnable implements Runnable {

        @Override
        public void run() {
            sec -= 1;
            if (sec > 0) {
                getVcodeBtn.setText(""+sec);
                getVcodeBtn.postDelayed(this, 1000);
            } else {
                getVcodeBtn.setText("重发验证码");
                getVcodeBtn.setEnabled(true);
            }
        }
    }
}
