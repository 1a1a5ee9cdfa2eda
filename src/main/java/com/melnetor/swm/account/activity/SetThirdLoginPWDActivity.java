/*
 * Password setup for the user passed in the "user" extra: shows the user id, checks that both
 * password fields are filled and match, then sends the password in an HTTP task. When that task
 * reports back, or when the header's right text button is tapped, the user goes to the main tabs
 * if the profile has a real name, a birthday and positive weight and height. Otherwise the profile
 * form opens with the user attached. Either way this screen closes.
 */
package com.melnetor.swm.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetPwdTask;
import com.melnetor.swm.model.User;

public class SetThirdLoginPWDActivity extends BaseActivity{
    private TextView userId;
    private EditText pwd1Edittext;
    private EditText pwd2Edittext;
    private Button submitBtn;

    private User user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_third_login_set_pwd);
        hideLeftBtn();
        setHeaderTitle("设置密码");

        userId = (TextView) findViewById(R.id.userID);
        // The serialized "user" extra is required here; the id shown and the later profile checks
        // both read from it.
        user = (User) getIntent().getSerializableExtra("user");
        userId.setText(String.valueOf(user.userId));
        pwd1Edittext = (EditText) findViewById(R.id.pwd1);
        pwd2Edittext = (EditText) findViewById(R.id.pwd2);
        submitBtn = (Button) findViewById(R.id.btnSubmit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty fields are rejected before the match check, so the mismatch toast only
                // shows when both fields have text.
                if (pwd1Edittext.getText().toString().length() == 0|| pwd2Edittext.getText().toString().length() == 0) {
                    toast("请设置密码");
                    return;
                } else if (!pwd1Edittext.getText().toString().equals(pwd2Edittext.getText().toString())){
                    toast("两次密码不相同");
                    return;
                }
                sendHttpTask(new SetPwdTask(pwd1Edittext.getText().toString()));
            }
        });
    }


    @Override
    public void rightTxtBtnClick(View view) {
        if (user.realName !=null && user.birthday !=null
                && LoginActivity.weight > 0 && LoginActivity.height > 0) {
            Intent intent = new Intent(this, MainTabActivity.class);
            startActivity(intent);
            finish();
        }else {
            Intent intent = new Intent(this, SetUserDataActivity.class);
            // "Platform" in RegistSign and LoginActivity's simple name as the source page tell the
            // profile form how it was reached.
            intent.putExtra("RegistSign", "Platform");
            intent.putExtra("com.nu.extra.from.page",LoginActivity.class.getSimpleName());
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", user);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void update(HttpTask task) {
        super.update(task);
        // The routing runs for any SetPwdTask reply whatever its result code, and it follows the
        // same rules as rightTxtBtnClick.
        if(task instanceof SetPwdTask){

            if (user.realName !=null && user.birthday !=null
                    && LoginActivity.weight > 0 && LoginActivity.height > 0) {
                Intent intent = new Intent(this, MainTabActivity.class);
                startActivity(intent);
                finish();
            }else {
                Intent intent = new Intent(this, SetUserDataActivity.class);
                intent.putExtra("RegistSign", "Platform");
                intent.putExtra("com.nu.extra.from.page",LoginActivity.class.getSimpleName());
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", user);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        }
    }



}
