package com.melnetor.swm;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melnetor.swm.account.activity.RegistOrLoginActivity;
import com.melnetor.swm.account.activity.RegistOrLoginActivityNew;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.LoginHelper;
import com.melnetor.swm.http.LoginPwdHelper;

/**
 * Launcher. The first run shows the intro guide; a stored login (SMS code or password) logs in
 * again through the matching helper and opens the main tabs; anything else goes to the login
 * entry. XApp has already done the app set-up.
 */
public class IndexActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String mode = PreferenceHelper.getString("code_or_pwd");
		String account = PreferenceHelper.getString("account");
		Intent intent = new Intent();
		if (PreferenceHelper.getBoolean("first_use", true)) {
			intent.setClass(this, RegistOrLoginActivity.class);
		} else if (mode.equals("code") && !TextUtils.isEmpty(account)
				&& !TextUtils.isEmpty(PreferenceHelper.getString("com.veltefen.xuser.token"))) {
			LoginHelper.instance().login();
			intent.setClass(this, MainTabActivity.class);
		} else if (mode.equals("pwd") && !TextUtils.isEmpty(account)
				&& !TextUtils.isEmpty(PreferenceHelper.getString("password"))) {
			LoginPwdHelper.instance().login();
			intent.setClass(this, MainTabActivity.class);
		} else {
			intent.setClass(this, RegistOrLoginActivityNew.class);
		}
		startActivity(intent);
		finish();
	}
}
