/*
 * Shows the phone number passed in the PhoneNum extra as already bound, and offers two actions:
 * change it or unbind it. Change first asks for confirmation in a ConfirmDialog that names the
 * user's id as another way to log in. On confirm, it opens AddPhoneNum1Activity with FLAG "1" and
 * the source-page extra. Unbind opens RemovePhoneActivity and passes along the same number.
 */
package com.melnetor.swm.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.account.activity.AddPhoneNum1Activity;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.utils.ConfirmDialog;

public class PhoneBindAlreadyActivity extends BaseActivity {

    private TextView phoneNumTxt ;
    private Button removePhoneNumBtn ;
    private String phoneNum ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_bind_already);
        setHeaderTitle("绑定手机号");
        Intent intent = getIntent();
        // The number is displayed and handed on to the unbind screen.
        phoneNum = intent.getStringExtra("PhoneNum");
        phoneNumTxt = (TextView) findViewById(R.id.phoneNum) ;
        removePhoneNumBtn = (Button) findViewById(R.id.removePhone) ;

        // A missing extra leaves the text view as the layout set it; unbind still forwards the
        // null number.
        if(phoneNum != null){
            phoneNumTxt.setText(phoneNum + "（已绑定）");
        }

        removePhoneNumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each press, and both callbacks dismiss it before doing
                // anything else.
                confirmDialog = new ConfirmDialog(PhoneBindAlreadyActivity.this, new ConfirmDialog.DialogListener() {
                    @Override
                    public void ok() {
                        confirmDialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), AddPhoneNum1Activity.class);
                        intent.putExtra("FLAG", "1");
                        intent.putExtra("com.nu.extra.from.page", "PhoneBindAlreadyActivity");
                        // This screen does not finish, so it stays on the back stack under the
                        // number-entry screen.
                        PhoneBindAlreadyActivity.this.startActivity(intent);
                    }

                    @Override
                    public void cancle() {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.setMessage("\n" +
                        "更换手机号码后您的旧手机号码将不能作为登录凭证，请用您的健康号:" + CommonUtils.getSelfInfo().userId + "或新手机号码登录。\n");
                confirmDialog.setConfirm("更换");
                confirmDialog.setCancle("取消");
                // Touches outside the dialog do not close it, so the user must pick one of the two
                // buttons.
                confirmDialog.setCanceledOnTouchOutside(false);
                confirmDialog.show();
            }
        });
        findViewById(R.id.unbindPhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), RemovePhoneActivity.class);
                intent.putExtra("PhoneNum", phoneNum);
                PhoneBindAlreadyActivity.this.startActivity(intent);
            }
        });
    }
}
