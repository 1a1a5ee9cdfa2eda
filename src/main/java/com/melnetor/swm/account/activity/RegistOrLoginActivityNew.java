/*
 * Login entry that, as soon as it is created, stores login type "2" in preferences, opens the
 * login screen with the same type as an extra, and closes itself. The two click handlers also open
 * the login screen but leave this one open, writing type "1" or "2" to both the preference and the
 * extra.
 */
package com.melnetor.swm.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.PreferenceHelper;

//登录界面
public class RegistOrLoginActivityNew extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_or_login_new);
        hideLeftBtn();
        setHeaderTitle("登录");

        Intent intent=new Intent(getBaseContext(), LoginActivity.class);

        // The preference and the intent extra get the same value, so readers of either see the
        // same login type.
        PreferenceHelper.putString("login.type","2");
        intent.putExtra("type","2");
        startActivity(intent);
        finish();
    }
    //用户登录
    public void UserLogin(View view){
        Intent intent=new Intent(getBaseContext(), LoginActivity.class);

//        将登陆类型设置为用户类型
        PreferenceHelper.putString("login.type","1");
        intent.putExtra("type","1");
        startActivity(intent);


    }
    //医生登录
    public void DocLogin(View view){
        Intent intent=new Intent(getBaseContext(), LoginActivity.class);

        PreferenceHelper.putString("login.type","2");
        intent.putExtra("type","2");
        startActivity(intent);

    }

}
