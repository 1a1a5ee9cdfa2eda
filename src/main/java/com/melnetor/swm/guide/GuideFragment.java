package com.melnetor.swm.guide;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melnetor.swm.BaseFragment;
import com.melnetor.swm.R;
import com.melnetor.swm.UriService;
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.common.CommonUtils;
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
import com.melnetor.swm.guide.activity.MyDoctorsActivity;
import com.melnetor.swm.guide.activity.UserDataInputWebViewActivity;
import com.melnetor.swm.http.GetMenstruationBasicDataTask;
import com.melnetor.swm.http.GetNavigaitionUrlTask;
import com.melnetor.swm.http.GetSignsHistoryTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetInputSignsTask;
import com.melnetor.swm.message.activity.ChatActivity;
import com.melnetor.swm.message.activity.DocLibActivity;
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
import com.melnetor.swm.mine.health.MenstruationBasicDataSetActivity;
import com.melnetor.swm.mine.health.MenstruationSetActivity;
import com.melnetor.swm.mine.health.SportsTodayActivity;
import com.melnetor.swm.mine.health.UpLoadBingLiActivity;
import com.melnetor.swm.mine.health.UpLoadPersonalImageActivity;
import com.melnetor.swm.mine.health.WeightChartActivity;
import com.melnetor.swm.model.BodyRecord;
import com.melnetor.swm.model.Customer;
import com.melnetor.swm.model.Group;
import com.melnetor.swm.model.User;
import com.melnetor.swm.utils.ConfirmDialog;
import com.melnetor.swm.weightscale.WScaleData;
import com.melnetor.swm.weightscale.activity.WScaleActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideFragment extends BaseFragment{
    /**
     * Points to the fragment that most recently ran initViews. The static onCheckInWeight goes
     * through it, so that method only works after initViews has run at least once.
     */
    private static GuideFragment instance;
    private WebView mWebView;
    /**
     * Navigation page address from the last GetNavigaitionUrlTask. It is the reference host for
     * both same-host checks in the link handler and stays null until that task returns.
     */
    private String url;
    /**
     * Server flag from GetNavigaitionUrlTask. When it is false the curve is hidden and no sign
     * history is requested.
     */
    private boolean showWeightChart = false;
    private WeightCurveView mCurveView;
    /**
     * The param of the latest scene_type 1 command. It is a field because the call dialog and
     * onRequestPermissionsResult read it later, so a newer command that arrives before the
     * permission answer changes the number that gets dialled.
     */
    private String param;
    /**
     * Kept in a field so the dialog's own ok and cancle callbacks can dismiss it.
     */
    private ConfirmDialog confirmDialog;


    /**
     * Records that onInflate hands to the curve. While the list is empty, onInflate only refreshes
     * the curve layout.
     */
    ArrayList<BodyRecord> mDatas = new ArrayList<>();
    /**
     * Builds the header, the curve and the WebView each time the view is created. The page itself
     * is not loaded here; update() loads it once GetNavigaitionUrlTask returns an address.
     */
    @Override
    protected void initViews(LayoutInflater inflater, ViewGroup container) {
        // Set first so onCheckInWeight can reach this fragment as soon as the view exists.
        instance = this;
        rootView = inflater.inflate(R.layout.fragment_guide, container, false);
        setHeaderTitle("我的导航页");
        hideLeftBtn();
        // Only users with role 3 get the weight check-in button in the header. The null check
        // covers a layout that has no rightTxtBtn.
        if (CommonUtils.getSelfInfo().userRole==3) {
            Button rightBtn=(Button)findViewById(R.id.rightTxtBtn);
            if (rightBtn!=null){
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setText("登记体重  ");
                rightBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the scale screen; the static onCheckInWeight below is the entry
                        // point that uploads a measured weight.
                        checkInWeight();
                    }
                });
            }
        }

        // The curve sits with the web view in this layout, and update() decides its visibility
        // from the showChart flag.
        mCurveView = (WeightCurveView) rootView.findViewById(R.id.curveview);

        mWebView = (WebView) findViewById(R.id.webview);
        // Passing false clears only the in-memory cache, so disk cache files stay.
        mWebView.clearCache(false);
        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("ntwm://")) {
                    // only pages on the navigation page's host may run app commands
                    if (!CommonUtils.isSameHost(view.getUrl(), GuideFragment.this.url)) {
                        return true;
                    }
                    // ignore repeated taps within 3 seconds
                    if(System.currentTimeMillis() - mLastSyncTime < 3000) {
                        return true;
                    }
                    Uri uri = Uri.parse(url);
                    String jsonString;
                    // jparams carries the command as Base64-encoded JSON. Without it the string is
                    // "{}", whose missing scene_type makes getInt throw, so no screen opens but
                    // UriService.post still runs.
                    String jparams = uri.getQueryParameter("jparams");
                    if (!TextUtils.isEmpty(jparams)) {
                        byte[] bytes = Base64.decode(jparams);
                        // new String(bytes) decodes with the platform default charset, which is
                        // UTF-8 on Android.
                        jsonString = new String(bytes);
                    } else {
                        jsonString = "{}";
                    }
                    // Stamped before parsing, so a link whose JSON fails still starts the
                    // three-second guard. onResume reads the same stamp as a recent sync, so a
                    // command also postpones the next navigation refresh by ten minutes.
                    mLastSyncTime = System.currentTimeMillis();
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // scene_type and a scene_info object are required. A missing or wrongly
                        // typed key throws JSONException, which skips the rest of the dispatch and
                        // drops to the catch.
                        int sceneType = jsonObject.getInt("scene_type");
                        JSONObject sceneInfoJson = jsonObject.getJSONObject("scene_info");
                        // Scene type 1 opens a native screen chosen by scene_info.type, and scene
                        // type 2 opens a web screen. Any other value opens nothing but still
                        // reaches UriService.post.
                        if (sceneType == 1) {
                            // getString also succeeds when param is a nested object or array and
                            // returns its JSON text. That is why types 37 to 39 still reach the
                            // switch and then read param again in their own way.
                            param = sceneInfoJson.getString("param");
                            int type = sceneInfoJson.getInt("type");
                            Intent intent = new Intent();
                            // Cases that need an id convert param with Integer.valueOf, so param
                            // must then be a decimal integer string such as "1024". Types 4, 5,
                            // 21, 25 and 30 are accepted but do nothing, and any number without a
                            // case shows the upgrade toast.
                            switch (type) {
                                case 1:
                                    if(TextUtils.isEmpty(param)) {
                                        toast("抱歉！查无此人");
                                    }
                                    else {
                                        intent.setClass(getActivity(), ChatActivity.class);
                                        // The session id with msgcategory 1 opens a one-to-one
                                        // chat; case 3 sends category 2 for a group session.
                                        intent.putExtra("com.nu.extra.sessionid", Integer.valueOf(param));
                                        intent.putExtra("com.nu.extra.msgcategory", 1);
                                        startActivity(intent);
                                    }
                                    break;
                                case 2:
                                    if(TextUtils.isEmpty(param)) {
                                        toast("抱歉！无法查看此人资料！");
                                    }
                                    else {
                                        intent.setClass(getActivity(), UserInfoActivity.class);
                                        intent.putExtra("com.nu.extra.userid", Integer.valueOf(param));
                                        startActivity(intent);
                                    }
                                    break;
                                case 3:
                                    if(TextUtils.isEmpty(param)) {
                                        toast("抱歉！您暂时没有患者群！");
                                    }
                                    else {
                                        intent.setClass(getActivity(), ChatActivity.class);
                                        Group group = new Group();
                                        // The Group object only holds the parsed id, and the
                                        // intent receives that int, not the Group.
                                        group.groupId = Integer.valueOf(param);
                                        intent.putExtra("com.nu.extra.sessionid", group.groupId);
                                        intent.putExtra("com.nu.extra.msgcategory", 2);
                                        startActivity(intent);
                                    }
                                    break;
                                case 4:
                                    break;
                                case 5:
                                    break;
                                case 6:
                                    intent.setClass(getActivity(), MyInfoActivity.class);
                                    startActivity(intent);
                                    //我的主页
                                    break;
                                case 7:
                                    //个人朋友圈
                                    if(TextUtils.isEmpty(param)) {
                                        toast("抱歉！param参数为空！");
                                    }
                                    else {
                                        intent.setClass(getActivity(), PersonalFriendCircleActivity.class);
                                        intent.putExtra("USERID", param);
                                        startActivity(intent);
                                    }
                                    break;
                                case 8:
                                    //营养圈
                                    intent.setClass(getActivity(), FriendCircleActivity.class);
                                    startActivity(intent);
                                    break;
                                case 9:
                                    //开放广场
                                    intent.setClass(getActivity(), OpenSquareNewActivity.class);
                                    intent.putExtra("com.nu.extra.from.page", "GuideFragment");
                                    startActivity(intent);
                                    break;
                                case 10:
                                    // 体重管理页
                                    intent.setClass(getActivity(), WeightChartActivity.class);
                                    if (!TextUtils.isEmpty(param)) intent.putExtra("USERID", Integer.valueOf(param));
                                    startActivity(intent);
                                    break;
                                case 11:
                                    PreferenceHelper.putString("info_activity", "false");
                                    // 跳至通知规则
                                    intent.setClass(getActivity(), RemindActivity.class);
                                    startActivity(intent);
                                    break;
                                case 12:
                                    // 经期设置
                                     sendHttpTask(new GetMenstruationBasicDataTask(CommonUtils.getSelfInfo().userId));
                                    break;
                                case 13:
                                    intent.setClass(getActivity(), DoctorVisitorTimeSetActivity.class);
                                    startActivity(intent);
                                    break;
                                case 14:
                                    intent.setClass(getActivity(), DoctorOnDutySetActivity.class);
                                    startActivity(intent);
                                    break;
                                case 15:
                                    // 健康日记
                                    intent.setClass(getActivity(), HealthDiaryActivity.class);
                                    startActivity(intent);
                                    break;
                                case 16:
                                    // 个人档案
                                    if(TextUtils.isEmpty(param)) {
                                        toast("抱歉！param参数为空！");
                                    }
                                    else {
                                        intent.setClass(getActivity(), CustomerManageActivity.class);
                                        intent.putExtra("ID", param);
                                        startActivity(intent);
                                    }
                                    break;
                                case 17:
                                    // 档案记录
                                    if(TextUtils.isEmpty(param)) {
                                        toast("抱歉！param参数为空！");
                                    }
                                    else {
                                        // Same screen and id as type 16; the extra PORO of 1 is
                                        // the only difference.
                                        intent.setClass(getActivity(), CustomerManageActivity.class);
                                        intent.putExtra("ID", param);
                                        intent.putExtra("PORO", 1);
                                        startActivity(intent);
                                    }
                                    break;
                                case 18:
                                    // 设置页面
                                    intent.setClass(getActivity(), SettingActivity.class);
                                    startActivity(intent);
                                    break;
                                case 19:
                                    // 我的营养师
                                    intent.setClass(getActivity(), FdListActivity.class);
                                    startActivity(intent);
                                    break;
                                case 20:
                                    // 我的收藏
                                    intent.setClass(getActivity(), FavoriteActivity.class);
                                    startActivity(intent);
                                    break;
                                case 21:
                                    break;
                                case 22:
                                    // 最近聊天

                                    intent.setClass(getActivity(), RecentFriendActivity.class);
                                    startActivity(intent);
                                    break;
                                case 23:
                                    // 群聊天
                                    intent.setClass(getActivity(), GroupActivity.class);
                                    startActivity(intent);
                                    break;
                                case 24:
                                    intent.setClass(getActivity(), LabelActivity .class);
                                    startActivity(intent);
                                    break;
                                case 25:
                                    break;
                                case 26:
                                    // 添加新朋友
                                    intent.setClass(getActivity(), NewFriendActivity.class);
                                    startActivity(intent);
                                    break;
                                case 27:
                                    // 发现医生

                                    intent.setClass(getActivity(), ShowNearDoctorsActivity.class);
                                    intent.putExtra("com.nu.extra.from.page", GuideFragment.class.getSimpleName());
                                    startActivity(intent);
                                    break;
                                case 28:
                                    // 发现营养师
                                    intent.setClass(getActivity(), ShowNearDietitianActivity.class);
                                    intent.putExtra("com.nu.extra.from.page", GuideFragment.class.getSimpleName());
                                    startActivity(intent);
                                    break;
                                case 29:
                                    intent.setClass(getActivity(), ShowOnlineDoctorsActivity.class);
                                    startActivity(intent);
                                    break;
                                case 30:
                                    break;
                                case 40:
                                    intent.setClass(getActivity(), HealthMeetingRoomListActivity.class);
                                    startActivity(intent);
                                    break;
                                case 31:
                                    if(TextUtils.isEmpty(param)) {
                                        toast("抱歉！param参数为空！");
                                    }
                                    else {
                                        intent.setClass(getActivity(), DocLibActivity.class);
                                        intent.putExtra("com.nu.extra.root_tagid", Integer.valueOf(param));
                                        // getString throws when title is absent, so a type 31
                                        // command without a title opens nothing. An empty title
                                        // only leaves out the tag-name extra.
                                        if(!TextUtils.isEmpty(sceneInfoJson.getString("title")))
                                            intent.putExtra("com.nu.extra.root_tagname", sceneInfoJson.getString("title"));
                                        startActivity(intent);
                                    }

                                    break;
                                case 32:
                                    intent.setClass(getActivity(), SportsTodayActivity.class);
                                    startActivity(intent);
                                    break;
                                case 33:
                                    if(TextUtils.isEmpty(param)) {
                                        toast("抱歉！param参数为空！");
                                    }
                                    else {
                                        User self = CommonUtils.getSelfInfo();
                                        // Member recipes open only for a signed-in user whose
                                        // noteCustomerType is 1; everyone else gets the non-member
                                        // toast.
                                        if (self != null && self.noteCustomerType == 1) {
                                            intent.setClass(getActivity(), DocLibActivity.class);
                                            intent.putExtra("com.nu.extra.root_tagid", Integer.valueOf(param));
                                            intent.putExtra("com.nu.extra.root_tagname", "会员食谱");
                                            startActivity(intent);
                                        } else {
                                            toast("您还不是会员");
                                        }
                                    }
                                    break;
                                case 34:
                                    if(TextUtils.isEmpty(param)) {
                                        toast("抱歉！param参数为空！");
                                    }
                                    else {
                                        // param is only checked for emptiness; its value is not
                                        // passed on to the screen.
                                        intent.setClass(getActivity(), MyDoctorsActivity.class);
                                        startActivity(intent);
                                    }
                                    break;
                                case 35:
                                    if(TextUtils.isEmpty(param)) {
                                        toast("抱歉！param参数为空！");
                                    }
                                    else {
                                        intent.setClass(getActivity(), CustomerDetailActivity.class);
                                        intent.putExtra("com.nu.extra.from.page", UserInfoActivity.class.getSimpleName());
                                        Customer customer = new Customer();
                                        customer.userId = Integer.valueOf(param);
                                        intent.putExtra("com.veltefen.extra.customer", customer);
                                        // A stored role of 5 sends ISDOC "yes". Any other stored
                                        // value sends "no".
                                        int role = PreferenceHelper.getInt("com.veltefen.xuser.role");
                                        if(role == 5)
                                            intent.putExtra("ISDOC","yes");
                                        else
                                            intent.putExtra("ISDOC","no");
                                        startActivity(intent);
                                    }
                                    break;
                                case 36:
                                    //拨打电话或者是发送短信
                                    if(TextUtils.isEmpty(param)) {
                                        toast("号码为空！");
                                    }
                                    else {
                                        // description "0" asks for confirmation and then places a
                                        // call, and "1" opens the SMS composer with preset text.
                                        // Any other value does nothing, and a missing description
                                        // throws, so nothing opens.
                                        if(sceneInfoJson.getString("description").equals("0")){
                                            confirmDialog=new ConfirmDialog(getActivity(), new ConfirmDialog.DialogListener() {
                                                @Override
                                                public void ok() {
                                                    confirmDialog.dismiss();
                                                    // Without CALL_PHONE the permission is requested
                                                    // with code 4, and the call is then placed from
                                                    // onRequestPermissionsResult using the param field.
                                                    if (ContextCompat.checkSelfPermission(getActivity(),
                                                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 4);
                                                    }else{
                                                        // ACTION_CALL dials at once, unlike ACTION_DIAL,
                                                        // which is why the confirm dialog and the permission
                                                        // check come first.
                                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+param));
                                                        startActivity(intent);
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
                                        }else if(sceneInfoJson.getString("description").equals("1")){
                                            // smsto: with ACTION_SENDTO is handled by SMS apps.
                                            // The sms_body extra only fills the message, and the
                                            // user still sends it.
                                            Uri smsToUri = Uri.parse("smsto:" + param);
                                            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                                            sendIntent.putExtra("sms_body", "您好，与营养师的良好互动将提升干预效果，体重管家APP是干预的重要互动工具，请及时下载使用。下载地址： https://api.app.example/app/sms_down  登录名是您的手机号，密码：123456。");
                                            startActivity(sendIntent);
                                        }
                                    }
                                    break;
                                case 37:
                                    // Here param must be a JSON object with a feel string and
                                    // satiety and ease ints. The date comes from scene_info
                                    // itself.
                                    JSONObject json = sceneInfoJson.getJSONObject("param");
                                    intent.setClass(getActivity(), LoseWeightFeelActivity.class);
                                    intent.putExtra("DAY", sceneInfoJson.getString("date"));
                                    intent.putExtra("feel", json.getString("feel"));
                                    intent.putExtra("baofugan", json.getInt("satiety"));
                                    intent.putExtra("qingsongchengdu", json.getInt("ease"));
                                    startActivity(intent);
                                    break;
                                case 38:
                                    // 上传图片
                                    intent.setClass(getActivity(), UpLoadPersonalImageActivity.class);
                                    intent.putExtra("DAY", sceneInfoJson.getString("date"));
                                    intent.putExtra("USERID", sceneInfoJson.getInt("userid"));
                                    // A param of "" or "[]" means there is no stored entry, so
                                    // only the date and user id are passed. Any other text is
                                    // parsed as an object that must hold a pic array and a des
                                    // string.
                                    if (sceneInfoJson.getString("param").length() > 0 && !sceneInfoJson.getString("param").equals("[]")) {
                                        JSONObject json1 = sceneInfoJson.getJSONObject("param");

                                        if (json1.getJSONArray("pic") != null) {
                                            intent.putExtra("pic", json1.getJSONArray("pic").toString());
                                        }
                                        intent.putExtra("des", json1.getString("des"));
                                    }
                                    startActivity(intent);
                                    break;
                                case 39:
                                    // 上传病历
                                    intent.setClass(getActivity(), UpLoadBingLiActivity.class);
                                    intent.putExtra("USERID", sceneInfoJson.getInt("userid"));
                                    intent.putExtra("DAY", sceneInfoJson.getString("date"));
                                    // Same rule as type 38, but the stored entry uses img, passed
                                    // on as pic, and physical, passed on as des.
                                    if (sceneInfoJson.getString("param").length() > 0 && !sceneInfoJson.getString("param").equals("[]")) {
                                        JSONObject json1 = sceneInfoJson.getJSONObject("param");

                                        if (json1.getString("img") != null) {
                                            intent.putExtra("pic", json1.getString("img"));
                                        }
                                        intent.putExtra("des", json1.getString("physical"));
                                    }
                                    startActivity(intent);
                                    break;
                                default:
                                    toast("请等待客户端升级");
                                    break;
                            }
                        } else if (sceneType == 2) {
                            // url holds only the page address, and the title is read from its own
                            // title key. All three keys are required, or JSONException skips the
                            // launch.
                            String urlAndTitle = sceneInfoJson.getString("url");
                            String webType = sceneInfoJson.getString("param");

                            String title = sceneInfoJson.getString("title");
                            Intent intent = new Intent();
                            // param chooses the screen: "1" opens the mall screen, "3" the data
                            // input web screen, and "2", "4" or any other value a plain
                            // WebViewActivity. Each branch also prints its choice to standard
                            // output.
                            switch (webType) {
                                case "1":
                                    System.out.println("1===>>>NtMallActivity");
                                    intent.setClass(getActivity(), NtMallActivity.class);
                                    break;
                                case "2":
                                    System.out.println("2===>>>WebViewActivity");
                                    intent.setClass(getActivity(), WebViewActivity.class);
                                    break;
                                case "3":
                                    System.out.println("3===>>>UserDataInputWebViewActivity");
                                    intent.setClass(getActivity(), UserDataInputWebViewActivity.class);
                                    break;
                                case "4":
                                    System.out.println("4===>>>WebViewActivity");
                                    intent.setClass(getActivity(), WebViewActivity.class);
                                    break;
                                default:
                                    System.out.println("0===>>>WebViewActivity");
                                    intent.setClass(getActivity(), WebViewActivity.class);
                                    break;
                            }

                            intent.putExtra("TITLE", title);
                            // the sign-in goes only to the navigation page's host
                            intent.putExtra("com.nu.extra.url", CommonUtils.isSameHost(urlAndTitle, GuideFragment.this.url) ? CommonUtils.getAddedUrl(urlAndTitle) : urlAndTitle);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return UriService.post(uri, jsonString);
                } else {
                    // Returning true after loadUrl stops the WebView's own handling, so the URL is
                    // not loaded twice.
                    view.loadUrl(url);
                    return true;
                }
            }

            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is enabled for the navigation page's scripts. Wide viewport with overview
        // mode scales the page to the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT >= 21) {
                // Compatibility mode lets a secure page load some plain-HTTP subresources, such as
                // images. The API 21 check is needed because setMixedContentMode does not exist
                // before that level.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        }
        if (Build.VERSION.SDK_INT > 9) {
            // permitAll lifts StrictMode checks for the calling thread, here the main thread, so
            // disk and network work on it is not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }
    /**
     * Milliseconds of the last link command or successful sign-history fetch. It starts at 0, so
     * the first onResume is never held back.
     */
    private long mLastSyncTime = 0;

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        // With stored records the curve draws them; otherwise it only recomputes its layout.
        if (mDatas.size() > 0)
            mCurveView.setData(mDatas);
        else
            mCurveView.updateLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Whole seconds since the last sync, and anything under 600 skips the refresh. For
        // example, 599,999 ms gives 599 and returns, while 600,000 ms gives 600 and refreshes.
        // While the chart is shown, each successful history fetch restarts this window.
        if(((System.currentTimeMillis() - mLastSyncTime) / 1000) < 10*60) {
            return;
        }
        // Without a signed-in user no navigation request is sent.
        User self = CommonUtils.getSelfInfo();
        if (self == null)
            return;
        // The answer comes back in update(), which stores the address and loads the page.
        sendHttpTask(new GetNavigaitionUrlTask());

    }

    /**
     * Public so the header button and other callers can open the scale screen; the fragment extra
     * marks that it was opened from here.
     */
    public void checkInWeight(){
        Intent intent = new Intent(getActivity(), WScaleActivity.class);
        intent.putExtra("fragment", true);
        startActivity(intent);
    }

    /**
     * Static, so a caller can report a weight without holding this fragment; it reaches the
     * fragment through instance. A null result or a null weight sends nothing.
     */
    public static void onCheckInWeight(WScaleData weightData){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The upload is dated today by the device clock, in yyyy-MM-dd form.
        String date = format.format(new Date(System.currentTimeMillis()));

        if (weightData != null && weightData.weight != null) {
            // Rounds to one decimal place: 72.36 becomes "72.4" and 72.34 becomes "72.3". That
            // string is the only element of the array sent with SetInputSignsTask.
            String weightstr = String.format("%.1f", weightData.weight);
            String[] mUploadPhoto = new String[]{weightstr};
            instance.sendHttpTask(new SetInputSignsTask(date, mUploadPhoto));
        }
    }

    @Override
    public void update(HttpTask task) {
        // super.update runs first. The concrete task type then picks a branch, and other task
        // types pass through untouched.
        super.update(task);
        if (task instanceof GetNavigaitionUrlTask) {
            GetNavigaitionUrlTask weightTask = (GetNavigaitionUrlTask) task;
            // Storing url also moves the host reference for the link checks, so commands are
            // compared against the latest address.
            url = weightTask.url;
            showWeightChart = weightTask.showChart;
            if (!showWeightChart) {
                mCurveView.setVisibility(View.GONE);
            } else {
                mCurveView.setVisibility(View.VISIBLE);
                // History is requested only while the chart is visible, and its result fills the
                // curve.
                sendHttpTask(new GetSignsHistoryTask());
            }
            if (!TextUtils.isEmpty(url)) {
                // The navigation address is loaded through getAddedUrl, the same treatment scene
                // type 2 gives only to same-host URLs. An empty address shows a toast and keeps
                // the current page.
                mWebView.loadUrl(CommonUtils.getAddedUrl(url));
            } else {
                toast("没有导航页地址");
            }
        } else if (task instanceof GetSignsHistoryTask) {
            GetSignsHistoryTask signsTask = (GetSignsHistoryTask) task;
            // A non-zero code leaves both the curve and mLastSyncTime unchanged, so the next
            // onResume refreshes again.
            if (signsTask.getCode() != 0) {
                return;
            }
            mLastSyncTime = System.currentTimeMillis();
            // Drawing is skipped if the curve view is absent.
            if (mCurveView != null)
                mCurveView.setData(signsTask.records);
        } else if (task instanceof SetInputSignsTask) {
            SetInputSignsTask setSignsTask = (SetInputSignsTask) task;
            // After a successful weight upload the history is fetched again, so the new point
            // shows on the curve.
            if (setSignsTask.getCode() == 0) {
                sendHttpTask(new GetSignsHistoryTask());
            }
        } else if (task instanceof GetMenstruationBasicDataTask){
            Intent intent=new Intent();
            // The settings screen opens only when the period days and cycle are both not -1 and a
            // last date is stored. Otherwise the basic data screen opens so those values can be
            // entered first.
            if (PreferenceHelper.getInt("prefs_menstruation_days")!=-1&& PreferenceHelper.getInt("prefs_menstruation_cycle")!=-1
                    &&!TextUtils.isEmpty(PreferenceHelper.getString("prefs_menstruation_last_date"))){
                intent.setClass(getActivity(), MenstruationSetActivity.class);
            }else {
                intent.setClass(getActivity(), MenstruationBasicDataSetActivity.class);
            }
            startActivity(intent);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 4 matches the CALL_PHONE request made from the type 36 dialog; any other code goes
        // to super.
        if(requestCode==4) {
            // An empty grantResults array, as when the request is cancelled, counts as a denial
            // and shows the failure toast.
            if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                // The number comes from the param field, which holds the param of the latest
                // scene_type 1 command.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+param));
                // The permission is checked again right before ACTION_CALL, and the method returns
                // without calling if it is still not granted.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED){
                    return;
                }
                startActivity(intent);
            } else {
                toast("申请权限失败");
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


}
