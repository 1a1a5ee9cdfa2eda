/*
 * Acts as the hub for adding contacts. It shows the user's own account from stored preferences and
 * sends taps on to screens for the personal QR code, user search, the dietician list and code
 * scanning. Scanning needs the camera permission, so scan either opens the scanner directly or
 * asks for the permission first, and onRequestPermissionsResult opens the scanner once that
 * request is granted.
 */
package com.melnetor.swm.contact.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.mine.activity.MyTwoDimenCodeActivity;
import com.melnetor.swm.model.User;
import com.zxing.activity.TwoDimenScanActivity;

public class AddFriendActivity extends BaseActivity {

	private TextView accountTxtView;
	private View addDieticianArea;

	private User user = CommonUtils.getSelfInfo();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		setHeaderTitle(R.string.label_add_friend);

		accountTxtView = (TextView)findViewById(R.id.accountNum);
		accountTxtView.setText("我的账号:"+PreferenceHelper.getString("account"));
		addDieticianArea = findViewById(R.id.addDieticianArea);
	  }

	public void twoDimenClick(View v){
		startActivity(new Intent(this, MyTwoDimenCodeActivity.class));
	}
	public void searchClick(View v){
		startActivity(new Intent(this,FindUserActivity.class));
	}

	public void scan(View v){
		// Request code 5 ties this permission request to the matching branch in
		// onRequestPermissionsResult, so the two values must stay equal or the granted result
		// falls through to the superclass.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 5);
		} else {
			startActivity(new Intent(this,TwoDimenScanActivity.class));
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 5 ) {
			// An empty grantResults array, which Android can deliver when the request is
			// interrupted, counts as a denial and shows the failure toast.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// Permission Granted
				startActivity(new Intent(getBaseContext(),TwoDimenScanActivity.class));
			} else {// Permission Denied
				toast("申请权限失败");
			}
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void nearby(View v){

	}

	public void addDietician(View v){

		startActivity(new Intent(this,DieticianActivity.class));
	}
}
