/*
 * Collects a user's profile (avatar, real name, birthday, sex, height, weight and an optional
 * promo code) and submits it as an UpdateUserInfo1Task. Text watchers, dialogs and the crop result
 * all write into the static registInfo, and the submit path reads from it. onCreate prefills
 * registInfo and the form from the passed User or from CommonUtils.getSelfInfo(), depending on the
 * "RegistSign" extra. The right header button validates the form, then either sends the update
 * directly or first sends a CheckPromoCodeTask, whose result in update() decides whether the same
 * update is built and sent. A successful update opens MainTabActivity and finishes this screen.
 */
package com.melnetor.swm.account.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.activity.ChooseImageActivity;
import com.melnetor.swm.activity.CropImageActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.http.CheckPromoCodeTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.UpdateUserInfo1Task;
import com.melnetor.swm.model.User;
import com.melnetor.swm.utils.ConfirmDialog;

/**
 * Relies on ChooseImageActivity for the capture and gallery result hooks and for
 * mCurrentPhotoPath, which the crop step reads.
 */
public class SetUserDataActivity extends ChooseImageActivity{
	private ImageView mAvatar;
	private EditText mRealName;
	private TextView mBirthday,mSex;
	private EditText mHeight,mWeight,mPromoCode;
	private LinearLayout phoneLayout;

	/**
	 * The dialog lists these in index order, and the sex code is index plus one, so index 0 gives
	 * "1" and index 1 gives "2".
	 */
	private String[] sexs = { "男", "女" };
	/**
	 * Thumbnail URL of the last successful crop; it is copied into registInfo.avatarUrl, which is
	 * what submission actually reads.
	 */
	private String avatarUrl;

	private TextView phoneNumber;
	/**
	 * Selects the prefill branch in onCreate: "Email"/"AddPhone", "Platform", "MainTab", or
	 * anything else, which hides the phone row.
	 */
	private String registSign;

	/**
	 * Static, so its values are tied to the process rather than this instance; onCreate never
	 * resets it, so fields set on an earlier visit remain unless overwritten.
	 */
	public static RegistInfo registInfo = new RegistInfo();

	/**
	 * Plain string holder; on this screen sex holds "1" or "2", and birthday holds a yyyy-MM-dd
	 * string.
	 */
	public static class RegistInfo{
		public String account;
		public String pwd;
		public String vCode;

		public String avatarUrl;
		public String realName;
		public String birthday;
		public String sex;
		public String height;
		public String weight;

	}

	/**
	 * Message 0 re-enables the birthday field; showBirthdayDialog posts it right after showing the
	 * picker, so the field stays disabled only until the main looper handles that message.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				mBirthday.setEnabled(true);
			}
		}
	};
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_set_user_data);
		showLeftBtn();
		hideLeftBtn();
		setHeaderTitle("填写个人资料");
		setRightBtnTxt("完成");

		phoneNumber = (TextView)findViewById(R.id.phoneNum);
		phoneLayout = (LinearLayout)findViewById(R.id.phoneLayout);
		mRealName = (EditText) findViewById(R.id.realName);
		mAvatar = (ImageView) findViewById(R.id.avatar);
		mBirthday = (TextView) findViewById(R.id.birthday);
		mSex = (TextView) findViewById(R.id.sex);
		mHeight = (EditText) findViewById(R.id.height);
		mWeight = (EditText) findViewById(R.id.weight);
		mPromoCode= (EditText) findViewById(R.id.promocode);

		mRealName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// afterTextChanged also fires for setText calls made during prefill and restore,
				// so registInfo follows programmatic changes as well as typing.
				registInfo.realName = s.toString();
			}
		});


		mBirthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled before the picker opens so that further taps are ignored until the
				// handler's message 0 re-enables it.
				mBirthday.setEnabled(false);
				showBirthdayDialog();
			}
		});

		mSex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(SetUserDataActivity.this);
				dialog.setItems(sexs, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is 0-based; adding one yields "1" for the first item and "2" for
						// the second, and these are the codes that the submit switch maps to
						// setSex.
						registInfo.sex = String.valueOf(which+1);
						mSex.setText(sexs[which]);
					}
				});
				dialog.show();
			}
		});

		mHeight.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Height and weight are kept as raw text; the submit check only requires them to
				// be non-empty.
				registInfo.height = s.toString();
			}
		});

		mWeight.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				registInfo.weight = s.toString();
			}
		});

		String PhoneNum = getIntent().getStringExtra("PhoneNum");
		//判断是否为手机注册
		if (PhoneNum != null && !PhoneNum.contains("@")){
			phoneNumber.setText(PhoneNum +"（已绑定）");
			phoneNumber.setClickable(false);
		}


		registSign = getIntent().getStringExtra("RegistSign");

		if (registSign.equals("Email") || registSign.equals("AddPhone")){
			// The Email and AddPhone flows only show the phone row and prefill nothing.
			phoneLayout.setVisibility(View.VISIBLE);
		}else if (registSign.equals("Platform")){
			phoneLayout.setVisibility(View.VISIBLE);
			// The Platform flow prefills from the User passed in the "user" extra.
			User mUser = (User)getIntent().getSerializableExtra("user");

			if (mUser.realName != null){
				registInfo.realName = mUser.realName;
				mRealName.setText(mUser.realName);
			}

			// A birthday equal to "1910-01-01" is not shown, so the field stays empty and must be
			// picked before submitting.
			if (mUser.birthday != null && !mUser.birthday.equals("1910-01-01")){
				registInfo.birthday = mUser.birthday;
				mBirthday.setText(mUser.birthday);
			}

			// Case 2 has no break and runs on into default; both branches set the same values, so
			// the result is unchanged.
			switch (mUser.sex) {
				case 1:
					mSex.setText("男");
					registInfo.sex = "1";
					break;
				case 2:
					mSex.setText("女");
					registInfo.sex = "2";
				default:
					mSex.setText("女");
					registInfo.sex = "2";
					break;
			}

			// Here height and weight come from LoginActivity's static fields, not from the User; a
			// value of zero leaves the field empty, and setText fills registInfo through the
			// watchers.
			if (LoginActivity.height != 0){
				mHeight.setText(LoginActivity.height+"");
			}

			if (LoginActivity.weight != 0.0){
				mWeight.setText(LoginActivity.weight+"");
			}

			//判断手机号是否为第三方平台注册的手机号

			if (mUser.mobile != null && !mUser.mobile.contains("@")){
				phoneNumber.setText(mUser.mobile +"（已绑定）");
				phoneNumber.setClickable(false);
			}else if (mUser.mobile != null && mUser.mobile.contains("@")){
				// An "@" in mobile means no phone number is shown; the label is cleared, and
				// tapping it opens AddPhoneNum1Activity with FLAG "2".
				phoneNumber.setText("");
				phoneNumber.setClickable(true);
				phoneNumber.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getBaseContext(), AddPhoneNum1Activity.class);
						intent.putExtra("FLAG", "2");
						startActivity(intent);
					}
				});
			}

		}else if (registSign.equals("MainTab")){
			// Same prefill as the Platform branch, but the source is the current user from
			// CommonUtils.getSelfInfo(), including height and weight.
			User muse = CommonUtils.getSelfInfo();
			phoneLayout.setVisibility(View.VISIBLE);

			if (muse.realName != null){
				registInfo.realName = muse.realName;
				mRealName.setText(muse.realName);
			}

			if (muse.birthday != null && !muse.birthday.equals("1910-01-01")){
				registInfo.birthday = muse.birthday;
				mBirthday.setText(muse.birthday);
			}

			switch (muse.sex) {
				case 1:
					mSex.setText("男");
					registInfo.sex = "1";
					break;
				case 2:
					mSex.setText("女");
					registInfo.sex = "2";
				default:
					mSex.setText("女");
					registInfo.sex = "2";
					break;
			}

			if (muse.height != 0){
				mHeight.setText(muse.height+"");
			}

			if (muse.weight != 0.0){
				mWeight.setText(muse.weight+"");
			}
			//判断手机号是否为第三方平台注册的手机号

			if (muse.mobile != null && !muse.mobile.contains("@")){
				phoneNumber.setText(muse.mobile +"（已绑定）");
				phoneNumber.setClickable(false);
			}else if (muse.mobile != null && muse.mobile.contains("@")){
				phoneNumber.setText("");
				phoneNumber.setClickable(true);
				phoneNumber.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getBaseContext(), AddPhoneNum1Activity.class);
						intent.putExtra("FLAG", "2");
						startActivity(intent);
					}
				});
			}
		}else{
			// Any other RegistSign hides the phone row and prefills nothing.
			phoneLayout.setVisibility(View.GONE);
		}



	}

	@Override
	public void update(HttpTask task) {
		// cancelPd runs for every task result, so the progress dialog from rightTxtBtnClick closes
		// even when a request fails; results that are not OK get no further handling here.
		super.update(task);
		cancelPd();
		if(task instanceof CheckPromoCodeTask && task.getResultCode() == HttpTask.ResultCode.OK){
			// When the code does not exist, a toast is shown and nothing is sent.
			if (((CheckPromoCodeTask)task).isExist){
				UpdateUserInfo1Task mUpdateUserInfo1Task = new UpdateUserInfo1Task();
				mUpdateUserInfo1Task.setRealname(registInfo.realName);
				mUpdateUserInfo1Task.setBirthday(registInfo.birthday);
				if (registInfo.avatarUrl != null && !registInfo.avatarUrl.equals("")){
					mUpdateUserInfo1Task.setPhoto(registInfo.avatarUrl);
				}
				// "1" and "2" pass through unchanged; "3" and any other string send 3.
				switch (registInfo.sex){
					case "1":
						mUpdateUserInfo1Task.setSex(1);
						break;
					case "2":
						mUpdateUserInfo1Task.setSex(2);
						break;
					case "3":
						mUpdateUserInfo1Task.setSex(3);
						break;
					default:
						mUpdateUserInfo1Task.setSex(3);
						break;
				}
				// The promo code is attached only on this path; the direct path in
				// rightTxtBtnClick sends no code.
				mUpdateUserInfo1Task.setPromoCode(mPromoCode.getText().toString());
				mUpdateUserInfo1Task.setWeight(registInfo.weight);
				mUpdateUserInfo1Task.setHeight(registInfo.height);

				sendHttpTask(mUpdateUserInfo1Task);
			}else{
				toastL("公益码不存在");
			}
		} else if (task instanceof UpdateUserInfo1Task && task.getResultCode() == HttpTask.ResultCode.OK) {
			// finish() removes this screen, so pressing back from the main tabs does not return
			// here.
			startActivity(new Intent(this, MainTabActivity.class));
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The values are saved from registInfo, not from the views, so sex is stored as its code
		// "1" or "2".
		outState.putString("avatar", registInfo.avatarUrl);
		outState.putString("realname", registInfo.realName);
		outState.putString("birthday", registInfo.birthday);
		outState.putString("sex", registInfo.sex);
		outState.putString("height", registInfo.height);
		outState.putString("weight", registInfo.weight);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		String avatar = savedInstanceState.getString("avatar");
		if(avatar != null){
			DisplayImage(mAvatar, avatar);
		}
		
		String realname = savedInstanceState.getString("realname");
		if(realname != null){
			// setText on the EditTexts triggers their watchers, so registInfo is rewritten with
			// the restored values.
			mRealName.setText(realname);
		}
		
		String birthday = savedInstanceState.getString("birthday");
		if(birthday != null){
			mBirthday.setText(birthday);
		}
		
		String sex = savedInstanceState.getString("sex");
		if(sex != null){
			mSex.setText(sex);
		}
		
		String height = savedInstanceState.getString("height");
		if(height != null){
			mHeight.setText(height);
		}
		
		String weight = savedInstanceState.getString("weight");
		if(weight != null){
			mWeight.setText(weight);
		}
		
		super.onRestoreInstanceState(savedInstanceState);
		
	}

	@Override
	public void rightTxtBtnClick(View v) {
		// Name, birthday and sex are checked on the views, while height and weight are checked on
		// registInfo, which the watchers keep equal to the field text.
		if(!TextUtils.isEmpty(mRealName.getText()) &&
		   !TextUtils.isEmpty(mBirthday.getText()) &&
		   !TextUtils.isEmpty(mSex.getText()) && 
		   !TextUtils.isEmpty(registInfo.height)&&
		   !TextUtils.isEmpty(registInfo.weight)){


			showPd("正在设置参数");

			// With a code entered, submission waits for the CheckPromoCodeTask result in update();
			// with no code, the update is sent at once.
			if(!TextUtils.isEmpty(mPromoCode.getText().toString())){
				sendHttpTask(new CheckPromoCodeTask(mPromoCode.getText().toString()));
			}else{
				UpdateUserInfo1Task mUpdateUserInfo1Task = new UpdateUserInfo1Task();
				mUpdateUserInfo1Task.setRealname(registInfo.realName);
				mUpdateUserInfo1Task.setBirthday(registInfo.birthday);
				if (registInfo.avatarUrl != null && !registInfo.avatarUrl.equals("")){
					mUpdateUserInfo1Task.setPhoto(registInfo.avatarUrl);
				}
				switch (registInfo.sex){
					case "1":
						mUpdateUserInfo1Task.setSex(1);
						break;
					case "2":
						mUpdateUserInfo1Task.setSex(2);
						break;
					case "3":
						mUpdateUserInfo1Task.setSex(3);
						break;
					default:
						mUpdateUserInfo1Task.setSex(3);
						break;
				}
				mUpdateUserInfo1Task.setWeight(registInfo.weight);
				mUpdateUserInfo1Task.setHeight(registInfo.height);

				sendHttpTask(mUpdateUserInfo1Task);
			}
		}else{
			// If any required field is empty, only a dismiss-only dialog is shown and no request
			// is sent.
			confirmDialog = new ConfirmDialog(this, new ConfirmDialog.DialogListener() {
				@Override
				public void ok() {
					confirmDialog.dismiss();
				}

				@Override
				public void cancle() {

				}
			});
			confirmDialog.setTitle("提示");
			confirmDialog.setMessage("还有必填选项未填写！");
			confirmDialog.setConfirm("知道了");
			confirmDialog.setCanceledOnTouchOutside(false);
			confirmDialog.show();
		}
	}
	
	
	/**
	 * Opens a date picker starting at 1987-01-01 (month index 0 is January) and writes the chosen
	 * date as yyyy-MM-dd.
	 */
	private void showBirthdayDialog() {
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				String strYear = String.valueOf(year);
				// monthOfYear is 0-based, so monthOfYear < 9 covers displayed months 1 to 9; for
				// example, monthOfYear 2 and day 5 give "03" and "05", which produces 1987-03-05.
				String strMonth = String.valueOf(monthOfYear + 1);
				String strDate = String.valueOf(dayOfMonth);
				if (monthOfYear < 9) {
					strMonth = "0" + strMonth;
				}
				if (dayOfMonth < 10) {
					strDate = "0" + strDate;
				}
				mBirthday.setText(strYear + "-" + strMonth + "-" + strDate);
				// Reads the string back from the view, so registInfo.birthday matches what the
				// field shows.
				registInfo.birthday = mBirthday.getText().toString();
			}
		};
		DatePickerDialog dialog = new DatePickerDialog(this, listener, 1987, 0, 1);
		dialog.show();
		// Posted after show(), so the birthday field is re-enabled while the picker is still open.
		handler.obtainMessage(0).sendToTarget();
	}


	@Override
	protected void handleCaptureResult(int resultCode, Intent data) {
		// Camera and gallery results both go to cropping only on RESULT_OK; the crop source is
		// mCurrentPhotoPath, which the parent class sets.
		super.handleCaptureResult(resultCode, data);
		if(resultCode == RESULT_OK){
			toCropImage();
		}
	}

	@Override
	protected void handleGalleryResult(int resultCode, Intent data) {
		super.handleGalleryResult(resultCode, data);
		if(resultCode == RESULT_OK){
			toCropImage();
		}
	}

	private void toCropImage() {
		Intent intent = new Intent(this, CropImageActivity.class);
		intent.putExtra("filePath", mCurrentPhotoPath);
		// The request code 103 is what onActivityResult matches to accept the crop result.
		startActivityForResult(intent, 103);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 103  && resultCode == RESULT_OK){
			// The crop result's "thUrl" becomes the avatar shown here and the photo sent with the
			// update.
			avatarUrl = data.getStringExtra("thUrl");
			registInfo.avatarUrl = avatarUrl;
			DisplayImage(mAvatar, avatarUrl);
		}
	}

	//收起键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN, the keyboard is hidden when the touch falls outside the focused
		// EditText, and dispatch then proceeds normally; other actions go to the window first and
		// then fall back to onTouchEvent.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			View v = getCurrentFocus();
			if(isShouldHideInput(v, ev)){
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm != null){
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if(getWindow().superDispatchTouchEvent(ev)){
			return true;
		}
		return onTouchEvent(ev);
	}


	/**
	 * Returns true only when v is an EditText and the touch lies outside its window bounds; edges
	 * count as outside, so for a field at left 10 and width 100, x 50 gives false while x 110
	 * gives true.
	 */
	public  boolean isShouldHideInput(View v, MotionEvent event){
		if(v != null && (v instanceof EditText)){
			int[] l = {0, 0};
			v.getLocationInWindow(l);
			int left = l[0],
					top = l[1],
					bottom = top + v.getHeight(),
					right =left +v.getWidth();
			if(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom){
				return false;
			}else{
				return true;
			}
		}
		return false;
	}
}
