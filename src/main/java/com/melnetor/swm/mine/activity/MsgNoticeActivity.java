package com.melnetor.swm.mine.activity;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;

/**
 * 新消息提醒: the sound and vibration switches MyService reads when a message arrives, kept per user
 * ("com.veltefen.notice.voice" / "com.veltefen.notice.vibrate" + user id; sound on and vibration
 * off by default).
 */
public class MsgNoticeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_notice);
		setHeaderTitle("新消息提醒");

		final int uid = CommonUtils.getSelfInfo().userId;
		CompoundButton voice = (CompoundButton) findViewById(R.id.noticeVoice);
		CompoundButton vibrate = (CompoundButton) findViewById(R.id.noticeVibrate);
		voice.setChecked(PreferenceHelper.getBoolean("com.veltefen.notice.voice" + uid, true));
		vibrate.setChecked(PreferenceHelper.getBoolean("com.veltefen.notice.vibrate" + uid, false));
		voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceHelper.putBoolean("com.veltefen.notice.voice" + uid, isChecked);
			}
		});
		vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceHelper.putBoolean("com.veltefen.notice.vibrate" + uid, isChecked);
			}
		});
	}
}
