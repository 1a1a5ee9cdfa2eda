/*
 * Second step of doctor registration, collecting the profile. Hospital name and department come
 * from intent extras, or from the preferences saved in step one when an extra is empty. A photo
 * taken with the camera or picked from the gallery through ChooseImageActivity is cropped by
 * CropImageActivity, and the returned URL becomes the avatar. doFinish requires a name and a
 * department, then sends SWMUpdateInfoTask with the optional photo and speciality; an OK reply
 * opens MainTabActivity and closes this screen.
 */
package com.melnetor.swm.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.activity.ChooseImageActivity;
import com.melnetor.swm.activity.CropImageActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SWMUpdateInfoTask;

public class RegistDocStep2Activity extends ChooseImageActivity {

    private ImageView mAvatar;
    private EditText mRealName;
    private TextView mHospitalName;
    private TextView mDepartmentName;
    private EditText mIntro;
    private String hospitalName;
    private String hospitalDept;

    private SWMUpdateInfoTask swmUpdateInfoTask;
    /**
     * Set only by a successful crop result; it stays null if no photo was chosen.
     */
    private String avatarUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_step_2);

        setHeaderTitle("医生注册");
        mAvatar = (ImageView) findViewById(R.id.avator);
        mRealName = (EditText) findViewById(R.id.name);
        mHospitalName = (TextView) findViewById(R.id.hospitalName);
        mDepartmentName = (TextView) findViewById(R.id.dptName);
        mIntro = (EditText) findViewById(R.id.intro);

        Intent intent = getIntent();
        hospitalName = intent.getStringExtra("hospitalname");
        hospitalDept = intent.getStringExtra("hospitaldept");

        // TextUtils.isEmpty covers both null and "", so a missing extra falls back to preferences.
        if(!TextUtils.isEmpty(hospitalName)){
            mHospitalName.setText(hospitalName);
        }else{
            mHospitalName.setText(PreferenceHelper.getString("hospital.name"));
        }

        if(!TextUtils.isEmpty(hospitalDept)){
            mDepartmentName.setText(hospitalDept);
        }else{
            mDepartmentName.setText(PreferenceHelper.getString("hospital.dept"));
        }
    }

    public void doFinish(View view) {
        if (TextUtils.isEmpty(mRealName.getText().toString())) {
            toastL("请输入姓名");
            return;
        }

        // The department view is filled only from the extra or preferences, so this fails when
        // both are empty.
        if ( TextUtils.isEmpty(mDepartmentName.getText().toString())) {
            toastL("请选择部门名");
            return;
        }

        swmUpdateInfoTask = new SWMUpdateInfoTask();

        // The photo and speciality are set only when present; name and department are always sent.
        if(!TextUtils.isEmpty(avatarUrl)){
            swmUpdateInfoTask.setPhoto(avatarUrl);
        }
        swmUpdateInfoTask.setRealName(mRealName.getText().toString());
        swmUpdateInfoTask.setDepartment(mDepartmentName.getText().toString());

        if(!TextUtils.isEmpty(mIntro.getText().toString())){
            swmUpdateInfoTask.setSpeciality(mIntro.getText().toString());
        }
        sendHttpTask(swmUpdateInfoTask);
    }

    @Override
    protected void handleCaptureResult(int resultCode, Intent data) {
        super.handleCaptureResult(resultCode, data);
        // Cropping starts only on RESULT_OK, using mCurrentPhotoPath from the parent class.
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
        // Request code 103 must match the check in onActivityResult.
        intent.putExtra("filePath", mCurrentPhotoPath);
        // 103: 裁剪头像的请求码
        startActivityForResult(intent, 103);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 103 && resultCode == RESULT_OK) {
            // The cropped image's URL comes back in the "thUrl" extra and is shown in the avatar
            // view.
            avatarUrl = data.getStringExtra("thUrl");
            DisplayImage(mAvatar, avatarUrl);
        }
    }

    @Override
    public void update(HttpTask httpTask) {
        super.update(httpTask);
        if(httpTask instanceof SWMUpdateInfoTask){
            // A failed update stays on this screen; only the base update sees it.
            if(httpTask.getResultCode()== HttpTask.ResultCode.OK){
                startActivity(new Intent(this, MainTabActivity.class));
                finish();
            }
        }
    }
}
