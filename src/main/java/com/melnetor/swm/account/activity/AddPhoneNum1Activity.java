/*
 * First step of binding a phone number: the typed number must pass the mobile format check and
 * differ from the signed-in user's current mobile, and then the server is asked whether another
 * account already uses it. The check task is kept in checkTask so that update can recognise its
 * own reply. A number already in use gets a notice dialog. A free number opens
 * AddPhoneNum2Activity, passing on the number and the incoming FLAG extra. The page that opened
 * this screen only decides whether the hint text is shown.
 */
package com.melnetor.swm.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.http.CheckUserExist;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.utils.ConfirmDialog;
import com.daltenex.utils.StringUtils;

public class AddPhoneNum1Activity extends BaseActivity {
	private TextView hintTxt;
	private String fromPage;
	private String flag;

	private Button addPhoneBtn;

	private EditText phoneEdit;
	private CheckUserExist checkTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_regist_add_phone_1);
		setHeaderTitle("绑定手机号");

		// FLAG is not read on this screen; it is only forwarded to the second step, where it picks
		// the screen opened after binding.
		flag = getIntent().getStringExtra("FLAG");
		fromPage = getIntent().getStringExtra("com.nu.extra.from.page");

		addPhoneBtn = (Button) findViewById(R.id.addPhone);
		addPhoneBtn.setEnabled(false);
		hintTxt = (TextView) findViewById(R.id.hintTxt);
		// The hint is hidden when the screen is opened from one of these three named pages and
		// shown for any other value, including a missing extra.
		if (fromPage != null
				&& (fromPage.equals("PhoneBindAlreadyActivity")
						|| fromPage.equals("MyInfoActivity") || fromPage
							.equals("MainTabActivity"))) {
			hintTxt.setVisibility(View.INVISIBLE);
		} else {
			hintTxt.setVisibility(View.VISIBLE);
		}
		phoneEdit = (EditText) findViewById(R.id.phoneNum);
		phoneEdit.addTextChangedListener(new TextWatcher() {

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
				// Once the field has held any text, the button stays enabled even if the text is
				// deleted later; the click handler does the real validation.
				if (s.length() > 0) {
					addPhoneBtn.setEnabled(true);
				}
			}
		});

		addPhoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String PhoneNum = phoneEdit.getText().toString();
				if (!StringUtils.isMobileNo(PhoneNum)) {
					toastL("必须填写手机号");
				} else {
					// Rebinding the number already on the local profile is refused with a dialog,
					// and no request is sent.
					if (CommonUtils.selfInfo.mobile.equals(PhoneNum)) {
						confirmDialog = new ConfirmDialog(AddPhoneNum1Activity.this,
								new ConfirmDialog.DialogListener() {

									@Override
									public void ok() {
										confirmDialog.dismiss();
									}

									@Override
									public void cancle() {
										confirmDialog.dismiss();
									}

								});
						confirmDialog.setMessage("你更换的手机号与当前绑定的手机号相同");
						confirmDialog.setConfirm("知道了");
						confirmDialog.setCanceledOnTouchOutside(false);
						confirmDialog.show();
					} else {
						// The task is stored before it is sent so that update can match the reply
						// by identity.
						sendHttpTask(checkTask = new CheckUserExist(phoneEdit.getText()
								.toString()));

					}
				}
			}
		});

	}

	/**
	 * Only a successful reply to this screen's own CheckUserExist is handled; a failed request
	 * leaves the screen as it is with no message.
	 */
	@Override
	public void update(HttpTask task) {
		if (task == checkTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				CheckUserExist getTask = (CheckUserExist) task;
				if (getTask.isExist) {
					// The field is read again when the reply arrives, so if its text no longer
					// passes the mobile check, no dialog is shown.
					if (StringUtils.isMobileNo(phoneEdit.getText().toString())) {
						confirmDialog = new ConfirmDialog(AddPhoneNum1Activity.this,
								new ConfirmDialog.DialogListener() {

									@Override
									public void ok() {
										confirmDialog.dismiss();
									}

									@Override
									public void cancle() {
										confirmDialog.dismiss();
									}

								});
						confirmDialog.setMessage("你输入的手机号已被体重管家其他账号绑定，暂时不能绑定该手机号。");
						confirmDialog.setConfirm("知道了");
						confirmDialog.setCanceledOnTouchOutside(false);
						confirmDialog.show();
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(getBaseContext(), AddPhoneNum2Activity.class);
					intent.putExtra("FLAG", flag);
					intent.putExtra("PhoneNum", phoneEdit.getText().toString());
					startActivity(intent);
				}
			}
		}
	}

}
