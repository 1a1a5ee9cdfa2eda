/*
 * Shows the account security screen with fixed phone and email text, and opens
 * ChangePasswdActivity from modifyPwd.
 */
package com.melnetor.swm.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;

/**
 * 账号安全设置
 */
public class AccountSecurityActivity extends BaseActivity {

	private TextView mobileNo;
	private TextView email;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_security);
		setHeaderTitle("账号安全");
		
		mobileNo = (TextView) findViewById(R.id.mobileNo);
		email = (TextView) findViewById(R.id.email);
		
		initData();
	}
	
	/**
	 * Both values are literal strings and are not read from the user record or from preferences.
	 */
	private void initData()
	{
		mobileNo.setText("1234567890");
		email.setText("user@mail.example");
	}
	
	/**
	 * Takes a View so it can serve as a click handler from the layout.
	 */
	public void modifyPwd(View view)
	{
		startActivity(new Intent(this, ChangePasswdActivity.class));
	}
	
	public void emailClick(View view) {
		
	}
	
	public void mobileClick(View view) {
		
	}
}
