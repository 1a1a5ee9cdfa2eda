/*
 * Routes the text of a scanned code, read from the "result" extra, to the matching screen. A
 * Base64 JSON payload with the user card keys opens that user's profile. One with the group card
 * keys opens the group's info, and text containing "intro?code" opens a web view. In those three
 * cases this screen finishes; anything else is shown here as HTML.
 */
package com.melnetor.swm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.contact.activity.GroupInfoActivity;
import com.melnetor.swm.contact.activity.UserInfoActivity;
import com.melnetor.swm.model.Group;
import com.melnetor.swm.model.User;

import org.json.JSONObject;

public class ScanResultActivity extends BaseActivity {

	private String result;
	private TextView resultTxtView;
	private User user;
	private Group group;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_result);
		setHeaderTitle("扫描结果");
		
		result = getIntent().getStringExtra("result");
		// The user check runs first, so a payload that has both key sets is treated as a user
		// card.
		if(isUserCvf()){//二维码是个人名片
			Intent mIntent = new Intent(this,UserInfoActivity.class);
			mIntent.putExtra("com.nu.extra.user", user);
			startActivity(mIntent);
			finish();
		}else if(isGroupCvf()){//二维码是群名片
			Intent mIntent = new Intent(this,GroupInfoActivity.class);
			mIntent.putExtra("com.nu.extra.group", group);
			startActivity(mIntent);
			finish();
		}else if(result.contains("intro?code")){//是一个网页链接
			Intent mIntent = new Intent(this,WebViewActivity.class);
			// The URL passes through CommonUtils.getAddedUrl before it is handed to the web view.
			mIntent.putExtra("com.nu.extra.url",CommonUtils.getAddedUrl(result));
			startActivity(mIntent);
			finish();
		}else{//直接显示结果
			resultTxtView = (TextView) findViewById(R.id.resultTxt);
			resultTxtView.setText(Html.fromHtml(result));
		}
	}
	
	/**
	 * Decodes result from Base64, reads it as UTF-8 JSON and fills user only when all six keys are
	 * present; any decoding or parsing exception is printed and yields false.
	 */
	private boolean isUserCvf(){
		try {
			JSONObject mJsonObject = new JSONObject(new String(Base64.decode(result, Base64.DEFAULT),"utf-8"));
			user = new User();
			if(!mJsonObject.has("uid") || !mJsonObject.has("realname")||  !mJsonObject.has("photo")
					|| !mJsonObject.has("sex")||  !mJsonObject.has("pmsg") 
					|| !mJsonObject.has("role_id"))
				return false;
			user.parseCvf(mJsonObject);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Same approach for group cards, requiring the four group keys; when the check fails, group is
	 * left as an empty Group or unchanged.
	 */
	private boolean isGroupCvf(){
		try {
			JSONObject mJsonObject = new JSONObject(new String(Base64.decode(result, Base64.DEFAULT),"utf-8"));
			group = new Group();
			if(!mJsonObject.has("id") || !mJsonObject.has("group_name")||  !mJsonObject.has("photo")
					|| !mJsonObject.has("group_description"))
				return false;
			group.parseCvf(mJsonObject);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
