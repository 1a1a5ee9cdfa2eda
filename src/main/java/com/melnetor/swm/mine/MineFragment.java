package com.melnetor.swm.mine;

import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.BaseFragment;
import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.LivePlayerActivity;
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.discovery.activity.NtMallActivity;
import com.melnetor.swm.guide.activity.UserDataInputWebViewActivity;
import com.melnetor.swm.http.GetMineFragmentMenuTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.message.activity.BigImageActivity;
import com.melnetor.swm.mine.activity.DoctorOnDutySetActivity;
import com.melnetor.swm.mine.activity.DoctorVisitorTimeSetActivity;
import com.melnetor.swm.mine.activity.FavoriteActivity;
import com.melnetor.swm.mine.activity.FdListActivity;
import com.melnetor.swm.mine.activity.MyInfoActivity;
import com.melnetor.swm.mine.activity.MyLocalFilesActivity;
import com.melnetor.swm.mine.activity.MyVideoIntroActivity;
import com.melnetor.swm.mine.activity.NtCodeShareActivity;
import com.melnetor.swm.mine.activity.RemindActivity;
import com.melnetor.swm.mine.activity.RemindHistoryActivity;
import com.melnetor.swm.mine.activity.SettingActivity;
import com.melnetor.swm.mine.customer.CustomerManageActivity;
import com.melnetor.swm.mine.health.HealthDiaryActivity;
import com.melnetor.swm.model.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Mine" tab: shows the signed-in user's profile and opens the linked screens. Which rows show
 * depends on user.userRole.
 */
public class MineFragment extends BaseFragment {

    private TextView userName, userID, doctorState;
    private ImageView avatar, roleSign, pocsImg;
    private RoundedImageView myAvator;
    private View outTimeArea, doctorOutSetArea, outTimeArea1, doctorOutSetArea1, videoIntroArea,
            favoriteArea, shareCodeArea, remindArea,
            toMallArea, settingArea, fileArea, feedbackArea,
            noteArea, myInfoArea, aboutArea, remindHistory,
            remindHistoryLine, cmArea, cmLine, myWeightManage,
            healthDiaryArea, myDateArea, myPlanArea, myQRCode, myLiveShow, pocsView;
    private TextView promoCode;
    private User user;
    protected static DisplayImageOptions imgOpts = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
            .displayer(new RoundedBitmapDisplayer(10))
            .build();
    private TextView pocsTxt;

    @Override
    protected void initViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        userName = (TextView) findViewById(R.id.fa_item_userName);
        userID = (TextView) findViewById(R.id.fa_item_userID);
        avatar = (ImageView) findViewById(R.id.avatar);
        roleSign = (ImageView) findViewById(R.id.roleSign);
        // user is read once here; showData and onClick use this copy, so later profile changes
        // show only after the views are rebuilt.
        user = CommonUtils.getSelfInfo();
        hideLeftBtn();
        setHeaderTitle(getString(R.string.label_tab_mine));
        showRightTxtBtn("设置");

        doctorOutSetArea = findViewById(R.id.doctorOut);
        outTimeArea = findViewById(R.id.outTimeArea);
        doctorOutSetArea1 = findViewById(R.id.doctorOut1);
        outTimeArea1 = findViewById(R.id.outTimeArea1);
        videoIntroArea = findViewById(R.id.videoIntroArea);
        // Only role 5 keeps the duty and visiting-time rows; the clickable rows doctorOut1 and
        // outTimeArea1 sit inside them.
        if (user.userRole != 5) {
            doctorOutSetArea.setVisibility(View.GONE);
            outTimeArea  .setVisibility(View.GONE);
            videoIntroArea.setVisibility(View.GONE);
        }

        favoriteArea = findViewById(R.id.favoriteArea);
        shareCodeArea = findViewById(R.id.shareCodeArea);
        remindArea = findViewById(R.id.remindArea);
        toMallArea = findViewById(R.id.toMallArea);
        settingArea = findViewById(R.id.settingArea);
        fileArea = findViewById(R.id.myFileArea);
        feedbackArea = findViewById(R.id.feedbackArea);
        myInfoArea = findViewById(R.id.myInfoArea);
        noteArea = findViewById(R.id.noteArea);
        aboutArea = findViewById(R.id.aboutArea);
        promoCode = (TextView) findViewById(R.id.promocode);
        // The promo code is read with an empty string as the argument and shown as returned.
        String codeStr = PreferenceHelper.getString("");
        promoCode.setText(codeStr);
        doctorState = (TextView) findViewById(R.id.docotorState);
        remindHistory = findViewById(R.id.remindHistory);
        remindHistoryLine = findViewById(R.id.remindHistoryLine);
        cmArea = findViewById(R.id.cmArea);
        cmLine = findViewById(R.id.cmLine);
        pocsView = findViewById(R.id.pcos);
        pocsImg = (ImageView)findViewById(R.id.pcosImg);
        pocsTxt = (TextView)findViewById(R.id.pcosTxt);

        // One listener for all rows; onClick dispatches on view id, so every id registered here
        // needs a case there or the click does nothing.
        doctorOutSetArea1.setOnClickListener(this);
        outTimeArea1.setOnClickListener(this);
        videoIntroArea.setOnClickListener(this);
        favoriteArea.setOnClickListener(this);
        shareCodeArea.setOnClickListener(this);
        remindArea.setOnClickListener(this);
        toMallArea.setOnClickListener(this);
        settingArea.setOnClickListener(this);
        fileArea.setOnClickListener(this);
        feedbackArea.setOnClickListener(this);
        myInfoArea.setOnClickListener(this);
        noteArea.setOnClickListener(this);
        remindHistory.setOnClickListener(this);
        cmArea.setOnClickListener(this);
        aboutArea.setOnClickListener(this);
        // Only assistants (4) and doctors (5) see reminder history and customer management
        if (user.userRole != 4 && user.userRole != 5) {
            remindHistory.setVisibility(View.GONE);
            remindHistoryLine.setVisibility(View.GONE);
            cmArea.setVisibility(View.GONE);
            cmLine.setVisibility(View.GONE);
        }

        // Doctors see the same customer-management row labelled "患者管理" (patient management); the
        // screen it opens is the same.
        if (user.userRole == 5) {
            ((TextView)cmArea.findViewById(R.id.cmAreaLabel)).setText("患者管理");
        }

        myAvator = (RoundedImageView) findViewById(R.id.myAvatar);
        // Radius and border scale with the stored density value; for example, a density of 3.0
        // gives a radius of 270 and a 3 px border.
        myAvator.setCornerRadius(PreferenceHelper.getFloat("com.veltefen.density") * 90);
        myAvator.setOnClickListener(this);
        myAvator.setBorderColor(0xFFF4F4F4);
        myAvator.setBorderWidth(PreferenceHelper.getFloat("com.veltefen.density"));
        healthDiaryArea = findViewById(R.id.healthDiaryArea);
        myDateArea = findViewById(R.id.myDateAre);
        healthDiaryArea.setOnClickListener(this);
        myDateArea.setOnClickListener(this);
        myPlanArea = findViewById(R.id.myPlanArea);
        myPlanArea.setOnClickListener(this);
        // Role is read again from CommonUtils rather than from the cached user, so it reflects the
        // current value at this point.
        if (CommonUtils.getSelfInfo().userRole == 5) {
            myDateArea.setVisibility(View.VISIBLE);
        } else {
            myDateArea.setVisibility(View.GONE);
        }
        myWeightManage = findViewById(R.id.wManage);
        myWeightManage.setOnClickListener(this);
        myQRCode = findViewById(R.id.qrCode);
        myQRCode.setOnClickListener(this);
        myLiveShow = findViewById(R.id.liveShow);
        myLiveShow.setOnClickListener(this);
        if (CommonUtils.getSelfInfo().userRole == 5) {
            myQRCode.setVisibility(View.VISIBLE);
        } else {
            myQRCode.setVisibility(View.GONE);
        }
        findViewById(R.id.personalInfo).setOnClickListener(this);

        // The header's text button is re-labelled and wired straight to SettingActivity instead of
        // going through onClick; the extra spaces in the label are padding.
        final TextView rightTxtBtn = (TextView) findViewById(R.id.rightTxtBtn);
        if (rightTxtBtn != null) {
            rightTxtBtn.setVisibility(View.VISIBLE);
            rightTxtBtn.setText("设置  ");
            rightTxtBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void update(HttpTask task) {
        super.update(task);
        if (task instanceof GetMineFragmentMenuTask) {
            final GetMineFragmentMenuTask dT = (GetMineFragmentMenuTask) task;
            // With no dynObject, pocsView keeps the visibility set in the layout.
            if (dT.dynObject != null) {
                final JSONObject object = dT.dynObject;
                // The view is made visible before parsing, so a missing "icon" or "title" key
                // leaves it shown with no click listener.
                pocsView.setVisibility(View.VISIBLE);
                try {
                    if (!TextUtils.isEmpty(object.getString("icon"))) {
                        BaseActivity.DisplayImage(pocsImg, object.getString("icon"));
                    }
                    if (!TextUtils.isEmpty(object.getString("title"))) {
                        pocsTxt.setText(object.getString("title"));
                    }
                    pocsView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The activity is started even if reading "link" or "title" fails, so
                            // it may open without a URL or title.
                            Intent intent = new Intent(getActivity(), UserDataInputWebViewActivity.class);
                            try {
                                intent.putExtra("com.nu.extra.url", CommonUtils.getAddedUrl(object.getString("link")));
                                intent.putExtra("RESEARCH", true);
                                intent.putExtra("TITLE", object.getString("title"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            startActivity(intent);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Refreshes the name, ID, avatars, role badge and duty text; it runs on every resume so edits
     * made in other screens appear.
     */
    private void showData() {
        if (user != null) {
            userName.setText(user.realName);
            userID.setText(String.valueOf(user.userId));
            if (!TextUtils.isEmpty(user.avatar)) {
                BaseActivity.DisplayImage(avatar, user.avatar);
            }
            if (!TextUtils.isEmpty(user.avatar)) {
                BaseActivity.DisplayImage(myAvator, user.avatar);
            }
            switch (user.userRole) {
                case 3:
                    // For role 3, the VIP badge wins over the tag badge; otherwise the badge is
                    // set only when the first tag's tag_id is "80".
                    if (user.noteCustomerType == 1) {
                        roleSign.setImageResource(R.drawable.ic_role_sing_vip_big);
                    }else if (user.tagId != null && user.tagId.length() > 2) {
                        try {
                            JSONArray tagArray = new JSONArray(user.tagId);
                            if (tagArray.length() > 0 && tagArray.getJSONObject(0).getString("tag_id").equals("80")) {
                                roleSign.setImageResource(R.drawable.ic_role_sing_support_big);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 4:
                    roleSign.setImageResource(R.drawable.ic_role_sing_dietitian_big);
                    break;
                case 5:
                    roleSign.setImageResource(R.drawable.ic_role_sing_doctor_big);
                    break;
            }

        }

        // The duty state is the string "true" or something else. Only an exact "true" shows "出诊中"
        // (on duty); any other value shows "未出诊" (off duty).
        String isOutTime = PreferenceHelper.getString("isOutTime");
        if (isOutTime.equals("true")) {
            doctorState.setText("出诊中");
        } else {
            doctorState.setText("未出诊");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        showData();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.personalInfo:
                intent = new Intent(getActivity(), MyInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.doctorOut1:
                intent = new Intent(getActivity(), DoctorOnDutySetActivity.class);
                startActivity(intent);
                break;

            case R.id.favoriteArea:
                intent = new Intent(getActivity(), FavoriteActivity.class);
                startActivity(intent);
                break;
            case R.id.shareCodeArea:
                intent = new Intent(getActivity(), NtCodeShareActivity.class);
                startActivity(intent);
                break;
            case R.id.remindArea:
                // This flag is cleared before RemindActivity opens; that screen reads it.
                PreferenceHelper.putString("info_activity", "false");
                intent = new Intent(getActivity(), RemindActivity.class);
                startActivity(intent);
                break;

            case R.id.toMallArea:
                intent = new Intent(getActivity(), NtMallActivity.class);
                intent.putExtra("com.nu.extra.url", CommonUtils.getAddedUrl("https://api.health-app.example/goods/goodslist"));
                startActivity(intent);
                break;
            case R.id.settingArea:
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.myFileArea:
                intent = new Intent(getActivity(), MyLocalFilesActivity.class);
                // The local files screen opens on the Download folder of external storage.
                String path = Environment.getExternalStorageDirectory() + "/Download";
                intent.putExtra("path", path);
                startActivity(intent);
                break;
            case R.id.feedbackArea:
                intent = new Intent(getActivity(), FdListActivity.class);
                startActivity(intent);
                break;
            case R.id.outTimeArea1:
                intent = new Intent(getActivity(), DoctorVisitorTimeSetActivity.class);
                startActivity(intent);
                break;
            case R.id.videoIntroArea:
                intent = new Intent(getActivity(), MyVideoIntroActivity.class);
                startActivity(intent);
                break;
            case R.id.myInfoArea:
                intent = new Intent(getActivity(), MyInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.noteArea:
                intent = new Intent(getActivity(), HealthDiaryActivity.class);
                startActivity(intent);
                break;
            case R.id.aboutArea:
                intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("TITLE", "关于");
                intent.putExtra("com.nu.extra.url", CommonUtils.getAddedUrl("https://api.health-app.example/app/about"));
                startActivity(intent);
                break;
            case R.id.remindHistory:
                intent = new Intent(getActivity(), RemindHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.cmArea:
                intent = new Intent();
                intent.setClass(getActivity(), CustomerManageActivity.class);
                // The user's own ID is passed so the screen lists that user's customers or
                // patients.
                intent.putExtra("ID", user.userId);
                startActivity(intent);
                break;
            case R.id.myAvatar:
                // With no avatar, the user gets a toast and no viewer opens; return skips the
                // startActivity at the end.
                if (TextUtils.isEmpty(user.avatar)) {
                    toast("暂无头像");
                    return;
                }
                intent = new Intent(getActivity(), BigImageActivity.class);
                intent.putExtra("url", user.avatar);
                startActivity(intent);
                break;

            case R.id.healthDiaryArea:
                intent = new Intent(getActivity(), HealthDiaryActivity.class);
                startActivity(intent);
                break;

            case R.id.myDateAre:
                // These rows do not open an activity: they store a sub-tab index (1 for the
                // schedule, 2 for the plan) and switch the main tabs to tab 0, which reads
                // current_tab_num.
                PreferenceHelper.putInt("current_tab_num", 1);
                MainTabActivity.instance().mTabHost.setCurrentTab(0);
                break;
            case R.id.myPlanArea:
                PreferenceHelper.putInt("current_tab_num", 2);
                MainTabActivity.instance().mTabHost.setCurrentTab(0);
                break;
            case R.id.qrCode:
                intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("com.nu.extra.url", CommonUtils.getAddedUrl("https://api.health-app.example/member/qrcode"));
                intent.putExtra("TITLE", "我的二维码");
                startActivity(intent);
                break;
            case R.id.wManage:
                intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("com.nu.extra.url", CommonUtils.getAddedUrl("https://api.health-app.example/followme/solutions"));
                intent.putExtra("TITLE", "自我体重管理");
                startActivity(intent);
                break;
            case R.id.liveShow:
                intent = new Intent(getActivity(), LivePlayerActivity.class);
                startActivity(intent);
                break;

        }
    }
}
