/*
 * Shows the member's video introduction page in a WebView and lets the user replace or clear the
 * video behind it. The header's edit button offers add or delete: add opens the system picker for
 * a video, and its path goes to FileResManager for upload. Both the upload callback and update()
 * turn a finished upload into a SetVideoIntroUrlTask, while delete sends that task with an empty
 * URL, and a successful save reloads the WebView. Links with the ntwm scheme inside the page are
 * not loaded; they are decoded into a JSON command that opens one of many app screens and are then
 * handed to UriService.post.
 */
package com.melnetor.swm.mine.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melnetor.swm.R;
import com.melnetor.swm.UriService;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.FileResManager;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.contact.activity.GroupActivity;
import com.melnetor.swm.contact.activity.LabelActivity;
import com.melnetor.swm.contact.activity.NewFriendActivity;
import com.melnetor.swm.contact.activity.RecentFriendActivity;
import com.melnetor.swm.contact.activity.UserInfoActivity;
import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomListActivity;
import com.melnetor.swm.discovery.activity.Base64;
import com.melnetor.swm.discovery.activity.FriendCircleActivity;
import com.melnetor.swm.discovery.activity.NtMallActivity;
import com.melnetor.swm.discovery.activity.OpenSquareNewActivity;
import com.melnetor.swm.discovery.activity.PersonalFriendCircleActivity;
import com.melnetor.swm.discovery.activity.ShowNearDietitianActivity;
import com.melnetor.swm.discovery.activity.ShowNearDoctorsActivity;
import com.melnetor.swm.discovery.activity.ShowOnlineDoctorsActivity;
import com.melnetor.swm.guide.ContentUtil;
import com.melnetor.swm.guide.GuideFragment;
import com.melnetor.swm.guide.activity.MyDoctorsActivity;
import com.melnetor.swm.guide.activity.UserDataInputWebViewActivity;
import com.melnetor.swm.http.GetMenstruationBasicDataTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetVideoIntroUrlTask;
import com.melnetor.swm.http.UploadFileTask;
import com.melnetor.swm.http.UploadTask;
import com.melnetor.swm.message.activity.ChatActivity;
import com.melnetor.swm.message.activity.DocLibActivity;
import com.melnetor.swm.mine.customer.CustomerDetailActivity;
import com.melnetor.swm.mine.customer.CustomerManageActivity;
import com.melnetor.swm.mine.health.HealthDiaryActivity;
import com.melnetor.swm.mine.health.LoseWeightFeelActivity;
import com.melnetor.swm.mine.health.SportsTodayActivity;
import com.melnetor.swm.mine.health.UpLoadBingLiActivity;
import com.melnetor.swm.mine.health.UpLoadPersonalImageActivity;
import com.melnetor.swm.mine.health.WeightChartActivity;
import com.melnetor.swm.model.Customer;
import com.melnetor.swm.model.Group;
import com.melnetor.swm.model.User;
import com.melnetor.swm.utils.ConfirmDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the upload listener, so FileResManager reports the picked video's upload
 * result through onUploadEnd.
 */
public class MyVideoIntroActivity extends BaseActivity implements FileResManager.UploadListener{
	private WebView mWebView;
	/**
	 * Time of the last accepted ntwm link, in milliseconds; starting at 0 lets the first link
	 * through the 3-second check.
	 */
	private long mLastSyncTime = 0;
	/**
	 * Set from the picked video in onActivityResult: filePath is the resolved path, fileName the
	 * text after its last slash and fileType the text after its last dot.
	 */
	private String fileType,filePath,fileName,fileUrl,fileThumb;
	private int fileBytes;
	private UploadTask uploadTask;
	private UploadFileTask uploadFileTask;
	/**
	 * Holds the scene_info param of the latest app link; the call dialog's ok() reads it after
	 * shouldOverrideUrlLoading has returned, so it must live in a field. Inside the WebView client
	 * a local of the same name shadows it, which is why the code writes
	 * MyVideoIntroActivity.this.param.
	 */
	private String param;
	long file_size;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video_intro);
	    setHeaderTitle("视频介绍");
	    setRightBtnTxt("编辑");
	    TextView rightBtn = (TextView) findViewById(R.id.rightTxtBtn);
	    if (rightBtn != null) {
		    rightBtn.setVisibility(View.VISIBLE);
		    // Tapping edit shows a three-item list; choosing any item dismisses the list, and the
		    // third item (cancel) matches no case, so nothing more happens.
		    rightBtn.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
				    AlertDialog.Builder builder = new AlertDialog.Builder(MyVideoIntroActivity.this);
				    String[] action = {"新增","删除","取消"};
				    builder.setItems(action, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
							switch(which){
								case 0:
									// Add: lets the user pick any openable video; request code 1
									// is the value onActivityResult checks for.
									Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
									intent.setType("video/*");
									intent.addCategory(Intent.CATEGORY_OPENABLE);
									startActivityForResult(intent, 1);
									break;
								case 1:
									// Delete: sends an empty video URL, and when that request
									// succeeds update() reloads the page.
									sendHttpTask(new SetVideoIntroUrlTask(""));
							}
					    }
				    });
				    builder.show();
			    }
		    });
	    }
        mWebView = (WebView) findViewById(R.id.webview);
        // Passing false clears only the in-memory cache and leaves disk files in place.
        mWebView.clearCache(false);
        mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// App commands use the ntwm scheme; any other URL is loaded inside this same
				// WebView further down.
				if (url.startsWith("ntwm://")) {
					// only pages on the intro page's host may run app commands
					if (!CommonUtils.isSameHost(view.getUrl(), "https://api.health-app.example/member/video")) {
						// Returning true swallows the link without loading it or opening anything.
						return true;
					}
					// ignore repeated app links within 3 seconds
					if (System.currentTimeMillis() - mLastSyncTime < 3000L) {
						return true;
					}
					// The command is the jparams query value, Base64-encoded JSON. With no jparams
					// the text stays "{}", which has no scene_type, so getInt throws and the catch
					// falls straight through to UriService.post.
					Uri uri = Uri.parse(url);
					String param = uri.getQueryParameter("jparams");
					String jString = "{}";
					byte[] b;
					if (!TextUtils.isEmpty(param)) {
						b = Base64.decode(param);
						jString = new String(b);
					}
					// The throttle clock restarts for each link that passes the two checks, even
					// one whose JSON later fails to parse.
					mLastSyncTime = System.currentTimeMillis();
					JSONObject jobj;
					try {
						jobj = new JSONObject(jString);
                        int type;
                        // Example: jparams decoding to
                        // {"scene_type":1,"scene_info":{"type":2,"param":"57"}} reaches case 2 and
                        // opens UserInfoActivity with user id 57. A scene_type other than 1 or 2
                        // opens nothing.
                        int scene_type = jobj.getInt("scene_type");
                        JSONObject jobj_info = jobj.getJSONObject("scene_info");
                        if (scene_type == 1) {
                            // Both keys are required: getString and getInt throw JSONException
                            // when param or type is missing, which skips the whole switch.
                            MyVideoIntroActivity.this.param = jobj_info.getString("param");
                            type = jobj_info.getInt("type");
                            // One Intent is built per command; cases that only toast or do nothing
                            // never start it.
                            Intent intent = new Intent();
                            switch (type) {
								case 1:
									// Cases that need an id test param for emptiness first and
									// show a toast instead of opening the screen.
									if (TextUtils.isEmpty(MyVideoIntroActivity.this.param)) {
										toast("抱歉！查无此人");
									} else {
										intent.setClass(getBaseContext(), ChatActivity.class);
										intent.putExtra("com.nu.extra.sessionid",
												Integer.valueOf(MyVideoIntroActivity.this.param));
										// Case 3 reuses this ChatActivity with category 2 and a
										// group id as the session id.
										intent.putExtra("com.nu.extra.msgcategory", 1);
										startActivity(intent);
									}
									break;
								case 2:
									if (TextUtils.isEmpty(MyVideoIntroActivity.this.param)) {
										toast("抱歉！无法查看此人资料！");
									} else {
										intent.setClass(getBaseContext(), UserInfoActivity.class);
										intent.putExtra("com.nu.extra.userid", Integer.valueOf(MyVideoIntroActivity.this.param));
										startActivity(intent);
									}
									break;

								case 3:
									if (TextUtils.isEmpty(MyVideoIntroActivity.this.param)) {
										toast("抱歉！您暂时没有患者群！");
									} else {
										intent.setClass(getBaseContext(), ChatActivity.class);
										Group group = new Group();
										group.groupId = Integer.valueOf(MyVideoIntroActivity.this.param);
										intent.putExtra("com.nu.extra.sessionid", group.groupId);
										intent.putExtra("com.nu.extra.msgcategory", 2);
										startActivity(intent);
									}

									break;
								case 4:
									// 我的客户
									break;
								case 5:
									// 门诊信息
									break;

								case 6:
									// 个人信息
									intent.setClass(getBaseContext(), MyInfoActivity.class);
									startActivity(intent);
									break;
								case 7:
									// 个人动态
									if (TextUtils.isEmpty(MyVideoIntroActivity.this.param)) {
										toast("抱歉！param参数为空！");
									} else {
										intent.setClass(getBaseContext(), PersonalFriendCircleActivity.class);
										intent.putExtra("USERID", MyVideoIntroActivity.this.param);
										startActivity(intent);
									}
									break;
								case 8:
									// 朋友圈
									intent.setClass(getBaseContext(), FriendCircleActivity.class);
									startActivity(intent);
									break;
								case 9:
									// 精彩广场
									intent.setClass(getBaseContext(), OpenSquareNewActivity.class);
									intent.putExtra("com.nu.extra.from.page", "GuideFragment");

									startActivity(intent);
									break;
								case 10:
									if (TextUtils.isEmpty(MyVideoIntroActivity.this.param)) {
										toast("抱歉！param参数为空！");
									} else {
										intent.setClass(getBaseContext(), WeightChartActivity.class);
										intent.putExtra("USERID", Integer.valueOf(MyVideoIntroActivity.this.param));
										startActivity(intent);
									}
									break;
								case 11:
									// The flag is written before startActivity, so it is already
									// stored when RemindActivity starts.
									PreferenceHelper.putString("info_activity", "false");//跳转提醒页面的标识
									intent.setClass(getBaseContext(), RemindActivity.class);
									startActivity(intent);
									break;
								case 12:
									// Opens no screen; it only sends a request for the signed-in
									// user's data, using the id from CommonUtils.getSelfInfo().
									sendHttpTask(new GetMenstruationBasicDataTask(CommonUtils.getSelfInfo().userId));
									break;
								case 13:
									intent.setClass(getBaseContext(), DoctorVisitorTimeSetActivity.class);
									startActivity(intent);
									break;
								case 14:
									intent.setClass(getBaseContext(), DoctorOnDutySetActivity.class);
									startActivity(intent);
									break;
								case 15:
									// 健康日记
									intent.setClass(getBaseContext(), HealthDiaryActivity.class);
									startActivity(intent);
									break;
								case 16:
									// 我的顾客健康管理图表界面
									if (TextUtils.isEmpty(MyVideoIntroActivity.this.param)) {
										toast("抱歉！param参数为空！");
									} else {
										intent.setClass(getBaseContext(), CustomerManageActivity.class);
										intent.putExtra("ID", MyVideoIntroActivity.this.param);
										startActivity(intent);
									}
									break;
								case 17:
									// 我的顾客－我的对比
									if (TextUtils.isEmpty(MyVideoIntroActivity.this.param)) {
										toast("抱歉！param参数为空！");
									} else {
										intent.setClass(getBaseContext(), CustomerManageActivity.class);
										intent.putExtra("ID", MyVideoIntroActivity.this.param);
										// Same screen and ID extra as case 16; the added PORO
										// value of 1 is the only difference.
										intent.putExtra("PORO", 1);
										startActivity(intent);
									}
									break;
								case 18:
									// 设置界面
									intent.setClass(getBaseContext(), SettingActivity.class);
									startActivity(intent);
									break;
								case 19:
									// 粉丝列表
									intent.setClass(getBaseContext(), FdListActivity.class);
									startActivity(intent);
									break;
								case 20:
									// 喜欢列表
									intent.setClass(getBaseContext(), FavoriteActivity.class);
									startActivity(intent);
									break;
								case 21:
									// 浏览痕迹

									break;
								case 22:
									// 最近好友
									intent.setClass(getBaseContext(), RecentFriendActivity.class);
									startActivity(intent);
									break;
								case 23:
									// 群列表
									intent.setClass(getBaseContext(), GroupActivity.class);
									startActivity(intent);
									break;
								case 24:
									// 关注用户
									intent.setClass(getBaseContext(), LabelActivity.class);
									startActivity(intent);
									break;
								case 25:
									// 系统消息
									break;
								case 26:
									// 新的朋友
									intent.setClass(getBaseContext(), NewFriendActivity.class);
									startActivity(intent);
									break;
								case 27:
									// 查询附近医生
									intent.setClass(getBaseContext(), ShowNearDoctorsActivity.class);
									intent.putExtra("com.nu.extra.from.page", GuideFragment.class.getSimpleName());
									startActivity(intent);
									break;
								case 28:
									// 搜索营养师
									intent.setClass(getBaseContext(), ShowNearDietitianActivity.class);
									intent.putExtra("com.nu.extra.from.page", GuideFragment.class.getSimpleName());
									startActivity(intent);
									break;
								case 29:
									// 查询在线医生
									intent.setClass(getBaseContext(), ShowOnlineDoctorsActivity.class);
									startActivity(intent);
									break;
								case 30:
									// 公告消息

									break;
								case 31:
									// 功能库
									// 标签名为title
									if (TextUtils.isEmpty(MyVideoIntroActivity.this.param)) {
										toast("抱歉！param参数为空！");
									} else {
										intent.setClass(getBaseContext(), DocLibActivity.class);
										intent.putExtra("com.nu.extra.root_tagid",
												Integer.valueOf(MyVideoIntroActivity.this.param));
										// title is read with getString, which throws when the key
										// is absent; the catch then runs and DocLibActivity is not
										// opened.
										if (!TextUtils.isEmpty(jobj_info.getString("title"))) {
											intent.putExtra("com.nu.extra.root_tagname", jobj_info.getString("title"));
										}
										startActivity(intent);
									}
									break;
								case 32:
									// 今日运动
									intent.setClass(getBaseContext(), SportsTodayActivity.class);
									startActivity(intent);
									break;
								case 33:
									// 会员食谱
									if (TextUtils.isEmpty(MyVideoIntroActivity.this.param)) {
										toast("抱歉！param参数为空！");
									} else {
										User selfUser = CommonUtils.getSelfInfo();
										// Only a user whose noteCustomerType is 1 gets the
										// library; anyone else, or a null self user, gets the
										// not-a-member toast.
										if (selfUser != null && selfUser.noteCustomerType == 1) {
											intent.setClass(getBaseContext(), DocLibActivity.class);
											intent.putExtra("com.nu.extra.root_tagid",
													Integer.valueOf(MyVideoIntroActivity.this.param));
											intent.putExtra("com.nu.extra.root_tagname", "会员食谱");
											startActivity(intent);
										} else {
											toast("您还不是会员");
										}
									}
									break;
								case 34:
									// 我的医生
									if (TextUtils.isEmpty(MyVideoIntroActivity.this.param)) {
										toast("抱歉！param参数为空！");
									} else {
										intent.setClass(getBaseContext(), MyDoctorsActivity.class);
										startActivity(intent);
									}
									break;
								case 35:
									// 通讯录好友详情页面
									if (TextUtils.isEmpty(MyVideoIntroActivity.this.param)) {
										toast("抱歉！param参数为空！");
									} else {
										intent.setClass(getBaseContext(), CustomerDetailActivity.class);
										intent.putExtra("com.nu.extra.from.page", UserInfoActivity.class.getSimpleName());
										Customer customer = new Customer();
										customer.userId = Integer.valueOf(MyVideoIntroActivity.this.param);
										intent.putExtra("com.veltefen.extra.customer", customer);
										// ISDOC is "yes" only when the stored role equals 5, and
										// "no" for any other value.
										if (5 == PreferenceHelper
												.getInt("com.veltefen.xuser.role")) {
											intent.putExtra("ISDOC", "yes");
										} else {
											intent.putExtra("ISDOC", "no");
										}
										startActivity(intent);
									}
									break;
								case 36:
									// 此参数为一个号码：description 为 0 时弹出是否拨打，为 1 时调用系统短信发送短信

									if (TextUtils.isEmpty(MyVideoIntroActivity.this.param)) {
										toast("号码为空！");
									} else {
										// A description of "0" asks before calling and "1" opens
										// an SMS draft; any other value does nothing.
										if (jobj_info.getString("description").equals("0")) {
											// The dialog is kept in confirmDialog so both
											// callbacks can dismiss it.
											confirmDialog = new ConfirmDialog(MyVideoIntroActivity.this, new ConfirmDialog.DialogListener() {
												@Override
												public void ok() {
													confirmDialog.dismiss();
													// Without CALL_PHONE this tap only requests the
													// permission with request code 4 and returns, so the
													// number is not dialled on this tap.
													if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
														ActivityCompat.requestPermissions(MyVideoIntroActivity.this,
																new String[]{Manifest.permission.CALL_PHONE},
																4);
														return;
													}
													Intent intent = new Intent(Intent.ACTION_CALL,
															Uri.parse("tel:" + MyVideoIntroActivity.this.param));
													startActivity(intent);

												}

												@Override
												public void cancle() {
													confirmDialog.dismiss();
												}
											});
											confirmDialog.setMessage(MyVideoIntroActivity.this.param);
											confirmDialog.setConfirm("呼叫");
											confirmDialog.setCancle("取消");
											confirmDialog.setCanceledOnTouchOutside(false);
											confirmDialog.show();
										} else if (jobj_info.getString("description").equals("1")) {
											Uri sms_uri = Uri.parse("smsto:" + MyVideoIntroActivity.this.param);
											Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);
											String sms_body = "您好，与营养师的良好互动将提升干预效果，体重管家APP是干预的重要互动工具，请及时下载使用。下载地址： https://api.health-app.example/app/sms_down  登录名是您的手机号，密码：123456。";
											// The draft is addressed to the number in param with
											// the fixed body text; the user still sends it from
											// the messaging app.
											sms_intent.putExtra("sms_body", sms_body);
											startActivity(sms_intent);
										}
									}

									break;
								case 37:
									{
										// Here param is a JSON object rather than a string: feel,
										// satiety and ease come from it, while date sits beside it
										// in scene_info.
										JSONObject jobjTmp = jobj_info.getJSONObject("param");
										intent.setClass(getBaseContext(), LoseWeightFeelActivity.class);
										intent.putExtra("DAY",  jobj_info.getString("date"));
										intent.putExtra("feel",jobjTmp.getString("feel"));
										intent.putExtra("baofugan",  jobjTmp.getInt("satiety"));
										intent.putExtra("qingsongchengdu",  jobjTmp.getInt("ease"));

										startActivity(intent);
									}

									break;
								case 38:
									{
                                        intent.setClass(getBaseContext(), UpLoadPersonalImageActivity.class);
                                        intent.putExtra("DAY",  jobj_info.getString("date"));
                                        intent.putExtra("USERID",  jobj_info.getInt("userid"));
										// An empty param, or the text [] that getString gives for
										// an empty JSON array, means there is nothing to show, so
										// only DAY and USERID are passed; otherwise param must be
										// an object with pic and des.
										if(jobj_info.getString("param").length() == 0 || jobj_info.getString("param").equals("[]")){

										}else{
											JSONObject jobjTmp = jobj_info.getJSONObject("param");
											// The pic array is passed on as its JSON text.
											if(jobjTmp.getJSONArray("pic") != null){
												intent.putExtra("pic",  jobjTmp.getJSONArray("pic")+"");
											}
											intent.putExtra("des",  jobjTmp.getString("des"));
										}
                                        startActivity(intent);
                                    }

                                    break;
                                case 39:
                                    {
                                        intent.setClass(getBaseContext(), UpLoadBingLiActivity.class);
                                        intent.putExtra("USERID",  jobj_info.getInt("userid"));
                                        intent.putExtra("DAY",  jobj_info.getString("date"));
										// Same empty check as case 38, but here the object's img
										// and physical keys fill the pic and des extras.
										if(jobj_info.getString("param").length() == 0 || jobj_info.getString("param").equals("[]")){

										}else{
											JSONObject jsonObject = jobj_info.getJSONObject("param");
											if(jsonObject.getString("img") != null){
												intent.putExtra("pic",  jsonObject.getString("img"));
											}
											intent.putExtra("des",  jsonObject.getString("physical"));
										}

										startActivity(intent);
                                    }

                                    break;
                                case 40:
                                    intent.setClass(getBaseContext(), HealthMeetingRoomListActivity.class);
                                    startActivity(intent);
                                    break;
								default:
									// Any type number not handled above gets a toast asking the
									// user to wait for an app update.
									toast("请等待客户端升级");
									break;
							}
						} else if (scene_type == 2) { // 打开外链
							// All three keys must be present, or getString throws and nothing
							// opens.
							String linkUrl = jobj_info.getString("url");
							String param_intype = jobj_info.getString("param");
							String title = jobj_info.getString("title");
							Intent intent = new Intent();
							int typeplate = -1;
							// typeplate: 0 营养商城, 1 扫一扫, 2 健康评估表, 3 外链接
							switch (param_intype) {
								case "1":
									typeplate = 0;
									break;
								case "2":
									typeplate = 1;
									break;
								case "3":
									typeplate = 2;
									break;
								case "4":
									typeplate = 3;
									break;
								default:
									break;
							}
							switch (typeplate) {
								case 0:
									System.out.println("1===>>>NtMallActivity");
									intent.setClass(getBaseContext(), NtMallActivity.class);
									break;
								case 1:
									System.out.println("2===>>>WebViewActivity");
									intent.setClass(getBaseContext(), WebViewActivity.class);
									break;
								case 2:
									System.out.println("3===>>>UserDataInputWebViewActivity");
									intent.setClass(getBaseContext(), UserDataInputWebViewActivity.class);
									break;
								case 3:
									System.out.println("4===>>>WebViewActivity");
									intent.setClass(getBaseContext(), WebViewActivity.class);
									break;
								default:
									System.out.println("0===>>>WebViewActivity");
									intent.setClass(getBaseContext(), WebViewActivity.class);
									break;
							}
							// Each target screen gets the same TITLE and URL extras.
							intent.putExtra("TITLE", title);
							// the sign-in goes only to the intro page's host
							intent.putExtra("com.nu.extra.url", CommonUtils.isSameHost(linkUrl, "https://api.health-app.example/member/video") ? CommonUtils.getAddedUrl(linkUrl) : linkUrl);
							startActivity(intent);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// Also runs when the JSON failed to parse, since the catch falls through to
					// it; its boolean becomes this method's answer to the WebView about whether
					// the link was handled.
					return UriService.post(uri, jString);
				}
				// Loading the URL here and returning true keeps other pages inside this WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		// The start page URL goes through getAddedUrl, the same treatment same-host links get
		// above.
		mWebView.loadUrl(CommonUtils.getAddedUrl("https://api.health-app.example/member/video"));
        WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		// Wide viewport with overview mode fits the page to the screen width.
		setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
	    if (Build.VERSION.SDK_INT >= 19) {
		    if (Build.VERSION.SDK_INT >= 21) {
			    // Only API 21 and above get the compatibility mixed-content mode, which lets some
			    // plain-HTTP content load inside an HTTPS page.
			    setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		    }
	    }
	    if (android.os.Build.VERSION.SDK_INT > 9) {
		    android.os.StrictMode.ThreadPolicy policy
				    = new android.os.StrictMode.ThreadPolicy.Builder()
				    .permitAll().build();
		    // permitAll turns off StrictMode's checks for this thread, so disk or network work on
		    // the main thread is not flagged.
		    android.os.StrictMode.setThreadPolicy(policy);
	    }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker returns another result code and changes nothing.
		if (resultCode == RESULT_OK) { // 判断是否成功返回
			if (requestCode == 1) {
				Uri uri = data.getData();
				// A path containing a dot is taken as a real file path; otherwise
				// ContentUtil.getPath resolves the content Uri to one.
				if (uri.getPath().contains(".")) {
					filePath = uri.getPath();
				} else {
					filePath = ContentUtil.getPath(getBaseContext(), uri);
				}
				// Example: /storage/emulated/0/Movies/a.mp4 gives fileName a.mp4 and fileType mp4.
				// With no dot, lastIndexOf returns -1, the substring starts at 0, and fileType
				// becomes the whole path.
				fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
				fileType = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
				// Hands the file to FileResManager as MP4 with this activity as listener; the
				// result arrives in onUploadEnd.
				FileResManager.getInstance().put(filePath, FileResManager.FileType.FT_MP4,this);
			}
		}
	}


	/**
	 * Reads the whole file into memory in 1 KB chunks and returns null when the file can't be
	 * opened or read.
	 */
	private byte[] File2byte(String filePath)
	{
		byte[] buffer = null;
		try
		{
			File file;
			// Paths containing Download/ are rebuilt from the file name alone, so
			// .../Download/v.mp4 becomes v.mp4 in the Download folder of external storage.
			if(filePath.contains("Download/")){
				String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
				file = new File(Environment.getExternalStorageDirectory(), "/Download/" + fileName);
			}else{
				file = new File(filePath);
			}

			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			while ((n = fis.read(b)) != -1)
			{
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			buffer = bos.toByteArray();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return buffer;
	}

    @Override
    public void update(HttpTask task) {
        // Every task is passed to the base class first, before the checks below.
        super.update(task);
        // A successful upload of either kind leads to saving its url as the intro video; a failed
        // upload gets no message here.
        if (task instanceof UploadFileTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
	            sendHttpTask(new SetVideoIntroUrlTask(((UploadFileTask) task).url));
            }

        } else if (task instanceof UploadTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                sendHttpTask(new SetVideoIntroUrlTask(((UploadTask) task).url));
            }

        } else if (task instanceof SetVideoIntroUrlTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
	            // Reloading shows the page with the saved or cleared video; on failure the task's
	            // error text is shown instead.
	            mWebView.reload();
            } else {
                toast(task.getErrorMsg());
            }
        }

    }

	@Override
	public void onUploadEnd(int state, String url, String path, String respJson) {
		// State 0 is a stored upload; any other leaves the video already set in place.
		if (state == 0) {
			// Uses the same save step as update(), whose success reloads the page.
			sendHttpTask(new SetVideoIntroUrlTask(url));
		} else {
			toast("视频上传失败");
		}
	}

}
