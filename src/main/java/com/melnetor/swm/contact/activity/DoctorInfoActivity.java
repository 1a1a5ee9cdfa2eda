/*
 * Shows the profile of a user passed in the intent and offers actions on that user. onCreate takes
 * the User extra, reads its friend status and the stored follow list from local tables, and sends
 * GetUserInfoTask and GetFriendPhotoTask. update sends each finished task to its handler. The
 * profile reply replaces user and goes through refreshData, which fills the views and sets the
 * follow and message button labels. The fields user, isFriend and isFollow are shared: they decide
 * what onClick does. The remaining handlers open other screens with the user's id.
 */
package com.melnetor.swm.contact.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.DataContainer;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.FriendcircleFollowUserDAOImpl;
import com.melnetor.swm.discovery.activity.PersonalFriendCircleActivity;
import com.melnetor.swm.guide.activity.UserDataInputWebViewActivity;
import com.melnetor.swm.http.AddFriendTask;
import com.melnetor.swm.http.DelFriendTask;
import com.melnetor.swm.http.FriendCircleFollowTask;
import com.melnetor.swm.http.GetFriendCircleFollowUserTask;
import com.melnetor.swm.http.GetFriendPhotoTask;
import com.melnetor.swm.http.GetUserInfoTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.message.activity.BigImageActivity;
import com.melnetor.swm.message.activity.ChatActivity;
import com.melnetor.swm.mine.activity.DoctorVisitorTimeDetailActivity;
import com.melnetor.swm.mine.activity.RemindActivity;
import com.melnetor.swm.mine.customer.CustomerDetailActivity;
import com.melnetor.swm.model.Customer;
import com.melnetor.swm.model.User;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorInfoActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Starts as the intent extra. GetUserInfoTask's user replaces it on success. Most click
	 * handlers dereference it.
	 */
	private User user;
	private User defaultUser;
	private TextView userName;
	private TextView label;
	private TextView roleID;
	private ImageView avatar;
	/**
	 * guanzhu is the follow button, and its label is the state onClick checks before it sends a
	 * follow request.
	 */
	private TextView guanzhu,checkDoctorTime;
	private TextView title;
	private TextView area;
	private TextView intro;
	private TextView hospitalName;
	private TextView departmentName;
	private ImageView roleSign;

	private Button  btnSendMsg, btnDelFromGroup;
	
	private LinearLayout friendSignLayout;
	private LinearLayout remindLayout;
	private LinearLayout addRemindLayout;
	private LinearLayout addUserDataLayout;
	
	/**
	 * Read once in onCreate from the local follow table. refreshData scans it to set isFollow.
	 */
	private ArrayList<GetFriendCircleFollowUserTask.FriendCircleFollowUser>userArrayList;
	private FriendcircleFollowUserDAOImpl followUserDAO=DAOFactory.getInstance().getFriendCircleFollowUserDao();
	
	/**是否已经是好友**/
	boolean isFriend=false;
	/**是否已经关注**/
	boolean isFollow=false;
	
	private TextView prmoCode;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	
	private TextView noPhotoNotice;
	
	/**
	 * Kept so update can recognise the reply to this request by task id.
	 */
	private AddFriendTask addFriendTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_doctor_info);
		setHeaderTitle("详细资料");
		userName=(TextView) findViewById(R.id.name);
		label=(TextView) findViewById(R.id.label);
		title=(TextView) findViewById(R.id.title);
		area=(TextView) findViewById(R.id.area);
		intro=(TextView) findViewById(R.id.intro);
		roleID=(TextView) findViewById(R.id.roleID);
		avatar=(ImageView) findViewById(R.id.avatar);
		guanzhu=(TextView) findViewById(R.id.like);
		guanzhu.setOnClickListener(this);
		checkDoctorTime=(TextView) findViewById(R.id.outCheck);
		checkDoctorTime.setOnClickListener(this);
		hospitalName=(TextView) findViewById(R.id.hospitalName);
		departmentName=(TextView) findViewById(R.id.deptName);
		roleSign=(ImageView) findViewById(R.id.roleSign);
		
		prmoCode=(TextView) findViewById(R.id.prmoCode);
		
		img1=(ImageView) findViewById(R.id.user_info_img1);
		img2=(ImageView) findViewById(R.id.user_info_img2);
		img3=(ImageView) findViewById(R.id.user_info_img3);
		img4=(ImageView) findViewById(R.id.user_info_img4);
		
		friendSignLayout=(LinearLayout) findViewById(R.id.user_info_messageLayout);
		remindLayout=(LinearLayout) findViewById(R.id.user_info_remindLayout);
		addRemindLayout=(LinearLayout) findViewById(R.id.user_info_add_remind);
		addUserDataLayout=(LinearLayout) findViewById(R.id.user_info_add_user_data);
		
		noPhotoNotice=(TextView) findViewById(R.id.user_info_notice);
		
		btnSendMsg  = (Button)findViewById(R.id.btnSendMsg);
		
		//从群成员页进入时显示删除按钮
		String fromActivity=getIntent().getStringExtra("com.nu.extra.from.page");
		btnDelFromGroup=(Button)findViewById(R.id.btnDel);
		btnDelFromGroup.setOnClickListener(this);
		// Only the exact value "GroupMemberActivity" shows the remove button. A missing extra or
		// any other value hides it.
		if(fromActivity!=null && fromActivity.equals("GroupMemberActivity")){
			btnDelFromGroup.setVisibility(View.VISIBLE);
		}else{
			btnDelFromGroup.setVisibility(View.GONE);
		}
		
		// Loaded before any server reply, so the list is ready when refreshData compares against
		// it.
		userArrayList=followUserDAO.getAllFollowUsers();
		defaultUser = CommonUtils.getSelfInfo();
		btnSendMsg.setOnClickListener(this);
		Serializable s = getIntent().getSerializableExtra("com.nu.extra.user");
		// Without a User extra, user stays null and neither request is sent.
		if(s!=null && s instanceof User){
			user= (User) s;
			// Friend status comes from the local user table, not from the server reply.
			isFriend=DAOFactory.getInstance().getUserDAO().checkIsFriend(user.userId);
			sendHttpTask(new GetUserInfoTask(user));
		}
		JSONArray types=new JSONArray();
		types.put(2);
		types.put(12);
		// The photo request carries the two type codes above and is sent only for a positive user
		// id.
		if(user!=null && user.userId>0){
			sendHttpTask(new GetFriendPhotoTask(user.userId, 0, 0, 10, types));
		}
	}

	/**
	 * Does nothing when there is no user or its avatar URL is empty. Otherwise the URL goes to
	 * BigImageActivity under "url".
	 */
	public void clickAvatar(View v){
		if(user!=null && !TextUtils.isEmpty(user.avatar)){
			Intent intent=new Intent(this, BigImageActivity.class);
			intent.putExtra("url", user.avatar);
			startActivity(intent);
		}
	}
	
	/**
	 * Fills the views from the profile JSON. getString and getInt throw JSONException on a missing
	 * key. The catch then skips every field after the failing one, but the hiding and button setup
	 * below still run. A null object returns before anything changes.
	 */
	private void refreshData(JSONObject jsUser){
		if(jsUser==null) return;
		try {
			userName.setText(jsUser.getString("realname"));
			if (TextUtils.isEmpty(jsUser.getString("photo"))) {
				avatar.setImageResource(R.drawable.ic_avatar);
			} else {
				this.DisplayImage(avatar, jsUser.getString("photo"));
			}
			// Only role_id 5 changes the role sign. Other roles keep the layout's image.
			if(jsUser.getInt("role_id")==5){
				roleSign.setImageResource(R.drawable.ic_role_sing_doctor_big);
			}
			title.setText(jsUser.getString("title"));
			hospitalName.setText(jsUser.getString("hospital"));
			departmentName.setText(jsUser.getString("department"));
			// "state" is first read as a string to test for emptiness, then read again as an
			// array. Only the first entry is shown, so ["a","b"] shows "a".
			if (TextUtils.isEmpty(jsUser.getString("state"))) {
				label.setVisibility(View.GONE);
			} else {
				JSONArray array=jsUser.getJSONArray("state");
				if(array.length()>0){
					label.setVisibility(View.VISIBLE);;
					label.setText(array.getString(0));
				}else{
					label.setVisibility(View.GONE);
				}
				
			}
			roleID.setText(jsUser.getString("userid"));
			prmoCode.setText(jsUser.getString("promo_code"));
			// The area text comes from the three numeric codes province, city and area, looked up
			// in DataContainer.
			area.setText(DataContainer.getAreaName(jsUser.getInt("province"), jsUser.getInt("city"), jsUser.getInt("area")));
			intro.setText(jsUser.getString("pmsg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//隐藏感悟、提醒及档案区域
		friendSignLayout.setVisibility(View.GONE);
		remindLayout.setVisibility(View.GONE);
		
		addRemindLayout.setVisibility(View.GONE);
		addUserDataLayout.setVisibility(View.GONE);
		
		// Each stored id is compared with the "userid" text just placed in roleID, so this depends
		// on that line having run. Once a match is found, isFollow stays true.
		if(userArrayList.size()>0){
			for(int i=0;i<userArrayList.size();i++){
				if(userArrayList.get(i).getUserid().equals(roleID.getText().toString())){
					isFollow=true;
					break;
				}
			}
		}
		
		
		// Followed shows grey text on light grey. Not followed shows white text on teal.
		if(isFollow){
			guanzhu.setText("已关注");
			guanzhu.setTextColor(Color.parseColor("#999999"));
			guanzhu.setBackgroundColor(Color.parseColor("#eaeaea"));
		}else{
			guanzhu.setText("关注");
			guanzhu.setTextColor(Color.parseColor("#ffffff"));
			guanzhu.setBackgroundColor(Color.parseColor("#21aeba"));
		}
		
		
		
		if(isFriend){
			btnSendMsg.setText("发消息");
		}else if(user.userId == 105239){
			btnSendMsg.setText("发消息");
		}else{
			btnSendMsg.setText("添加到联系人");
		}
		btnSendMsg.setVisibility(View.VISIBLE);
		
	}
	
	@Override
	public void onClick(View v) {
		if(v==btnSendMsg){
			// Friends and that one id go to chat. Otherwise, if isAddAuth is set, the user writes
			// a request message in AddFriendMsgActivity. If not, the request is sent at once with
			// "我是" plus the current user's real name.
			if(isFriend || user.userId == 105239 ){
				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("com.nu.extra.user", user);
				startActivity(intent);
			}else{
				if(user.isAddAuth){
					Intent intent=new Intent(this, AddFriendMsgActivity.class);
					intent.putExtra("com.nu.extra.userid", user.userId);
					startActivity(intent);
				}else{
					addFriendTask = new AddFriendTask(user.userId, "我是" + CommonUtils.getSelfInfo().realName);
					sendHttpTask(addFriendTask);	
				}
			}
		}else if(v==btnDelFromGroup){
			//将此成员在群聊中删除
			//返回值到上一级的群聊
			Intent intent=new Intent();
			// No removal happens here. The user is returned under "USER" with RESULT_OK, and the
			// screen closes.
			intent.putExtra("USER", user);
			this.setResult(RESULT_OK, intent);
			finish();
		}else if(v==guanzhu){
			// A follow request is sent only while the label reads "关注". On success, update changes
			// the label, so further taps do nothing.
			if(guanzhu.getText().toString().equals("关注")){
				sendHttpTask(new FriendCircleFollowTask(String.valueOf(user.userId)));
			}
		}else if(v==checkDoctorTime){
			Intent intent=new Intent(this, DoctorVisitorTimeDetailActivity.class);
			intent.putExtra("userid", user.userId);
			startActivity(intent);
		}

	}
	
	@Override
	public void rightBtnClick(View v) {
		//右上角点击效果
		Intent intent=new Intent(this, UserInfoSettingActivity.class);
		// The settings screen gets the current user object, which is the fetched one once the
		// profile has loaded.
		intent.putExtra("com.nu.extra.user", user);
		startActivity(intent);
		
	}
	
	@Override
	public void update(HttpTask task) {
		super.update(task);
		// The progress dialog is cancelled for every task, including ones this screen does not
		// handle.
		this.cancelPd();
		// The add-friend reply is matched by task id, and this check comes before the type checks.
		if(addFriendTask!=null && addFriendTask.getTaskId()==task.getTaskId()){
			if(task.getResultCode()==HttpTask.ResultCode.OK){
				toast("好友请求已发送");
			}else{
				toast(task.getErrorMsg());
			}
		}else if(task instanceof DelFriendTask){
			if(task.getResultCode()==HttpTask.ResultCode.OK){
				finish();
			}
		}else if(task instanceof GetUserInfoTask){
			if(task.getResultCode()==HttpTask.ResultCode.OK) {
				GetUserInfoTask t= (GetUserInfoTask) task;
				// user is replaced before refreshData, so later clicks use the server's data.
				user=t.user;
				JSONObject obj=t.userInfo;
				refreshData(obj);
			 }
		}else if(task instanceof GetFriendPhotoTask){
			if(task.getResultCode()==HttpTask.ResultCode.OK){
				GetFriendPhotoTask rst=(GetFriendPhotoTask) task;
				boolean isSetData=false;
				// The first four imgString entries fill img1 to img4 in order. A null entry leaves
				// its slot empty. The notice appears only when all four are null.
				if(rst.imgString[0]!=null){
					isSetData=true;
					this.DisplayImage(img1, rst.imgString[0]);
					
				}
				if(rst.imgString[1]!=null){
					isSetData=true;
					this.DisplayImage(img2, rst.imgString[1]);
				}
				if(rst.imgString[2]!=null){
					isSetData=true;
					this.DisplayImage(img3, rst.imgString[2]);
				}
				if(rst.imgString[3]!=null){
					isSetData=true;
					this.DisplayImage(img4, rst.imgString[3]);
				
				}
				if(!isSetData){
					noPhotoNotice.setVisibility(View.VISIBLE);
				}
			}
		}else if(task instanceof FriendCircleFollowTask){
			if(task.getResultCode()==HttpTask.ResultCode.OK){
				// The label change alone is what blocks repeat requests, because onClick tests the
				// text, not isFollow.
				guanzhu.setText("已关注");
				guanzhu.setTextColor(Color.parseColor("#999999"));
				guanzhu.setBackgroundColor(Color.parseColor("#eaeaea"));
			}
		}
	}
	
	
	
	/**
	 * Opens the user's personal circle, passing the id under "USERID".
	 */
	public void goSelfFriendCircle(View v){
		Intent intent=new Intent();
		intent.setClass(this,
				PersonalFriendCircleActivity.class);
		intent.putExtra("USERID", user.userId);
		startActivity(intent);
	}
	
	/**
	 * The Customer passed on carries only userId. ISDOC is "yes" only when the stored role of the
	 * current user is 5.
	 */
	public void goCustomerDetail(View v) {
		Intent intent = new Intent();
		intent.setClass(this, CustomerDetailActivity.class);
		intent.putExtra("com.nu.extra.from.page", DoctorInfoActivity.class.getSimpleName());
		Customer customer=new Customer();
		customer.userId=user.userId;
		intent.putExtra("com.veltefen.extra.customer", customer);
		if(5==PreferenceHelper.getInt("com.veltefen.xuser.role")) {
			intent.putExtra("ISDOC", "yes");
		}else {
			intent.putExtra("ISDOC", "no");
		}
		startActivity(intent);
	}
	
	/**
	 * Opens the daily reminder check with the user's id and real name.
	 */
	public void goRemind(View v){
		Intent intent=new Intent();
		intent.setClass(this, CheckDaileRemindActivity.class);
		intent.putExtra("USERID", user.userId);
		intent.putExtra("USERNAME", user.realName);
		startActivity(intent);
	}
	
	public void addRemind(View v){
		//调用提醒activity
		PreferenceHelper.putString("info_activity", "true");
		PreferenceHelper.putString("info_userid", user.userId+"");
		Intent intent=new Intent(this, RemindActivity.class);
		startActivity(intent);
	}
	
	public void addUserData(View v){
		Intent intent=new Intent(getApplicationContext(), UserDataInputWebViewActivity.class);
		// The user id goes in the query string, and the URL passes through CommonUtils.getAddedUrl
		// before the web view opens with the title "用户档案".
		String url="https://api.service.example/userinfo/fileslist?userid="+user.userId;
		intent.putExtra("com.nu.extra.url",CommonUtils.getAddedUrl(url));
		intent.putExtra("TITLE","用户档案");
		this.startActivity(intent);
	}
	
	
}
