/*
 * Second step of binding: it receives the number and FLAG from the first step, requests a
 * verification code as soon as it opens, and sends the number with the typed code as a bind
 * request. Replies come through update. Any code reply, success or failure, resets sec and starts
 * a countdown that keeps the resend button disabled. A successful bind records the bound state in
 * preferences and then, depending on FLAG, opens the next screen and closes this one.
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

import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.http.BindPhoneTask;
import com.melnetor.swm.http.GetVcodeTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.mine.activity.MyInfoActivity;
import com.melnetor.swm.model.User;
import com.daltenex.utils.StringUtils;

public class AddPhoneNum2Activity extends BaseActivity {
	private String flag;

	private Button addPhoneBtn;
	private Button moreVCode;

	private EditText vCodeEditText;
	private TextView showPhoneNum;

	private String acc;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_regist_add_phone_2);
		setHeaderTitle("绑定手机号");

		// The profile is read once at start; it is the record whose mobile is rewritten in the
		// database after a bind with FLAG 1 or 3.
		user = CommonUtils.getSelfInfo();

		showPhoneNum = (TextView) findViewById(R.id.account);
		acc = getIntent().getStringExtra("PhoneNum");
		flag = getIntent().getStringExtra("FLAG");
		showPhoneNum.setText(acc);

		addPhoneBtn = (Button) findViewById(R.id.addPhone);
		addPhoneBtn.setEnabled(false);
		addPhoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.isMobileNo(acc)) {
					toastL("必须填写手机号");
				} else {
					sendHttpTask(new BindPhoneTask(acc, vCodeEditText.getText()
							.toString()));
				}

			}
		});

		moreVCode = (Button) findViewById(R.id.getVcodeBtn);
		moreVCode.setEnabled(false);

		vCodeEditText = (EditText) findViewById(R.id.vCode);
		vCodeEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					addPhoneBtn.setEnabled(true);
				}
			}
		});

		showPd("正在获取验证码");
		sendHttpTask(new GetVcodeTask(acc));
	}

	/**
	 * Resend handler: the button is disabled before the request, so it cannot be pressed again
	 * until the countdown ends.
	 */
	public void getVcode(View v) {
		showPd("正在获取验证码");
		moreVCode.setEnabled(false);
		sendHttpTask(new GetVcodeTask(acc));
	}

	private Handler timeHandler = new Handler();
	private int sec = 60;

	@Override
	public void update(HttpTask task) {
		super.update(task);

		if (task instanceof GetVcodeTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				sec = 60;
				// Both outcomes restart the countdown. With sec at 60 the first run shows 59, and
				// it ticks once a second until the run that reaches 0 restores the label and
				// enables resend, about 59 seconds after the reply.
				timeHandler.post(new TimeRunnable());
			} else {
				sec = 60;
				timeHandler.post(new TimeRunnable());
			}
		} else if (task instanceof BindPhoneTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				toast("绑定成功");
				PreferenceHelper.putString("bind.phone", "1");//保存手机绑定的状态
				PreferenceHelper.putLong("bind.phone.remind",
						System.currentTimeMillis());
				// FLAG 1 and 3 also write the new number to the local user record and the
				// in-memory profile before leaving. FLAG 2 instead passes the number on with a
				// RegistSign extra. Any other value leaves this screen open after the toast.
				if (flag.equals("1")) {
					Intent intent = new Intent();
					intent.setClass(getBaseContext(), MyInfoActivity.class);
					DAOFactory.getInstance().getUserDAO()
							.updateMobile(user, acc);
					CommonUtils.setUserMobile(acc);
					startActivity(intent);
					finish();
				} else if (flag.equals("2")) {
					Intent intent = new Intent();
					intent.setClass(getBaseContext(), SetUserDataActivity.class);
					intent.putExtra("PhoneNum", acc);
					intent.putExtra("RegistSign", "AddPhone");
					startActivity(intent);
					finish();
				} else if (flag.equals("3")) {
					Intent intent = new Intent();
					intent.setClass(getBaseContext(), MainTabActivity.class);
					DAOFactory.getInstance().getUserDAO()
							.updateMobile(user, acc);
					CommonUtils.setUserMobile(acc);
					startActivity(intent);
					finish();
				}
			} else {
				toast("绑定失败");
			}
		}
	}

	private class TimeRunnable implements Runnable {

		@Override
		public void run() {
			// The decrement comes first, so the label counts from 59 down to 1; later ticks are
			// queued on the button itself.
			sec--;
			if (sec > 0) {
				moreVCode.setText("" + sec);
				moreVCode.postDelayed(this, 1000);
			} else {
				moreVCode.setText("重发验证码");
				moreVCode.setEnabled(true);
			}
		}

	}

}
