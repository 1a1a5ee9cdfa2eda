/*
 * First step of doctor registration, asking for a phone number, a registration code and an SMS
 * code. getVcode requests the SMS code only when the phone field has 11 characters and the
 * registration code is filled. Its reply may carry a hospital name and department, which are kept
 * and also saved to preferences. next checks the three fields, disables its button and sends
 * SWMSignUpTask, and update either opens RegistDocStep2Activity or re-enables the button and shows
 * the error.
 */
package com.melnetor.swm.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SWMGetSMSCodeTask;
import com.melnetor.swm.http.SWMSignUpTask;

public class RegistDocStep1Activity extends BaseActivity {

    private EditText mAccount;
    private EditText mDoctorCode;
    private EditText mCode;
    private Button mNext;

    /**
     * Holds the most recent SMS code request.
     */
    private SWMGetSMSCodeTask swmGetSMSCodeTask;
    /**
     * Set only from a non-empty value in the SMS reply, so an empty reply keeps the earlier value.
     */
    private String mHostpitalName;
    private String mHostpitalDept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_step_1);

        setHeaderTitle("医生注册");
        mAccount = (EditText) findViewById(R.id.account);
        mDoctorCode = (EditText) findViewById(R.id.doctorCode);
        mCode = (EditText) findViewById(R.id.password);
        mNext = (Button) findViewById(R.id.btnNext);
    }

    public String getAccount() {
        return mAccount.getText().toString();
    }

    public String getPassword() {
        // Returns the SMS code field, which is bound to the view with id password.
        return mCode.getText().toString();
    }

    public void next(View view) {
        if (TextUtils.isEmpty(mAccount.getText().toString())) {
            toastL("请输入手机号");
            return;
        }

        mAccount.getText().toString();

        if (TextUtils.isEmpty(mDoctorCode.getText().toString())) {
            toastL("请输入注册码");
            return;
        }

        mDoctorCode.getText().toString();

        if (TextUtils.isEmpty(mCode.getText().toString())) {
            toastL("请输入验证码");
            return;
        }

        mCode.getText().toString();
        // Re-enabled only by a failed sign-up in update; after success it stays disabled.
        mNext.setEnabled(false);
        showPd("正在注册");
        // Marks this registration as code-based under the key that the account path sets to "pwd".
        PreferenceHelper.putString("code_or_pwd", "code");
        sendHttpTask(new SWMSignUpTask(mAccount.getText().toString(), mDoctorCode.getText().toString(), mCode.getText().toString()));
    }

    public void getVcode(View view) {
        // Only the length is checked. Example: a 10-character entry is rejected, while any 11
        // characters pass.
        if (mAccount.getText().toString().length() == 11) {
            if (!TextUtils.isEmpty(mDoctorCode.getText().toString())) {
                // The login type is read from preferences and passed as the first argument.
                swmGetSMSCodeTask = new SWMGetSMSCodeTask(PreferenceHelper.getString("login.type"), mAccount
                        .getText().toString());
                swmGetSMSCodeTask.setDoctorCode(mDoctorCode.getText().toString());
                sendHttpTask(swmGetSMSCodeTask);

            } else {
                toast("请输入注册码");
            }
        } else {
            toast("请检查您输入的手机号码是否有误");
        }
    }

    @Override
    public void update(HttpTask httpTask) {
        super.update(httpTask);
        if (httpTask instanceof SWMGetSMSCodeTask) {
            if (httpTask.getResultCode() == HttpTask.ResultCode.OK) {
                toast("请求成功，请等待验证码");

                SWMGetSMSCodeTask task1 = (SWMGetSMSCodeTask) httpTask;
                if (!TextUtils.isEmpty(task1.hospitalname)) {
                    mHostpitalName = task1.hospitalname;
                    PreferenceHelper.putString("hospital.name", mHostpitalName);
                }

                if (!TextUtils.isEmpty(task1.hospitaldept)) {
                    mHostpitalDept = task1.hospitaldept;
                    PreferenceHelper.putString("hospital.dept", mHostpitalDept);
                }
                // Clickable state follows the last SMS reply: on after OK, off after failure.
                mNext.setClickable(true);
            } else {
                mNext.setClickable(false);
                toast(httpTask.getErrorMsg());
            }
        } else if (httpTask instanceof SWMSignUpTask) {
            cancelPd();
            if (httpTask.getResultCode() == HttpTask.ResultCode.OK) {
                // The department is not passed here; step two takes it from preferences.
                Intent intent = new Intent(this, RegistDocStep2Activity.class);
                if (!TextUtils.isEmpty(mHostpitalName)) {
                    // Added only when non-empty; otherwise step two falls back to the
                    // "hospital.name" preference.
                    intent.putExtra("hospitalname", mHostpitalName);
                }
                // The entered SMS code is saved to preferences only after sign-up succeeds.
                PreferenceHelper.putString("code", mCode.getText().toString());
                startActivity(intent);
            } else {
                mNext.setEnabled(true);
                toast(httpTask.getErrorMsg());
            }
        }
    }
}
