/*
 * Shows one user's profile and the actions the viewer may take on it. onCreate takes the user from
 * a serialized User extra, or else from a numeric id looked up in the local DAO. It then sends
 * GetUserInfoTask and GetFriendPhotoTask, whose results come back through update, which swaps in
 * the fetched user or fills the four photo slots. refreshData paints every field and sets button
 * labels and layouts from the current user, isFriend and the viewer's own role; onResume reruns it
 * after reloading from the DAO. Clicks lead to chat, a friend request, a phone or SMS reminder, or
 * return the user to the calling group screen as an activity result.
 */
package com.melnetor.swm.contact.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.DataContainer;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.discovery.activity.PersonalFriendCircleActivity;
import com.melnetor.swm.guide.activity.UserDataInputWebViewActivity;
import com.melnetor.swm.http.AddFriendTask;
import com.melnetor.swm.http.DelFriendTask;
import com.melnetor.swm.http.GetFriendPhotoTask;
import com.melnetor.swm.http.GetUserInfoTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SendPhoneTxtMsgTask;
import com.melnetor.swm.message.activity.BigImageActivity;
import com.melnetor.swm.message.activity.ChatActivity;
import com.melnetor.swm.mine.activity.RemindActivity;
import com.melnetor.swm.mine.customer.CustomerDetailActivity;
import com.melnetor.swm.model.Customer;
import com.melnetor.swm.model.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView avatar;
	private ImageView sexImg;// 性别
	private User user;
	/**
	 * The viewer's own profile, captured once in onCreate. refreshData reads its role for the
	 * remind entry, while other role checks call CommonUtils.getSelfInfo afresh.
	 */
	private User defaultUser;
	private TextView userName;
	private TextView intro;
	private TextView area;
	private Button btnSendMsg;
	private Button btnRemindLogin;
	private Button btnDelFromGroup;
	/**
	 * Copied from user.isFriend in refreshData. onClick reads it to choose between opening chat
	 * and sending a friend request, so it keeps its default false until refreshData has run with a
	 * user.
	 */
	private boolean isFriend;
	private TextView roleID;
	private TextView remarkName;
	private TextView prmoCode;
	private ImageView roleSign;
	/**
	 * Kept so update can match the friend-request response by task id rather than by type.
	 */
	private AddFriendTask addFriendTask;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	private LinearLayout friendSignLayout;
	private LinearLayout remindLayout;
	private TextView noPhotoNotice;
	private LinearLayout addRemindLayout;
	private LinearLayout addUserDataLayout;

	/**
	 * Shared display options: disc and memory caching, with corners rounded at radius 10.
	 */
	protected static DisplayImageOptions imgOpts = new DisplayImageOptions.Builder().cacheOnDisc(true)
			.cacheInMemory(true).displayer(new RoundedBitmapDisplayer(10)).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		setHeaderTitle("详细资料");
		userName = (TextView) findViewById(R.id.fa_item_userName);
		area = (TextView) findViewById(R.id.area);
		intro = (TextView) findViewById(R.id.intro);
		roleID = (TextView) findViewById(R.id.roleID);
		sexImg = (ImageView) findViewById(R.id.sexImg);
		avatar = (ImageView) findViewById(R.id.avatar);
		roleSign = (ImageView) findViewById(R.id.roleSign);
		prmoCode = (TextView) findViewById(R.id.promocode);
		img1 = (ImageView) findViewById(R.id.user_info_img1);
		img2 = (ImageView) findViewById(R.id.user_info_img2);
		img3 = (ImageView) findViewById(R.id.user_info_img3);
		img4 = (ImageView) findViewById(R.id.user_info_img4);
		friendSignLayout = (LinearLayout) findViewById(R.id.user_info_messageLayout);
		remindLayout = (LinearLayout) findViewById(R.id.user_info_remindLayout);
		addRemindLayout = (LinearLayout) findViewById(R.id.user_info_add_remind);
		addUserDataLayout = (LinearLayout) findViewById(R.id.user_info_add_user_data);
		noPhotoNotice = (TextView) findViewById(R.id.user_info_notice);
		remarkName = (TextView) findViewById(R.id.remark);

		// Defaults to 0 when the extra is absent, which the userId > 0 test below treats as no id.
		int userId = getIntent().getIntExtra("com.nu.extra.userid", 0);
		btnSendMsg = (Button) findViewById(R.id.btnSendMsg);
		String fromPage = getIntent().getStringExtra("com.nu.extra.from.page");
		//判断是来自通讯录还是群来的，根据不同控制按钮的展现
		btnRemindLogin = (Button) findViewById(R.id.btnRemindLogin);
		btnRemindLogin.setOnClickListener(this);
		// The remind-login button appears only when opened from the contact list, and delete only
		// from the group member screen. With no from-page extra, both stay hidden.
		if (fromPage != null && fromPage.equals("ContactAdapter")) {
			btnRemindLogin.setVisibility(View.VISIBLE);
		} else {
			btnRemindLogin.setVisibility(View.GONE);
		}
		btnDelFromGroup = (Button) findViewById(R.id.btnDel);
		btnDelFromGroup.setOnClickListener(this);
		if (fromPage != null && fromPage.equals("GroupMemberActivity")) {
			btnDelFromGroup.setVisibility(View.VISIBLE);
		} else {
			btnDelFromGroup.setVisibility(View.GONE);
		}

		defaultUser = CommonUtils.getSelfInfo();

		btnSendMsg.setOnClickListener(this);
		Serializable u = getIntent().getSerializableExtra("com.nu.extra.user");

		// A passed User is shown at once from its own fields and then refreshed from the server;
		// GetUserInfoTask's result replaces it in update.
		if (u != null && u instanceof User) {
			user = (User) u;
			refreshData();
			sendHttpTask(new GetUserInfoTask(user));
		} else if (userId > 0) {
			user = (User) u;
			// Without a User extra, the local DAO is tried first. If it has no row, the send
			// button stays disabled until the server returns the user and refreshData re-enables
			// it.
			user = DAOFactory.getInstance().getUserDAO().getUser(userId);
			if (user != null) {
				refreshData();
			} else {
				btnSendMsg.setEnabled(false);
				sendHttpTask(new GetUserInfoTask(userId));
			}
		}
		// The array [2, 12] goes to GetFriendPhotoTask with 0, 0 and 10. The photo request is sent
		// only once user is known, so an id found neither in the extras nor in the DAO gets no
		// photos.
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(2);
		jsonArray.put(12);
		if (user != null && user.userId > 0) {
			sendHttpTask(new GetFriendPhotoTask(user.userId, 0, 0, 10, jsonArray));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (user != null && user.userId > 0) {
			// Reloads from the local DAO so edits made on the settings screen show on return. If
			// the user is not in the DAO the current copy is kept.
			User local = DAOFactory.getInstance().getUserDAO().getUser(user.userId);
			if (local != null) {
				user = local;
			}
		}

		refreshData();
	}

	/**
	 * <br>功能简述:点击头像 放大查看
	 */
	public void clickAvatar(View v) {
		// Does nothing until a user with a non-empty avatar URL is loaded.
		if (user != null && !TextUtils.isEmpty(user.avatar)) {
			Intent intent = new Intent(this, BigImageActivity.class);
			intent.putExtra("url", user.avatar);
			startActivity(intent);
		}
	}

	/**
	 * Returns without touching any view while no user is loaded, as when onResume runs before an
	 * id-only server lookup has answered.
	 */
	private void refreshData() {
		if (user == null) {
			return;
		}
		btnSendMsg.setEnabled(true);
		if (user != null) {
			isFriend = user.isFriend;
			userName.setText(user.realName);
			roleID.setText(String.valueOf(user.userId));
			// An empty code hides the label with INVISIBLE, so it keeps its space in the layout.
			if (TextUtils.isEmpty(user.promoCode)) {
				prmoCode.setVisibility(View.INVISIBLE);
			} else {
				prmoCode.setText("公益码：" + user.promoCode);
				prmoCode.setVisibility(View.VISIBLE);
			}
			intro.setText(user.intro);
			area.setText(DataContainer.getAreaName(user.provinceCode, user.cityCode, user.areaCode));
			// Sex 1 and 2 pick the male and female icons; any other value, including 0, gets the
			// neutral icon.
			if (user.sex == 2) {
				sexImg.setImageResource(R.drawable.ic_female);
			} else if (user.sex == 1) {
				sexImg.setImageResource(R.drawable.ic_male);
			} else {
				sexImg.setImageResource(R.drawable.ic_no_sex);
			}
			
			//判断用户角色是医生还是营养师都可以看到
			if (CommonUtils.getSelfInfo().userRole == 4 || CommonUtils.getSelfInfo().userRole == 5) {
				// These two entries depend on the viewer's role (4 or 5), not the shown user's.
				addRemindLayout.setVisibility(View.VISIBLE);
				addUserDataLayout.setVisibility(View.VISIBLE);
			}else{
				addRemindLayout.setVisibility(View.GONE);
				addUserDataLayout.setVisibility(View.GONE);
			}

			// No branch clears roleSign, so a role without an icon, or role 3 with no VIP flag and
			// no matching tag, keeps whatever image the view already held.
			switch (user.userRole) {
			case 4:// 营养师
				roleSign.setImageResource(R.drawable.ic_role_sing_dietitian_big);
				break;
			case 5:// 医生
				roleSign.setImageResource(R.drawable.ic_role_sing_doctor_big);
				break;
			case 3:// 用户
				if (user.noteCustomerType == 1) {// VIP用户
					roleSign.setImageResource(R.drawable.ic_role_sing_vip_small);
				} else if (user.tagId != null && user.tagId.length() > 2) {
					// tagId holds JSON array text, and only a length above 2 is parsed. Only a
					// first element whose tag_id is "80" selects the support icon; a parse failure
					// is printed and leaves the icon unchanged.
					if (user.tagId != null && user.tagId.length() > 2) {
						JSONArray jsonArray;
						try {
							jsonArray = new JSONArray(user.tagId);
							if (jsonArray.length() > 0
									&& jsonArray.getJSONObject(0).getString("tag_id").equals("80")) {
								roleSign.setImageResource(R.drawable.ic_role_sing_support_big);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			default:
				break;
			}
			// An empty avatar skips loading, so the view keeps its current image.
			if (!TextUtils.isEmpty(user.avatar)) {
				DisplayImage(avatar, user.avatar);
			}
			if (isFriend) {
				btnSendMsg.setText("发消息");
				// 不能对自己进行操作
				// 查看自己信息的时候 不显示右上角的设置图标
				if (user.userId != CommonUtils.getSelfInfo().userId) {
					setRightBtnImg(R.drawable.ic_user_info_setting);
				}
				//家属标志
				if (user.isForFriendSign == 0) {
					// isForFriendSign values other than 0 and 1 leave the layout's visibility as
					// it was.
					friendSignLayout.setVisibility(View.GONE);
				} else if (user.isForFriendSign == 1) {
					friendSignLayout.setVisibility(View.VISIBLE);
				}
				//特定角色才显示提醒入口
				if (defaultUser.userRole == 4 || defaultUser.userRole == 8) {
					// Uses the viewer role captured in onCreate; roles 4 and 8 see the remind
					// entry.
					remindLayout.setVisibility(View.VISIBLE);
				} else {
					remindLayout.setVisibility(View.GONE);
				}

			} else {
				remindLayout.setVisibility(View.GONE);
				friendSignLayout.setVisibility(View.GONE);
				// The fixed id 105239 keeps the message label even when not a friend, matching the
				// chat path in onClick.
				if (user.userId == 105239) {
					btnSendMsg.setText("发消息");
				} else {
					btnSendMsg.setText("添加到联系人");
				}
			}
			// With a remark, the title shows the remark and the real name moves to a second line.
			// The else branch resets that line so a removed remark does not linger after onResume.
			if (!TextUtils.isEmpty(user.remark)) {
				userName.setText(user.remark);
				remarkName.setVisibility(View.VISIBLE);
				remarkName.setText("姓名：" + user.realName);
			} else {
				userName.setText(user.realName);
				remarkName.setVisibility(View.GONE);
				remarkName.setText("");
			}

		}

	}

	@Override
	public void onClick(View v) {
		if (v == btnSendMsg) {
			// 客服和好友才发信息
			// 添加好友/发送消息
			if (isFriend || user.userId == 105239) {
				// Friends and id 105239 go straight to chat, with the user id as session id and
				// message category 1. Otherwise isAddAuth decides between a verification-message
				// screen and a direct request whose greeting carries the viewer's real name.
				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("com.nu.extra.user", user);
				intent.putExtra("com.nu.extra.sessionid", user.userId);
				intent.putExtra("com.nu.extra.msgcategory", 1);
				startActivity(intent);
			} else if (user.isAddAuth == true) {// 需要添加验证
				Intent intent = new Intent(this, AddFriendMsgActivity.class);
				intent.putExtra("com.nu.extra.userid", user.userId);
				startActivity(intent);
			} else {
				sendHttpTask(addFriendTask = new AddFriendTask(user.userId,
						"我是" + CommonUtils.getSelfInfo().realName));

			}
		} else if (v == btnDelFromGroup) {
			// Hands the user back to the caller under the extra USER with RESULT_OK; the caller
			// decides what removal means.
			Intent intent = new Intent();
			intent.putExtra("USER", user);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else if (v == btnRemindLogin) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(new String[] { "电话提醒", "短信提醒" }, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// Dialing needs a non-empty number of exactly 11 characters; any other
						// length only shows a toast.
						if (TextUtils.isEmpty(user.mobile)) {
							toast("号码不存在");
						} else {
							if (user.mobile.length() != 11) {
								toast("手机号码有误");
							} else {
								// Without CALL_PHONE, permission is requested with code 4 and the
								// call is placed from onRequestPermissionsResult instead.
								if (ContextCompat.checkSelfPermission(UserInfoActivity.this,
										android.Manifest.permission.CALL_PHONE)
										!= PackageManager.PERMISSION_GRANTED) {
									System.out.println("6.0以上版本，无打电话权限。");
									ActivityCompat.requestPermissions(UserInfoActivity.this,
											new String[] { android.Manifest.permission.CALL_PHONE }, 4);

								} else {
									Intent intent = new Intent("android.intent.action.CALL",
											Uri.parse("tel:" + user.mobile));
									startActivity(intent);
								}

							}
						}
						break;
					case 1:
						// The server sends the SMS reminder; update shows whatever message the
						// task carries.
						sendHttpTask(new SendPhoneTxtMsgTask(1, user.userId));
						break;
					default:
						break;
					}
				}
			});
			builder.show();

		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Rechecks the permission rather than reading grantResults. A denial or a dismissed prompt
		// returns early, which also skips the super call.
		switch (requestCode) {
		case 4:
			// 未获得打电话权限则不拨号
			if (ActivityCompat.checkSelfPermission(UserInfoActivity.this,
					Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + user.mobile));
			startActivity(intent);
			break;

		default:
			break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void rightBtnClick(View view) {
		// The settings button is set only for friends other than oneself. Edits made there are
		// picked up by onResume from the DAO.
		Intent intent = new Intent(this, UserInfoSettingActivity.class);
		intent.putExtra("com.nu.extra.user", user);
		startActivity(intent);
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		// Every response dismisses the progress dialog before it is dispatched.
		cancelPd();
		// The friend-request result is matched first by its stored task id; other tasks are told
		// apart by type.
		if (addFriendTask != null && addFriendTask.getTaskId() == task.getTaskId()) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				toast("好友请求已发送");
			} else {
				toast(task.getErrorMsg());
			}
		} else if (task instanceof DelFriendTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				finish();
			}
		} else if (task instanceof GetUserInfoTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				// A successful fetch replaces user outright and repaints; a failure leaves the
				// earlier copy in place.
				user = ((GetUserInfoTask) task).user;
				refreshData();
			}
		} else if (task instanceof GetFriendPhotoTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				GetFriendPhotoTask gfptask = (GetFriendPhotoTask) task;
				boolean hasImg = false;
				// imgString indices 0 to 3 fill img1 to img4, and null slots are skipped. The
				// no-photo notice is shown only when all four are null and is not hidden again
				// here.
				if (gfptask.imgString[0] != null) {
					DisplayImage(img1, gfptask.imgString[0]);
					hasImg = true;
				}
				if (gfptask.imgString[1] != null) {
					DisplayImage(img2, gfptask.imgString[1]);
					hasImg = true;
				}
				if (gfptask.imgString[2] != null) {
					DisplayImage(img3, gfptask.imgString[2]);
					hasImg = true;
				}
				if (gfptask.imgString[3] != null) {
					DisplayImage(img4, gfptask.imgString[3]);
					hasImg = true;
				}
				if (!hasImg) {
					noPhotoNotice.setVisibility(View.VISIBLE);
				}
			}
		} else if (task instanceof SendPhoneTxtMsgTask) {
			// Shows the task's message for both success and failure.
			toast(task.getErrorMsg());
		}
	}

	/**
	 * <br>功能简述:查看朋友圈
	 */
	public void goSelfFriendCircle(View v) {
		Intent intent = new Intent();
		intent.setClass(this, PersonalFriendCircleActivity.class);
		// Only the user id is passed, under USERID.
		intent.putExtra("USERID", user.userId);
		startActivity(intent);
	}

	/**
	 * <br>功能简述:查看当前客户信档案
	 */
	public void goCustomerDetail(View v) {
		Intent intent = new Intent();
		intent.setClass(this, CustomerDetailActivity.class);
		intent.putExtra("com.nu.extra.from.page", UserInfoActivity.class.getSimpleName());
		// Sends a Customer carrying just the user id. ISDOC is "yes" only when the stored role
		// preference equals 5.
		Customer customer = new Customer();
		customer.userId = user.userId;
		intent.putExtra("com.veltefen.extra.customer", customer);
		if (5 == PreferenceHelper.getInt("com.veltefen.xuser.role")) {
			intent.putExtra("ISDOC", "yes");
		} else {
			intent.putExtra("ISDOC", "no");
		}
		startActivity(intent);
	}

	/**
	 * <br>功能简述:查看当前客户的一天相关提醒
	 */
	public void goRemind(View v) {
		Intent intent = new Intent();
		intent.setClass(this, CheckDaileRemindActivity.class);
		// The target gets the id and the real name, not the remark shown in the title.
		intent.putExtra("USERID", user.userId);
		intent.putExtra("USERNAME", user.realName);
		startActivity(intent);
	}

	/**
	 * <br>功能简述:增加当前客户的一天相关提醒
	 */
	public void addRemind(View v) {
		// The target reads its context from preferences, not from the intent: a flag under
		// info_activity and the user id as a string.
		PreferenceHelper.putString("info_activity", "true");
		PreferenceHelper.putString("info_userid", user.userId + "");
		startActivity(new Intent(this, RemindActivity.class));
	}

	/**
	 * <br>功能简述: 增加当前客户的信息档案
	 */
	public void addUserData(View v) {
		// The user id is appended as a query parameter, and the URL goes through
		// CommonUtils.getAddedUrl before the web view loads it.
		Intent intent = new Intent(getApplicationContext(), UserDataInputWebViewActivity.class);
		intent.putExtra("com.nu.extra.url", CommonUtils
				.getAddedUrl("https://api.app-backend.example/userinfo/fileslist?userid=" + user.userId));
		intent.putExtra("TITLE", "用户档案");
		startActivity(intent);
	}
}
