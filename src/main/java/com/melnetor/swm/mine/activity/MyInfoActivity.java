package com.melnetor.swm.mine.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.account.activity.AddPhoneNum1Activity;
import com.melnetor.swm.account.activity.SetUserDiseaseActivity;
import com.melnetor.swm.activity.ChooseImageActivity;
import com.melnetor.swm.activity.CropImageActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.DataContainer;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.UpdateUserInfoTask;
import com.melnetor.swm.message.activity.BigImageActivity;
import com.melnetor.swm.model.User;
import com.melnetor.swm.utils.StringParser;

import java.util.Calendar;

/**
 * 个人中心: shows the logged-in user's details and opens the editor of each one. The avatar is
 * picked, cropped and uploaded by CropImageActivity, then saved with UpdateUserInfoTask.
 */
public class MyInfoActivity extends ChooseImageActivity {

	private ImageView avatarView;
	private TextView idTxt;
	private TextView nameTxt;
	private TextView sexTxt;
	private TextView ageTxt;
	private TextView areaTxt;
	private TextView pmsgTxt;
	private TextView phoneTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		setHeaderTitle("个人信息");

		avatarView = (ImageView) findViewById(R.id.myInfoAvatar);
		idTxt = (TextView) findViewById(R.id.myInfoId);
		nameTxt = (TextView) findViewById(R.id.myInfoName);
		sexTxt = (TextView) findViewById(R.id.myInfoSex);
		ageTxt = (TextView) findViewById(R.id.myInfoAge);
		areaTxt = (TextView) findViewById(R.id.myInfoArea);
		pmsgTxt = (TextView) findViewById(R.id.myInfoPmsg);
		phoneTxt = (TextView) findViewById(R.id.myInfoPhone);

		// The disease picker is for members only.
		if (CommonUtils.getSelfInfo().userRole != User.ROLE_USER) {
			findViewById(R.id.myInfoDiseaseArea).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The editors write into the cached self user, so it is shown again on every return.
		showData();
	}

	private void showData() {
		User user = CommonUtils.getSelfInfo();
		if (!TextUtils.isEmpty(user.avatar)) {
			DisplayImage(avatarView, user.avatar);
		}
		idTxt.setText(String.valueOf(user.userId));
		nameTxt.setText(user.realName);
		if (user.sex == User.SEX_MALE) {
			sexTxt.setText("男");
		} else if (user.sex == User.SEX_FEMALE) {
			sexTxt.setText("女");
		} else {
			sexTxt.setText("");
		}
		ageTxt.setText(getAge(user.birthday));
		areaTxt.setText(DataContainer.getAreaName(user.provinceCode, user.cityCode, user.areaCode));
		pmsgTxt.setText(user.intro);
		if (isPhoneBound(user)) {
			phoneTxt.setText(user.mobile);
		} else {
			phoneTxt.setText("未绑定");
		}
	}

	/**
	 * After an unbind the stored mobile is "@" plus the user id, so such a value means no phone.
	 */
	private boolean isPhoneBound(User user) {
		return !TextUtils.isEmpty(user.mobile) && !user.mobile.startsWith("@");
	}

	private String getAge(String birthday) {
		if (TextUtils.isEmpty(birthday) || "1910-01-01".equals(birthday) || !birthday.contains("-")) {
			return "";
		}
		int year = StringParser.toInt(birthday.split("-")[0]);
		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - year);
	}

	public void changeAvatar(View v) {
		getImage(v);
	}

	public void showAvatar(View v) {
		User user = CommonUtils.getSelfInfo();
		if (TextUtils.isEmpty(user.avatar)) {
			toast("暂无头像");
			return;
		}
		Intent intent = new Intent(this, BigImageActivity.class);
		intent.putExtra("url", user.avatar);
		startActivity(intent);
	}

	public void editName(View v) {
		startActivity(new Intent(this, UpdateUserNameActivity.class));
	}

	public void editSex(View v) {
		final String[] items = { "男", "女" };
		new AlertDialog.Builder(this).setTitle("性别").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				User user = CommonUtils.getSelfInfo();
				user.sex = which == 0 ? User.SEX_MALE : User.SEX_FEMALE;
				showPd("正在保存");
				sendHttpTask(new UpdateUserInfoTask(user));
			}
		}).show();
	}

	public void editAge(View v) {
		startActivity(new Intent(this, UpdateAgeActivity.class));
	}

	public void editArea(View v) {
		startActivity(new Intent(this, SelectAreaActivity.class));
	}

	public void editPmsg(View v) {
		startActivity(new Intent(this, UpdatePmsgActivity.class));
	}

	public void editPhone(View v) {
		User user = CommonUtils.getSelfInfo();
		Intent intent;
		if (isPhoneBound(user)) {
			intent = new Intent(this, PhoneBindAlreadyActivity.class);
			intent.putExtra("PhoneNum", user.mobile);
		} else {
			// FLAG "1" makes AddPhoneNum2Activity come back here after binding.
			intent = new Intent(this, AddPhoneNum1Activity.class);
			intent.putExtra("FLAG", "1");
			intent.putExtra("com.nu.extra.from.page", "MyInfoActivity");
		}
		startActivity(intent);
	}

	public void showQrCode(View v) {
		startActivity(new Intent(this, MyTwoDimenCodeActivity.class));
	}

	public void editDisease(View v) {
		startActivity(new Intent(this, SetUserDiseaseActivity.class));
	}

	@Override
	protected void handleCaptureResult(int resultCode, Intent data) {
		super.handleCaptureResult(resultCode, data);
		if (resultCode == RESULT_OK) {
			toCropImage();
		}
	}

	@Override
	protected void handleGalleryResult(int resultCode, Intent data) {
		super.handleGalleryResult(resultCode, data);
		if (resultCode == RESULT_OK) {
			toCropImage();
		}
	}

	private void toCropImage() {
		Intent intent = new Intent(this, CropImageActivity.class);
		intent.putExtra("filePath", mCurrentPhotoPath);
		startActivityForResult(intent, 103);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 103 && resultCode == RESULT_OK) {
			User user = CommonUtils.getSelfInfo();
			user.avatar = data.getStringExtra("thUrl");
			showPd("正在保存");
			sendHttpTask(new UpdateUserInfoTask(user));
		}
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof UpdateUserInfoTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				showData();
			} else {
				toast(task.getErrorMsg());
			}
		}
	}
}
