/*
 * Creates a group, or edits one passed in the intent, from a name, an introduction and an optional
 * avatar. Text watchers on both fields call validation, which keeps the submit button enabled only
 * while the name is non-empty. The avatar flows from the camera or gallery result into
 * CropImageActivity, and the cropped image's url is stored on the group and displayed. Submitting
 * copies the fields into the group and sends a CreateGroupTask; update closes the screen on
 * success or shows the error.
 */
package com.melnetor.swm.contact.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.ChooseImageActivity;
import com.melnetor.swm.activity.CropImageActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.CreateGroupTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.model.Group;

public class CreateGroupActivity extends ChooseImageActivity implements OnClickListener{

	private EditText groupName;
	private EditText groupDesc;
	private ImageView groupAvatar;
	/**
	 * One watcher instance is shared by both text fields, so a change to either one reruns
	 * validation.
	 */
	private OnTextChange onTextChange = new OnTextChange();

	private Group group;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_group);
		setHeaderTitle("创建群组");

		groupName = (EditText)findViewById(R.id.groupName);
		groupDesc = (EditText)findViewById(R.id.groupDesc);
		groupName.addTextChangedListener(onTextChange);
		groupDesc.addTextChangedListener(onTextChange);
		groupAvatar = (ImageView)findViewById(R.id.groupAvatar);
		groupAvatar.setOnClickListener(this);

		group = (Group)getIntent().getSerializableExtra("com.nu.extra.group");
		if (group != null) {
			groupName.setText(group.groupName);
			groupDesc.setText(group.groupIntro);
		}else {
			// Without an incoming group a fresh one is made here, so group is never null after
			// onCreate and the submit and crop handlers can write to it directly.
			group = new Group();
			group.createUserId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		}
		setRightBtnTxt("提交");
		// Sets the initial button state: disabled for a new group, enabled when an existing group
		// supplies a non-empty name.
		validation();// set color
	}

	@Override
	public void leftBtnClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.leftBtnClick(v);
	}

	@Override
	public void rightTxtBtnClick(View v) {
		showPd("正在创建群组");
		group.groupName = groupName.getText().toString();
		group.groupIntro = groupDesc.getText().toString();
		sendHttpTask(new CreateGroupTask(group));
	}

	private boolean validation(){
		// The button is disabled first and re-enabled only after the name check passes; the
		// introduction may stay empty.
		enableRightTxtBtn(false);
		if (TextUtils.isEmpty(groupName.getText())){
			return false;
		}
		enableRightTxtBtn(true);
		return true;
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		cancelPd();
		if (task instanceof CreateGroupTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK)
				finish();
			else {
				toast(task.getErrorMsg());
			}
		}
	}

	@Override
	protected void handleCaptureResult(int resultCode, Intent data) {
		super.handleCaptureResult(resultCode, data);
		if(resultCode == Activity.RESULT_OK) {
			toCropImage();
		}
	}

	@Override
	protected void handleGalleryResult(int resultCode, Intent data) {
		super.handleGalleryResult(resultCode, data);
		if(resultCode == Activity.RESULT_OK) {
			toCropImage();
		}
	}
	private void toCropImage(){
		Intent intent = new Intent(this,CropImageActivity.class);
		// The path handed to the cropper is the inherited mCurrentPhotoPath, read after the
		// superclass has handled the capture or gallery result.
		intent.putExtra("filePath",mCurrentPhotoPath);
		startActivityForResult(intent, 103);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 103, set in toCropImage, is handled here; a cancelled crop leaves the
		// previous avatar and group.groupAvatar unchanged.
		if(requestCode == 103 ){
			if (resultCode == Activity.RESULT_OK){
				String url = data.getStringExtra("url");
				group.groupAvatar = url;
				DisplayImage(groupAvatar, url);
			}
		}
	}

	@Override
	public void onClick(View v) {
		getImage(v);
	}

	private class OnTextChange implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			validation();
		}
	}
}
