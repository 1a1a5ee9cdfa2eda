package com.melnetor.swm.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.UriService;
import com.melnetor.swm.account.activity.PDFReaderActivity;
import com.melnetor.swm.account.activity.ProfileDetailActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.ContactActivityHelper;
import com.melnetor.swm.common.FileDownloader;
import com.melnetor.swm.common.FileResManager;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.contact.activity.GroupActivity;
import com.melnetor.swm.contact.activity.LabelActivity;
import com.melnetor.swm.contact.activity.NewFriendActivity;
import com.melnetor.swm.contact.activity.RecentFriendActivity;
import com.melnetor.swm.contact.activity.UserInfoActivity;
import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomListActivity;
import com.melnetor.swm.discovery.activity.FriendCircleActivity;
import com.melnetor.swm.discovery.activity.NtMallActivity;
import com.melnetor.swm.discovery.activity.OpenSquareNewActivity;
import com.melnetor.swm.discovery.activity.PayResult;
import com.melnetor.swm.discovery.activity.PersonalFriendCircleActivity;
import com.melnetor.swm.discovery.activity.SendCircleLinkerMsgActivity;
import com.melnetor.swm.discovery.activity.ShowNearDietitianActivity;
import com.melnetor.swm.discovery.activity.ShowNearDoctorsActivity;
import com.melnetor.swm.discovery.activity.ShowOnlineDoctorsActivity;
import com.melnetor.swm.guide.GuideFragment;
import com.melnetor.swm.guide.activity.MyDoctorsActivity;
import com.melnetor.swm.guide.activity.UserDataInputWebViewActivity;
import com.melnetor.swm.http.AddFavoriteTask;
import com.melnetor.swm.http.GetMenstruationBasicDataTask;
import com.melnetor.swm.message.activity.ChatActivity;
import com.melnetor.swm.message.activity.DocLibActivity;
import com.melnetor.swm.mine.FileUtils;
import com.melnetor.swm.mine.activity.DoctorOnDutySetActivity;
import com.melnetor.swm.mine.activity.DoctorVisitorTimeSetActivity;
import com.melnetor.swm.mine.activity.FavoriteActivity;
import com.melnetor.swm.mine.activity.FdListActivity;
import com.melnetor.swm.mine.activity.MyInfoActivity;
import com.melnetor.swm.mine.activity.RemindActivity;
import com.melnetor.swm.mine.activity.SettingActivity;
import com.melnetor.swm.mine.customer.CustomerDetailActivity;
import com.melnetor.swm.mine.customer.CustomerManageActivity;
import com.melnetor.swm.mine.health.HealthDiaryActivity;
import com.melnetor.swm.mine.health.LoseWeightFeelActivity;
import com.melnetor.swm.mine.health.SportsTodayActivity;
import com.melnetor.swm.mine.health.UpLoadBingLiActivity;
import com.melnetor.swm.mine.health.UpLoadPersonalImageActivity;
import com.melnetor.swm.mine.health.WeightChartActivity;
import com.melnetor.swm.model.CircleMessage;
import com.melnetor.swm.model.Customer;
import com.melnetor.swm.model.MsgBase;
import com.melnetor.swm.model.MsgFactory;
import com.melnetor.swm.model.MsgHtml;
import com.melnetor.swm.model.User;
import com.melnetor.swm.utils.ConfirmDialog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {

	private WebView mWebView;
	/**
	 * Container for the video view a page asks to show fullscreen. It is visible only while
	 * xCustomView is set.
	 */
	private FrameLayout mFullscreen;
	/**
	 * Parent frame of the WebView. It is hidden while a fullscreen video is shown and made visible
	 * again when the video is hidden.
	 */
	private View mWebviewFrame;
	/**
	 * Non-null exactly while a page video is fullscreen. inCustomView and the back key rely on
	 * this.
	 */
	private View xCustomView;
	/**
	 * Callback handed over with the fullscreen view. onHideCustomView calls it so the WebView
	 * knows the view was taken down.
	 */
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private myWebChromeClient xwebchromeclient;
	/**
	 * Start URL after URL-decoding. Every isSameHost check in the URL handler compares against it,
	 * so it must be set before the first navigation callback can run.
	 */
	private String url;
	/**
	 * title, desc and icon describe the page for sharing, favorites and forwarding. They come from
	 * intent extras, and each may be null.
	 */
	private String title;
	private String desc;
	private String icon;
	/**
	 * Header text from the TITLE extra. It also names the file given to FileDownloader.
	 */
	private String headTitle;
	/**
	 * Last message built by the share menu for favorite or forward.
	 */
	private MsgHtml msgHtml;
	/**
	 * Reply to the last payment-parameter request. fetchThenPay's worker thread writes it and
	 * WXPay or ALPay read it on the main thread. It is null when the request or the JSON parse
	 * failed.
	 */
	private JSONObject responseObj;
	private long last_exec_time = 0;

	// 下载
	private RelativeLayout downloadLayout;
	private TextView fileSizeTxt;
	private TextView downloadTxt;
	private ProgressDialog progressDialog;
	/**
	 * Size in bytes of a downloadable file. The default of -1 means the download bar stays hidden.
	 */
	private long fileSize;

	/** 进度条 */
	private ProgressBar pbProgress;

	/**
	 * Message.what value that tags an Alipay result posted to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_web_view);

		mWebView = (WebView) findViewById(R.id.webview);
		mFullscreen = (FrameLayout) findViewById(R.id.fullscreen_frame);
		mWebviewFrame = findViewById(R.id.webview_frame);

		downloadLayout = (RelativeLayout) findViewById(R.id.downLayout);
		fileSizeTxt = (TextView) findViewById(R.id.fileSize);
		downloadTxt = (TextView) findViewById(R.id.download);

		pbProgress = (ProgressBar) findViewById(R.id.pb_progress);

		progressDialog = new ProgressDialog(this);

		// The TITLE extra controls the header. A missing or empty value shows a title progress
		// indicator, which onPageFinished hides.
		headTitle = getIntent().getStringExtra("TITLE");

		// 显示关闭按钮
		showCloseTxt();

		// 显示title
		if (!TextUtils.isEmpty(headTitle)) {
			setHeaderTitle(headTitle);

			// For this one title the back and close buttons are hidden, so those buttons can't
			// leave the page.
			if (headTitle.equals("会员干预确认")) {
				hideLeftBtn();
				hideCloseTxt();
			}
		} else {
			setHeaderTitle("");
			// 显示进度条
			showTitleProgress();
		}

		// Passing false clears only the in-memory cache and keeps disk files. LOAD_NO_CACHE below
		// stops the disk cache from being used anyway.
		mWebView.clearCache(false); // 清除内存缓存
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("ntwm://")) {
					// 只执行打开本页的主机上的页面发出的命令
					if (!CommonUtils.isSameHost(view.getUrl(), WebViewActivity.this.url))
						return true;
					// Opens the nearby-doctors list and names this activity as the source page.
					if (url.contains("priv.service.app/finddoctor")) {
						Intent intent = new Intent(WebViewActivity.this,ShowNearDoctorsActivity.class);
						intent.putExtra("com.nu.extra.from.page",
								WebViewActivity.class.getSimpleName());
						startActivity(intent);
						return true;
					} else if (url
							.contains("priv.service.app/findnutritionist")) {
						// The id is the text after the last '=' and must parse as an integer. For
						// example "...findnutritionist?id=42" opens a chat with user 42, while 0
						// or a negative id opens the nearby-dietitian list.
						String strInfo = url.substring(url.lastIndexOf("=") + 1);
						int userId = Integer.valueOf(strInfo).intValue();
						if (userId > 0) {
							User member = new User();
							member.userId = Integer.valueOf(strInfo);
							Intent intent = new Intent(WebViewActivity.this,ChatActivity.class);
							intent.putExtra("com.nu.extra.from.page",WebViewActivity.class.getSimpleName());
							intent.putExtra("com.nu.extra.user", member);
							startActivity(intent);
						} else {
							Intent intent = new Intent(WebViewActivity.this,
									ShowNearDietitianActivity.class);
							intent.putExtra("com.nu.extra.from.page",
									WebViewActivity.class.getSimpleName());
							startActivity(intent);
						}
						return true;
					} else if (url.contains("priv.service.app/close")) {
						// Starts the main tab screen. This activity is not finished here.
						Intent intent = new Intent(WebViewActivity.this,MainTabActivity.class);
						startActivity(intent);
						return true;
					} else if (url.contains("priv.service.app/mall")) {
						Intent intent = new Intent(WebViewActivity.this,
								NtMallActivity.class);
						intent.putExtra(
								"com.nu.extra.url",
								CommonUtils
										.getAddedUrl("https://api.health.example/goods/goodslist")
								);
						intent.putExtra("com.nu.extra.from.page",
								WebViewActivity.class.getSimpleName());
						startActivity(intent);
						return true;
					} else if (url.contains("priv.service.app/okcase")) {
						// The link is URL-decoded and the text after the last '=' is read as JSON
						// with integer tagid and string tagname. A parse error is only printed,
						// and the link is still consumed.
						String title = "";
						try {
							title = URLDecoder.decode(url, "UTF-8");
						} catch (UnsupportedEncodingException e2) {
							e2.printStackTrace();
						}
						String strInfo = title.substring(url.lastIndexOf("=") + 1);

						JSONObject msg;
						try {
							msg = new JSONObject(strInfo);
							int tagId = msg.getInt("tagid");
							String tagName = msg.getString("tagname");

							Intent intent = new Intent(WebViewActivity.this,DocLibActivity.class);
							intent.putExtra("com.nu.extra.from.page",WebViewActivity.class.getSimpleName());
							intent.putExtra("com.nu.extra.root_tagid", tagId);
							intent.putExtra("com.nu.extra.root_tagname", tagName);
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return true;
					} else {
						// 防止短时间内重复触发
						if (System.currentTimeMillis() - last_exec_time < 3000)
							return true;

						// A command may carry its arguments as Base64-encoded JSON in the jparams
						// query parameter. Without it jsonStr stays "{}". new String uses the
						// platform default charset.
						String jsonStr = "{}";
						Uri uri = Uri.parse(url);
						String jparams = uri.getQueryParameter("jparams");
						if (!TextUtils.isEmpty(jparams)) {
							byte[] enc = Base64.decode(jparams, Base64.DEFAULT);
							jsonStr = new String(enc);
						}
						// The timestamp is set before dispatch, so a command that fails still
						// starts the 3000 ms window.
						last_exec_time = System.currentTimeMillis();

						// Native dispatch needs a non-empty JSON object. The command is posted to
						// UriService below either way. For example, decoded
						// {"scene_type":1,"scene_info":{"type":6,"param":""}} opens
						// MyInfoActivity.
						if (!TextUtils.isEmpty(jsonStr)&& !jsonStr.equals("{}")) {
							try {
								JSONObject msg = new JSONObject(jsonStr);

								System.out.println("jparams = " + jsonStr);
								// scene_type 1 opens native screens and 2 opens a web route; other
								// values do nothing here. A missing key throws JSONException,
								// which the catch below prints, skipping the rest of the dispatch.
								int scene_type = msg.getInt("scene_type");
								JSONObject scene_info = msg.getJSONObject("scene_info");

								switch (scene_type) {
								case 1:
									// Both param and type are required, since getString and getInt
									// throw when a key is absent. Cases that call
									// Integer.valueOf(param) need param to be a decimal integer.
									String param = scene_info.getString("param");
									int type = scene_info.getInt("type");
									Intent intent = new Intent();

									switch (type) {
									case 1:
										// 通知中心与用户一对一聊天
										if (TextUtils.isEmpty(param)) {
											toast("抱歉！查无此人");
										} else {
											intent.setClass(WebViewActivity.this,ChatActivity.class);
											// Category 1 marks a one-to-one session; case 3 uses
											// category 2 for a group session.
											intent.putExtra("com.nu.extra.sessionid",Integer.valueOf(param));
											intent.putExtra("com.nu.extra.msgcategory",1);
											startActivity(intent);
										}
										break;
									case 2:
										// 通知中心点击查看用户个人信息，跳转到个人主页
										if (TextUtils.isEmpty(param)) {
											toast("抱歉！无法查看此人资料！");
										} else {
											intent.setClass(WebViewActivity.this,UserInfoActivity.class);
											intent.putExtra("com.nu.extra.userid",Integer.valueOf(param));
											startActivity(intent);
										}
										break;
									case 3:
										// 通知中心与小组对话
										if (TextUtils.isEmpty(param)) {
											toast("抱歉！您暂时没有患者群！");
										} else {
											intent.setClass(WebViewActivity.this,ChatActivity.class);
											intent.putExtra("com.nu.extra.msgcategory",2);
											intent.putExtra("com.nu.extra.sessionid",Integer.valueOf(param));
											startActivity(intent);
										}
										break;
									case 4:
										break;
									case 5:
										break;
									case 6:
										// 跳转到个人中心界面
										intent.setClass(WebViewActivity.this,MyInfoActivity.class);
										startActivity(intent);
										break;
									case 7:
										// 跳转到个人的朋友圈
										if (TextUtils.isEmpty(param)) {
											toast("抱歉！param参数为空！");
										} else {
											intent.setClass(WebViewActivity.this,PersonalFriendCircleActivity.class);
											intent.putExtra("USERID", param);
											startActivity(intent);
										}
										break;
									case 8:
										// 发现-->健康圈
										intent.setClass(WebViewActivity.this,FriendCircleActivity.class);
										startActivity(intent);
										break;
									case 9:
										// 发现-->广场
										intent.setClass(WebViewActivity.this,OpenSquareNewActivity.class);
										startActivity(intent);
										break;
									case 10:
										// 跳转到体重图表
										intent.setClass(WebViewActivity.this,WeightChartActivity.class);
										// Here param is optional. Without it the chart opens with
										// no USERID extra.
										if (!TextUtils.isEmpty(param)) intent.putExtra("USERID", Integer.valueOf(param));
										startActivity(intent);
										break;
									case 11:
										// 跳转到记录提醒
										PreferenceHelper.putString("info_activity", "false");
										intent.setClass(WebViewActivity.this,RemindActivity.class);
										startActivity(intent);
										break;
									case 12:
										// 获取经期基础数据
										sendHttpTask(new GetMenstruationBasicDataTask(CommonUtils.getSelfInfo().userId));
										break;
									case 13:
										// 跳转到设置出诊时间
										intent.setClass(WebViewActivity.this,DoctorVisitorTimeSetActivity.class);
										startActivity(intent);
										break;
									case 14:
										// 跳转到值班设置
										intent.setClass(WebViewActivity.this,DoctorOnDutySetActivity.class);
										startActivity(intent);
										break;
									case 15:
										// 跳转到健康日记(我的)
										intent.setClass(WebViewActivity.this,HealthDiaryActivity.class);
										startActivity(intent);
										break;
									case 16:
										// 跳转到客户管理
										if (TextUtils.isEmpty(param)) {
											toast("抱歉！param参数为空！");
										} else {
											intent.setClass(WebViewActivity.this,CustomerManageActivity.class);
											intent.putExtra("ID", param);
											startActivity(intent);
										}
										break;
									case 17:
										// 跳转到客户管理(PORO)
										if (TextUtils.isEmpty(param)) {
											toast("抱歉！param参数为空！");
										} else {
											intent.setClass(WebViewActivity.this,CustomerManageActivity.class);
											intent.putExtra("ID",param);
											intent.putExtra("PORO", 1);
											startActivity(intent);
										}
										break;
									case 18:
										// 跳转到设置
										intent.setClass(WebViewActivity.this,SettingActivity.class);
										startActivity(intent);
										break;
									case 19:
										intent.setClass(WebViewActivity.this,FdListActivity.class);
										startActivity(intent);
										break;
									case 20:
										// 跳转到我的收藏
										intent.setClass(WebViewActivity.this,FavoriteActivity.class);
										startActivity(intent);
										break;
									case 21:
										break;
									case 22:
										// 跳转到最近联系人
										intent.setClass(WebViewActivity.this,RecentFriendActivity.class);
										startActivity(intent);
										break;
									case 23:
										// 点击群聊，跳转到群聊
										intent.setClass(WebViewActivity.this,GroupActivity.class);
										startActivity(intent);
										break;
									case 24:
										// 点击标签，跳转到标签
										intent.setClass(WebViewActivity.this,LabelActivity.class);
										startActivity(intent);
										break;
									case 25:
										break;
									case 26:
										// 点击联系人新朋友，跳转到新朋友
										intent.setClass(WebViewActivity.this,NewFriendActivity.class);
										startActivity(intent);
										break;
									case 27:
										// 点击医生，跳转到医生
										intent.setClass(WebViewActivity.this,ShowNearDoctorsActivity.class);
										intent.putExtra("com.nu.extra.from.page",GuideFragment.class.getSimpleName());
										startActivity(intent);
										break;
									case 28:
										// 点击营养师，跳转到营养师
										intent.setClass(WebViewActivity.this,ShowNearDietitianActivity.class);
										intent.putExtra("com.nu.extra.from.page",GuideFragment.class.getSimpleName());
										startActivity(intent);
										break;
									case 29:
										// 点击在线医生，跳转到在线医生
										intent.setClass(WebViewActivity.this,ShowOnlineDoctorsActivity.class);
										startActivity(intent);
										break;
									case 30:
										break;
									case 31:
										// 跳转到文章库
										if (TextUtils.isEmpty(param)) {
											toast("抱歉！param参数为空！");
										} else {
											intent.setClass(WebViewActivity.this,DocLibActivity.class);
											intent.putExtra("com.nu.extra.root_tagid",Integer.valueOf(param));
											// The title key must exist or getString throws. An
											// empty title only leaves out the tag-name extra.
											String title = scene_info.getString("title");

											if (!TextUtils.isEmpty(title))
												intent.putExtra("com.nu.extra.root_tagname",scene_info.getString("title"));

											startActivity(intent);
										}
										break;
									case 32:
										// 跳转到今日运动成绩
										intent.setClass(WebViewActivity.this,SportsTodayActivity.class);
										startActivity(intent);
										break;
									case 33:
										// 跳转到会员食谱
										if (TextUtils.isEmpty(param)) {
											toast("抱歉！param参数为空！");
										} else {
											User user = CommonUtils.getSelfInfo();

											// Only a signed-in user whose noteCustomerType is 1
											// gets the recipe library; everyone else sees a toast.
											if (user != null && user.noteCustomerType == 1) {
												intent.setClass(WebViewActivity.this,DocLibActivity.class);
												intent.putExtra("com.nu.extra.root_tagid",Integer.valueOf(param));
												intent.putExtra("com.nu.extra.root_tagname","会员食谱");
												startActivity(intent);
											} else {
												toast("您还不是会员");
											}
										}
										break;
									case 34:
										// 跳转到我的医生
										if (TextUtils.isEmpty(param)) {
											toast("抱歉！param参数为空！");
										}
										else {
											intent.setClass(WebViewActivity.this,MyDoctorsActivity.class);
											startActivity(intent);
										}
										break;
									case 35:
										// 跳转到客户详情
										if (TextUtils.isEmpty(param)) {
											toast("抱歉！param参数为空！");
										}
										else {
											intent.setClass(WebViewActivity.this,CustomerDetailActivity.class);
											intent.putExtra("com.nu.extra.from.page",UserInfoActivity.class.getSimpleName());
											Customer customer = new Customer();
											customer.userId = Integer.valueOf(param);
											intent.putExtra("com.veltefen.extra.customer",customer);

											// The stored role decides the ISDOC flag: role 5 gives
											// "yes" and any other value, including an unset one,
											// gives "no".
											if (5 == PreferenceHelper.getInt("com.veltefen.xuser.role"))
												intent.putExtra("ISDOC", "yes");
											else
												intent.putExtra("ISDOC", "no");

											startActivity(intent);
										}
										break;
									case 36:
										// 拨打电话或发送短信
										if (TextUtils.isEmpty(param)) {
											toast("号码为空！");
										} else {
											// description "0" asks to confirm a phone call and "1"
											// opens an SMS draft to the number in param. Other
											// values do nothing.
											String mType = scene_info.getString("description");
											if (mType.equals("0")) {
												confirmDialog= new ConfirmDialog(WebViewActivity.this, new ConfirmDialog.DialogListener() {
															@Override
															public void ok() {
																confirmDialog.dismiss();
																// The number is kept in a field so
																// onRequestPermissionsResult can still dial it after
																// the permission prompt answers.
																phoneNum=param;
																if (ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
																	ActivityCompat.requestPermissions(WebViewActivity.this, new String[]{Manifest.permission.CALL_PHONE},PERMISSION_ACCESS_CALL_PHONE);

																} else {
																	// 直接拨打电话
																	callPhone(phoneNum);
																}
															}
														@Override
														public void cancle() {
															confirmDialog.dismiss();
														}
													});
												confirmDialog.setMessage(param);
												confirmDialog.setConfirm("呼叫");
												confirmDialog.setCancle("取消");
												confirmDialog.setCanceledOnTouchOutside(false);
												confirmDialog.show();

											}
											else if (mType.equals("1")) {
												// ACTION_SENDTO with a smsto: URI opens the
												// messaging app with the recipient and body filled
												// in. It does not send anything itself.
												Uri smsto = Uri.parse("smsto:" + param);
												Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsto);
												sendIntent.putExtra("sms_body","您好，与营养师的良好互动将提升干预效果，体重管家APP是干预的重要互动工具，请及时下载使用。下载地址： https://api.health.example/app/sms_down  登录名是您的手机号，密码：123456。");
												startActivity(sendIntent);
											}
										}
										break;
									case 37:
										// 跳转到减重过程记录界面
										JSONObject para=scene_info.getJSONObject("param");
										intent.setClass(WebViewActivity.this,LoseWeightFeelActivity.class);
										intent.putExtra("DAY", scene_info.getString("date"));
										intent.putExtra("feel",para.getString("feel"));
										intent.putExtra("baofugan",para.getInt("satiety"));
										intent.putExtra("qingsongchengdu",para.getInt("ease"));
										startActivity(intent);
										break;
									case 38:
										// 跳转到上传健康照片界面
										intent.setClass(WebViewActivity.this,UpLoadPersonalImageActivity.class);
										intent.putExtra("DAY", scene_info.getString("date"));
										intent.putExtra("USERID",scene_info.getInt("userid"));
										// param may be an empty string or "[]" when nothing was
										// recorded; only otherwise is it parsed as an object
										// holding a pic array and des text.
										if (scene_info.getString("param").length()> 0 && !scene_info.getString("param").equals("[]")) {
											JSONObject info=scene_info.getJSONObject("param");
											if (info.getJSONArray("pic")!=null){
												intent.putExtra("pic", info.getJSONArray("pic").toString());
											}
											intent.putExtra("des", info.getString("des"));
										}
										startActivity(intent);
										break;
									case 39:
										// 跳转到上传病例界面
										intent.setClass(WebViewActivity.this,UpLoadBingLiActivity.class);
										intent.putExtra("USERID",scene_info.getInt("userid"));
										intent.putExtra("DAY", scene_info.getString("date"));
										// Same rule as the photo case, but the object holds img
										// and physical.
										if (scene_info.getString("param").length()> 0 && !scene_info.getString("param").equals("[]")) {
											JSONObject info=scene_info.getJSONObject("param");
											if (info.getString("img")!=null){
												intent.putExtra("pic", info.getString("img"));
											}
											intent.putExtra("des", info.getString("physical"));
										}
										startActivity(intent);
										break;
									case 40:
										// 跳转到健康会议
										intent.setClass(WebViewActivity.this,HealthMeetingRoomListActivity.class);
										startActivity(intent);
										break;
									case 46:
										// 跳转到档案详情
										intent.setClass(WebViewActivity.this,ProfileDetailActivity.class);
										// The inner catch means a missing param still opens the
										// profile screen, just without PROFILE_ID.
										try {
											intent.putExtra("PROFILE_ID", scene_info.getString("param"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
										startActivity(intent);
										break;
									default:
										// Unknown type numbers show a toast asking the user to
										// wait for an app update.
										toast("请等待客户端升级");
										break;
									}

									break;
								case 2:
									// 站点内路由
									String urlInfo = scene_info.getString("url");
									String type_info = scene_info.getString("param");
									String titleinfo = scene_info.getString("title");

									Intent routeIntent = new Intent();
									// param chooses the target screen: "1" the mall, "3" the
									// data-input page, and "2", "4" or any other value a new
									// WebViewActivity.
									switch (type_info) {
									case "1":
										System.out.println("1===>>>NtMallActivity");
										routeIntent.setClass(WebViewActivity.this,NtMallActivity.class);
										break;
									case "2":
										System.out.println("2===>>>WebViewActivity");
										routeIntent.setClass(WebViewActivity.this,WebViewActivity.class);
										break;
									case "3":
										System.out.println("3===>>>UserDataInputWebViewActivity");
										routeIntent.setClass(WebViewActivity.this,UserDataInputWebViewActivity.class);
										break;
									case "4":
										System.out.println("4===>>>WebViewActivity");
										routeIntent.setClass(WebViewActivity.this,WebViewActivity.class);
										break;
									default:
										System.out.println("0===>>>WebViewActivity");
										routeIntent.setClass(WebViewActivity.this,WebViewActivity.class);
										break;
									}
									routeIntent.putExtra("TITLE", titleinfo);
									// getAddedUrl is applied only to URLs on the start URL's host.
									// URLs on other hosts are passed on unchanged.
									routeIntent.putExtra(
											"com.nu.extra.url",
											CommonUtils.isSameHost(urlInfo, WebViewActivity.this.url)
													? CommonUtils.getAddedUrl(urlInfo)
													: urlInfo
											);
									startActivity(routeIntent);
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						return UriService.post(uri, jsonStr);
					}
				} else if (url.contains("profile/report_pdf")) {
					// 打开PDF报告
					Intent intent = new Intent(WebViewActivity.this,PDFReaderActivity.class);
					// Report PDFs open in PDFReaderActivity. As with web routes, getAddedUrl is
					// applied only when the link is on the start URL's host.
					intent.putExtra("com.nu.extra.url",
							CommonUtils.isSameHost(url, WebViewActivity.this.url) ? CommonUtils.getAddedUrl(url) : url);
					intent.putExtra("TITLE", "评估报告");
					System.out.println(" ID =====>>>  "
							+ url.substring(url.lastIndexOf("/"), url.length()));

					// The ID is the last path segment. For example ".../profile/report_pdf/88"
					// gives "88"; the log line above prints "/88", with the slash.
					intent.putExtra("ID",
							url.substring(url.lastIndexOf("/") + 1, url.length()));
					startActivity(intent);
					return true;
				} else if (url.startsWith("wvjbscheme")) {
					// Returning false hands wvjbscheme links back to the WebView's own handling
					// instead of loading them here.
					return false;
				} else if (url.contains("wxpay_goods") && CommonUtils.isSameHost(url, WebViewActivity.this.url)) {    //获取wx支付所需的各个参数信息：appid,partnerid,prepayid,package,noncestr,times,sign
					// Appends the stored token and a version flag, choosing '&' when a query
					// already exists. For example "…/wxpay_goods?id=5" becomes
					// "…/wxpay_goods?id=5&token=<token>&wxpay_version=v2".
					final String payUrl = url + (url.contains("?") ? "&" : "?") + "token="
							+ PreferenceHelper.getString("com.veltefen.xuser.token")
							+ "&wxpay_version=v2";
					fetchThenPay(payUrl, true);
					return true;
				} else if (url.contains("alipay_goods") && CommonUtils.isSameHost(url, WebViewActivity.this.url)) {    //获取支付宝支付所需的各个参数信息：
					final String payUrl = url+(url.contains("?") ? "&" : "?")+"token="+PreferenceHelper.getString("com.veltefen.xuser.token")+"&alipay_version=v2";
					fetchThenPay(payUrl, false);
					return true;
				}
				// Any other URL, including one on another host, is loaded in this same WebView,
				// and the default navigation is consumed.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Ends the title progress shown when there was no header title and reveals the
				// WebView.
				hideTitleProgress();
				mWebView.setVisibility(View.VISIBLE);
			}
		});
		xwebchromeclient = new myWebChromeClient();
		mWebView.setWebChromeClient(xwebchromeclient);

		WebSettings webSettings = mWebView.getSettings();

		try {
			// An exception while enabling JavaScript is only logged, and setup continues.
			webSettings.setJavaScriptEnabled(true);

		} catch (Exception e) {
			Log.i("xxxx", e.toString());
		}

		// 启用H5存储数据支持
		webSettings.setDomStorageEnabled(true);
		// 不使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 确保正确加载H5标签中移动端的meta标签
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		// Mixed-content mode exists only from API 21 on. Compatibility mode lets some http
		// resources load inside https pages.
		if (Build.VERSION.SDK_INT >= 19) {
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				webSettings
						.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			}
		}

		// The extras are read after the client is installed but before loadUrl. The url field is
		// therefore set before any navigation callback reads it.
		url = getIntent().getStringExtra("com.nu.extra.url");
		title = getIntent().getStringExtra("com.nu.extra.title");
		desc = getIntent().getStringExtra("com.nu.extra.desc");
		icon = getIntent().getStringExtra("com.nu.extra.icon");
		fileSize = getIntent().getLongExtra("SIZE", -1);

		// A missing URL, or one that fails to decode, falls back to a fixed home page.
		if (TextUtils.isEmpty(url))
			url = "http://www.home.example";
		else {
			try {
				url = URLDecoder.decode(url, "UTF-8");
			} catch (Exception e) {
				url = "http://www.home.example";
			}
		}

		if (fileSize >= 0) {
			downloadLayout.setVisibility(View.VISIBLE);
			fileSizeTxt.setText(FileUtils.formatFileSize(fileSize));
			downloadTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 去掉查询参数
					int queryIndex = url.indexOf("?");
					String fileUrl = queryIndex >= 0 ? url.substring(0, queryIndex) : url;
					FileDownloader
							.createInstance(new FileDownloader.FileDownListener() {

								@Override
								public void onDownFinish(File file) {
									progressDialog.dismiss();
									toast("下载完成");
								}

								@Override
								public void onProgress(int progress) {
									// show is called on every progress update so the dialog
									// appears on the first one. onDownFinish dismisses it.
									progressDialog.show();
									progressDialog.setProgress(progress);
								}

								@Override
								public void onDownloadFialed(int errorCode) {
									toast("下载失败，错误代码" + errorCode);
								}
							}, getBaseContext()).download(fileUrl, headTitle);
				}
			});
		} else
			downloadLayout.setVisibility(View.GONE);

		try {
			// Decodes the icon URL. A null icon makes decode throw; the exception is swallowed, so
			// icon stays null.
			icon = URLDecoder.decode(icon, "UTF-8");
		} catch (Exception e) {
		}

		// The share extra switches on the right header button, whose click opens the share menu.
		boolean b = getIntent().getBooleanExtra("com.veltefen.extra.share", false);
		if (b) {
			setRightBtnImg(R.drawable.ic_user_info_setting);
		}

		mWebView.loadUrl(url);

		// Relaxes the StrictMode thread policy for the main thread so it permits all operations,
		// including disk and network access.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("sss", "xxx");

	}

	@Override
	public void leftBtnClick(View v) {
		// The back button walks the page history first and closes the activity only when there is
		// no page to go back to.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else
			finish();
	}

	@Override
	public void closeTxtClick(View view) {
		finish();
	}

	@Override
	public void rightBtnClick(View v) {
		super.rightBtnClick(v);

		// The dialog's which index follows this array, so labels 0 to 4 map to cases 0 to 4 below.
		String[] items = new String[] { "收藏", "转发", "分享到健康圈", "分享到微信朋友圈",
				"分享到微信朋友" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("分享").setItems(items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0: // 收藏
							// doc2msg is called with destination 0 and body type 1, so the
							// message's source is the current user.
							msgHtml = doc2msg(url, title, icon, desc, 0, 1);
							favorite(msgHtml);
							break;
						case 1: // 转发
							msgHtml = doc2msg(url, title, icon, desc, 0, 1);
							forward(msgHtml);
							break;
						case 2: // 分享到健康圈
							share2Circle();
							break;
						case 3: // 分享到微信朋友圈
							share2WxMessage(SendMessageToWX.Req.WXSceneTimeline);
							break;
						case 4: // 分享到微信朋友
							share2WxMessage(SendMessageToWX.Req.WXSceneSession);
							break;
						case 5: // 分享到微博
							share2Weibo();
							break;
						}
					}
				});

		builder.show();
	}

	private void share2Circle() {
		CircleMessage msg = new CircleMessage();
		msg.title = title;
		msg.intro = desc;
		msg.icon = icon;
		msg.href = url;
		Intent intent = new Intent(this, SendCircleLinkerMsgActivity.class);
		intent.putExtra("com.veltefen.extra.msg", msg);
		startActivity(intent);
	}

	private void share2WxMessage(final int scene) {
		// The WeChat API object is created and registered lazily on first use, then reused for
		// later shares and payments.
		if (iwxapi == null) {
			iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
			iwxapi.registerApp("YOUR_WX_APP_ID");
			if (iwxapi == null) {
				toast("微信接口初始化失败");
				return;
			}
		}

		if (scene == SendMessageToWX.Req.WXSceneTimeline
				|| scene == SendMessageToWX.Req.WXSceneSession) {
			if (!TextUtils.isEmpty(icon)) {
				// With an icon, the thumbnail is fetched first and the request is sent from the
				// download callback. Without one, the bundled logo is used at once.
				FileResManager.getInstance().get(icon, new FileResManager.DownloadListener() {
					@Override
					public void onDownloadEnd(int code, String path) {
						Bitmap bitmap = null;

						// Code 0 with a non-empty path means the file is on disk. Any other
						// result, or a file that fails to decode, falls back to the logo.
						if (code == 0 && !TextUtils.isEmpty(path)) {
							try {
								FileInputStream is = new FileInputStream(path);
								bitmap = BitmapFactory.decodeStream(is);
							} catch (Exception e) {
								bitmap = null;
							}
						}

						if (bitmap == null) {
							bitmap = BitmapFactory.decodeResource(
									getResources(), R.drawable.logo64);
						}

						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = url;
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = title;
						msg.description = desc;
						msg.setThumbImage(bitmap);
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// The current time in milliseconds serves as the transaction id that tags
						// this request.
						req.transaction = String.valueOf(System
								.currentTimeMillis());
						req.message = msg;
						req.scene = scene;

						iwxapi.sendReq(req);
					}
				});
			} else {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = desc;
				msg.setThumbImage(BitmapFactory.decodeResource(getResources(),
						R.drawable.logo64));
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				req.scene = scene;
				iwxapi.sendReq(req);
			}
		}
	}

	private void share2Weibo() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first leaves fullscreen video, then goes back in the page history. Only when
			// neither applies does the default handling run.
			if (inCustomView()) {
				hideCustomView();
				return true;
			} else if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			}

			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mWebView != null) {
			// Stops loading and detaches child views before destroy, so the WebView does no more
			// work once the activity is gone.
			mWebView.stopLoading();
			mWebView.removeAllViews();
			mWebView.destroy();
		}
	}

	private void forward(MsgHtml msgHtml) {
		ArrayList<MsgBase> msgList = new ArrayList<MsgBase>();
		msgList.add(msgHtml);
		// Wraps the single message in a list for the contact picker's forward flow, with mode 1.
		ContactActivityHelper.forward(this, msgList, 1);
	}

	private void favorite(MsgHtml msgHtml) {
		if (msgHtml != null) {
			User user = CommonUtils.getSelfInfo();
			// Sends the favorite request with the signed-in user. A null message only shows a
			// failure toast.
			sendHttpTask(new AddFavoriteTask(msgHtml, user));
		} else
			toastL("收藏失败");
	}

	private MsgHtml doc2msg(String url, String title, String icon,
			String desc, int msgSrcId, int forwardBodyType) {
		// Builds a type-5 HTML message from the page details. The sender id comes from
		// preferences, and createTime is the current time.
		int selfId = PreferenceHelper.getInt("com.veltefen.xuser.userid");

		MsgHtml msg = (MsgHtml) MsgFactory.newMsg(1, 5);
		msg.setDstId(msgSrcId);
		msg.status = 0;
		msg.flags = 0;
		msg.msgCategory = forwardBodyType;
		msg.createTime = System.currentTimeMillis();
		msg.createId = selfId;

		msg.srcType = forwardBodyType;
		// Body type 1 makes the sender the source and 2 makes msgSrcId the source. Any other value
		// leaves createType and srcId as the factory set them.
		if (forwardBodyType == 1) {
			msg.createType = 1;
			msg.srcId = selfId;
		} else if (forwardBodyType == 2) {
			msg.createType = 1;
			msg.srcId = msgSrcId;
		}

		msg.setUrl(url);
		msg.setTitle(title);
		msg.setIcon(icon);
		msg.setIntro(desc);

		return msg;
	}

	/**
	 * 是否有视频播放
	 */
	public boolean inCustomView() {
		// A non-null xCustomView means a video is fullscreen.
		return (xCustomView != null);
	}

	/**
	 * 隐藏播放视频方法
	 */
	public void hideCustomView() {
		// Delegates to the chrome client, then forces portrait in case the client returned early
		// because no video was shown.
		xwebchromeclient.onHideCustomView();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * 自定义WebChromeClient状态
	 */
	public class myWebChromeClient extends WebChromeClient {
		/**
		 * Loading view for video, inflated on first request and reused after that.
		 */
		private View xprogressvideo;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {

			// The orientation and the frame change before the duplicate check. A second request
			// therefore leaves the WebView frame hidden while the first video stays shown.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mWebviewFrame.setVisibility(View.INVISIBLE);
			if (xCustomView != null) {
				// A video is already fullscreen, so the new view is refused at once through its
				// own callback.
				callback.onCustomViewHidden();
				return;
			}

			mFullscreen.addView(view);
			xCustomView = view;
			xCustomViewCallback = callback;
			mFullscreen.setVisibility(View.VISIBLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		}

		@Override
		public void onHideCustomView() {
			// Does nothing when no video is fullscreen, so repeated back presses are harmless.
			if (xCustomView == null)
				return;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			xCustomView.setVisibility(View.GONE);
			mFullscreen.removeView(xCustomView);
			xCustomView = null;
			mFullscreen.setVisibility(View.GONE);
			// Tells the WebView its fullscreen view was removed. The steps after it restore the
			// normal layout and clear the window's fullscreen flag.
			xCustomViewCallback.onCustomViewHidden();

			mWebviewFrame.setVisibility(View.VISIBLE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		@Override
		public View getVideoLoadingProgressView() {
			// The view is inflated once and the same instance is returned on every later call.
			if (xprogressvideo == null) {
				LayoutInflater inflater = LayoutInflater
						.from(WebViewActivity.this);
				xprogressvideo = inflater.inflate(R.layout.video_loading_progress, null);

			}
			return xprogressvideo;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// 进度条显示
			if (newProgress == 100) {
				// At 100 the bar is hidden. Nothing here shows it again, so later page loads show
				// no bar.
				pbProgress.setVisibility(View.GONE);
			} else {
				pbProgress.setProgress(newProgress);
			}

			super.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * Request code that ties the CALL_PHONE permission answer back to onRequestPermissionsResult.
	 */
	private int PERMISSION_ACCESS_CALL_PHONE = 22;   //权限申请请求码
	private String phoneNum;

	/**
	 * 拨打电话
	 */
	private void callPhone(String phoneNum){
		// ACTION_CALL dials directly without showing the dialer. Any exception from starting it,
		// such as a missing permission, is swallowed.
		Intent intent= new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
		try { startActivity(intent); } catch (Exception e) { /* Do nothing */ }
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the call-permission code is handled here. It dials the saved number if the first
		// grant result is PERMISSION_GRANTED; every other request code goes to the superclass.
		if (requestCode == PERMISSION_ACCESS_CALL_PHONE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 申请成功
				// 拨打电话
				callPhone(phoneNum);
			} else {
				toast("申请权限失败");
			}

			return;
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * 在子线程中请求支付参数，回到主线程以微信（wx）或支付宝支付
	 */
	private void fetchThenPay(final String payUrl, final boolean wx) {
		// The HTTP fetch blocks, so it runs on a new thread. The payment step is posted back with
		// runOnUiThread only after responseObj has been assigned.
		new Thread(new Runnable() {
			@Override
			public void run() {
				responseObj = getHtmlJsonByUrl(payUrl);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// wx chooses WeChat Pay; otherwise the Alipay path runs.
						if (wx)
							WXPay();
						else
							ALPay();
					}
				});
			}
		}).start();
	}

	/**
	 * 请求URL通过JSON返回结果
	 */
	public static JSONObject getHtmlJsonByUrl(String address) {
		// Returns the response body parsed as JSON, or null on any failure: a bad URL, a
		// connection or read error, or text that isn't JSON.
		JSONObject jsonObject = null;
		try {
			URL url = new URL(address);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			InputStreamReader isr = new InputStreamReader(urlConnection.getInputStream(), "utf-8");
			Scanner scanner = new Scanner(isr);
			StringBuffer buffer = new StringBuffer();
			// Lines are joined without separators. A JSON body split over several lines still
			// parses, because JSON ignores the missing whitespace.
			while (scanner.hasNext()) {
				buffer.append(scanner.nextLine());
			}
			jsonObject = new JSONObject(buffer.toString());

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		return jsonObject;
	}

	/**
	 * 微信支付
	 */
	public void WXPay() {
		try {
			// A null responseObj, or a missing key, throws into the catch-all below, and then no
			// request is sent.
			JSONObject obj = responseObj.getJSONObject("obj");

			PayReq request = new PayReq();
			// The seven fields are copied as strings from the server's obj. The server provides
			// the signature, and nothing is computed on the device.
			request.appId=obj.getString("appid");
			request.partnerId=obj.getString("partnerid");
			request.prepayId=obj.getString("prepayid");
			request.packageValue=obj.getString("package");
			request.nonceStr=obj.getString("noncestr");
			request.timeStamp=obj.getString("timestamp");
			request.sign= obj.getString("sign");

			// The API object is created here if sharing has not created it yet. No registerApp
			// call happens on this path.
			if (iwxapi == null)
				iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
			boolean result= iwxapi.sendReq(request);
			if (!result) {
				toastL("微信请求发送失败");
			}

		}catch (Exception e){
		}

		try {
			// If the reply carries a non-empty errmsg, it is shown to the user. A missing errmsg
			// key throws JSONException, which is only printed.
			if (responseObj != null && !TextUtils.isEmpty(responseObj.getString("errmsg"))) {
				// 显示错误原因
				toastL("微信支付参数异常："
						+ responseObj.getString("errmsg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created while the activity is constructed, so it delivers messages on the main thread; the
	 * Alipay worker thread posts its result here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					// Wraps the raw result string from PayTask and reads its status code. Per the
					// comments below, 9000 means success and 8000 means confirmation is pending.
					PayResult payResult = new PayResult((String) msg.obj);

					payResult.getResult();

					String resultStatus = payResult.getResultStatus();

					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {

					} else {
						// 支付结果确认中
						if (TextUtils.equals(resultStatus, "8000")) {

						}
					}
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * 支付宝支付
	 */
	public void ALPay(){
		try{
			// The payment string comes ready-made from the server's orderString key. A null
			// responseObj or a missing key lands in the catch-all, and no payment starts.
			JSONObject orderInfoObj=responseObj.getJSONObject("obj");
			getOrderInfo(orderInfoObj);
			final String payInfo = orderInfoObj.getString("orderString");

			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					// PayTask is given this activity, and the result string goes to mHandler
					// tagged with SDK_PAY_FLAG.
					PayTask alipay = new PayTask(WebViewActivity.this);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(payInfo, true);

					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};

			// 在子线程中调用
			Thread payThread = new Thread(payRunnable);
			// pay is called on its own thread, as the comment above requires, and the result comes
			// back through mHandler.
			payThread.start();

		}catch (Exception e){

		}
	}

	/**
	 * create the order info. 创建订单信息
	 */
	public String getOrderInfo(JSONObject orderInfo) {
		//签约合作者身份ID
		String orderInfoStr = "partner=" + "\"";
		try {
			// Builds key="value" pairs joined by '&', and returns null as soon as any source key
			// is missing. For example partner P and seller S begin the string with
			// partner="P"&seller_id="S".
			orderInfoStr += orderInfo.getString("partner");
		} catch (JSONException e) {
			return null;
		}
		orderInfoStr += "\"";

		//签约卖家支付宝账号
		String para="&seller_id=";
		orderInfoStr = orderInfoStr + para+"\"";
		try {
			orderInfoStr =orderInfoStr+ orderInfo.getString("seller");
		} catch (JSONException e) {
			return null;
		}
		orderInfoStr +="\"";

		//商户网站唯一订单号
		orderInfoStr = orderInfoStr + "&out_trade_no=" + "\"";
		try {
			orderInfoStr =orderInfoStr+ orderInfo.getString("tradeno");
		} catch (JSONException e) {
			return null;
		}
		orderInfoStr =orderInfoStr+ "\"";

		//商品名称
		orderInfoStr =orderInfoStr+ "&subject=" + "\"";
		try {
			orderInfoStr =orderInfoStr+ orderInfo.getString("productname");
		} catch (JSONException e) {
			return null;
		}
		orderInfoStr += "\"";

		// 商品详情
		orderInfoStr = orderInfoStr +"&body=" + "\"";
		try {
			orderInfoStr = orderInfoStr+orderInfo.getString("productdescription");
		} catch (JSONException e) {
			return null;
		}
		orderInfoStr += "\"";

		// 商品金额
		orderInfoStr = orderInfoStr + "&total_fee=" + "\"";
		try {
			orderInfoStr = orderInfoStr+orderInfo.getString("amount");
		} catch (JSONException e) {
			return null;
		}
		orderInfoStr += "\"";

		// 服务器异步通知页面路径
		orderInfoStr = orderInfoStr +"&notify_url=" + "\"";
		try {
			orderInfoStr = orderInfoStr+orderInfo.getString("notifyurl");
		} catch (JSONException e) {
			return null;
		}
		orderInfoStr += "\"";

		// 服务接口名称， 固定值
		orderInfoStr = orderInfoStr + "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfoStr = orderInfoStr + "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfoStr = orderInfoStr + "&_input_charset=\"utf-8\"";


		// 设置未付款交易的超时时间
		orderInfoStr = orderInfoStr + "&it_b_pay="+ "\"30m\"";

		// The result ends with fixed values for service, payment type, charset and a 30-minute
		// timeout for unpaid orders.
		return orderInfoStr;
	}
}
