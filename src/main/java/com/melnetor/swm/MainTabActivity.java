/*
 * The app's main tabbed screen after sign-in. It builds a four-tab host whose first tab depends on
 * the user's role, saves the screen size and the last location fix into preferences, and waits for
 * whichever login helper the "code_or_pwd" preference selects before finishing login. It also
 * schedules a periodic job. onResume rechecks the IM connection, refreshes the message badge, and
 * limits menu and version checks to once an hour using static timestamps. Network results come
 * back through update(), which ignores them until login has completed. A static gInstance lets
 * static callbacks reach the live activity, and onDestroy clears it only if it still points here.
 */
package com.melnetor.swm;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melnetor.swm.account.activity.LoginActivity;
import com.melnetor.swm.account.fragment.Doctor2Fragment;
import com.melnetor.swm.account.fragment.NewsFragment;
import com.melnetor.swm.account.fragment.UserFragment;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.ContactActivityHelper;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.contact.activity.AddFriendActivity;
import com.melnetor.swm.contact.activity.FindGroupActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.MsgDAOImpl;
import com.melnetor.swm.http.CheckUpdateTask;
import com.melnetor.swm.http.GetAppCoverTask;
import com.melnetor.swm.http.GetAppMenuTask;
import com.melnetor.swm.http.GetAuthMsgTask;
import com.melnetor.swm.http.GetCircleMsgCount;
import com.melnetor.swm.http.GetUserInfoTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.LoginHelper;
import com.melnetor.swm.http.LoginPwdHelper;
import com.melnetor.swm.http.SetLocTask;
import com.melnetor.swm.message.MessageFragment;
import com.melnetor.swm.message.activity.ChatActivity;
import com.melnetor.swm.mine.MineFragment;
import com.melnetor.swm.model.NotifyDoctorOnline;
import com.melnetor.swm.model.User;
import com.melnetor.swm.push.PushManager;
import com.melnetor.swm.utils.NotificationHelper;
import com.melnetor.swm.widget.MyFragmentTabHost;
import com.melnetor.swm.widget.RightMenu;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zxing.activity.TwoDimenScanActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainTabActivity extends BaseActivity {

    /**
     * Tab indexes in the order initTabs adds the tabs: first 0, infor 1, message 2, mine 3.
     * showTabRedPoint and hideTabRedPoint use them as child positions in the TabWidget, so they
     * must stay in step with the addTab calls.
     */
    public static int TID_FIRST = 0;
    public static int TID_INFOR = 1;
    public static int TID_MESSAGE = 2;
    public static int TID_MINE = 3;
    private String fromPage;
    private TabHost.TabSpec mFirstTab;
    private TabHost.TabSpec mInforTab;
    private TabHost.TabSpec mMessageTab;
    private TabHost.TabSpec mMineTab;
    public MyFragmentTabHost mTabHost;
    private Handler handler = new Handler();

    /**
     * This is static, so the throttle lasts across activity instances in one process. It stays 0
     * through the first resume, which returns early, so the second resume sees t - 0 as far over
     * an hour and fetches the menu.
     */
    private static long appMenuUpdateTime = 0;

    /**
     * Set on the first resume. After that, the version check runs again only on a resume that
     * comes more than 3600 whole seconds after the last check.
     */
    private static long appUpgradeCheckTime = 0;
    public static int circleCommentCount = 0;
    /**
     * Static, so only the first resume in the process takes the delayed version-check path. Every
     * later resume, including one in a new instance, runs the badge, menu and relogin work
     * instead.
     */
    private static boolean resumeHasRun = false;
    public static boolean hasCircleMsg = false;
    /**
     * onCircleUpdate sets this flag under circleUpdateLock. onResume reads it directly to decide
     * whether to request circle message counts.
     */
    public static boolean circleUpdate = true;
    public static Object circleUpdateLock = new Object();
    /**
     * Built once with the own user id, or 0 when no self info exists. The same object is sent for
     * every version check, and update() reads versionCode, updateContent and isAuto back from this
     * field rather than from the task argument.
     */
    private CheckUpdateTask cut = new CheckUpdateTask(true, CommonUtils.getSelfInfo() == null ? 0 : CommonUtils.getSelfInfo().userId);

    /**
     * updateMenu clears and refills both lists in place, so any holder of these list references
     * sees the new items without needing a new reference.
     */
    public ArrayList<GetAppMenuTask.AppMenuItem> discoverMenus = new ArrayList<GetAppMenuTask.AppMenuItem>();
    public ArrayList<GetAppMenuTask.AppMenuItem> mineMenus = new ArrayList<GetAppMenuTask.AppMenuItem>();
    /**
     * Assigned only on the layout-resource path, so it stays null on the pre-Honeycomb path.
     * showDoctorOnline checks for that null.
     */
    public LinearLayout doctorOnlineHintView;

    /**
     * Returns null before any instance has run onCreate and after the current one is destroyed.
     */
    public static MainTabActivity instance() {
        return gInstance;
    }

    public static MainTabActivity gInstance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so static callbacks such as onPushTaskConnected and onCircleUpdate can reach
        // this instance as soon as it exists.
        gInstance = this;
        fromPage = getIntent().getStringExtra("com.nu.extra.from.page");
        user = CommonUtils.getSelfInfo();
        // Screen width, height and density in pixels are written under fixed preference keys so
        // they can be read later without querying the display again.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;// 获取屏幕分辨率宽度
        PreferenceHelper.putInt("com.veltefen.width", width);
        int height = metrics.heightPixels;//获取屏幕高度
        PreferenceHelper.putInt("com.veltefen.height", height);
        float density = metrics.density;
        PreferenceHelper.putFloat("com.veltefen.density", density);
        System.out.println("width = " + width + ";height = " + height + ";density = " + density);
        // Below API 11 the layout is built in code. The frame with id tabcontent gets height 0 and
        // weight 1 so it fills the space above the tab strip. The ids android.R.id.tabcontent and
        // tabs are the ones the tab host looks for, and initTabs passes the same content id to
        // setup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mTabHost = new MyFragmentTabHost(this);
            LinearLayout layout1 = new LinearLayout(this);
            layout1.setOrientation(LinearLayout.VERTICAL);
            FrameLayout tabcontent = new FrameLayout(this);
            tabcontent.setId(android.R.id.tabcontent);
            TabWidget tabs = new TabWidget(this);
            tabs.setId(android.R.id.tabs);
            tabs.setBackgroundResource(R.drawable.bg_tab_widget);
            layout1.addView(tabcontent, new LinearLayout.LayoutParams(MyFragmentTabHost.LayoutParams.MATCH_PARENT,
                    0, 1.0f));

            layout1.addView(tabs, new LinearLayout.LayoutParams(MyFragmentTabHost.LayoutParams.MATCH_PARENT,
                    MyFragmentTabHost.LayoutParams.WRAP_CONTENT));
            mTabHost.addView(layout1);
            setContentView(mTabHost);
        } else {
            setContentView(R.layout.activity_main_tab);//android 3.0之后
            doctorOnlineHintView = (LinearLayout) findViewById(R.id.doctorOnlineView);
            mTabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
        }
        // Push setup runs before the tabs and the initial requests are created.
        PushManager.init(this);
        initTabs();
        // Uses the user read from CommonUtils above. The result, like every HttpTask sent here,
        // arrives in update().
        sendHttpTask(new GetUserInfoTask(user));
        sendHttpTask(new GetAppCoverTask());
        // This call may only request the location permission and return. A grant under request
        // code 6 calls it again from onRequestPermissionsResult.
        saveLocation();
        // "code" uses LoginHelper and "pwd" uses LoginPwdHelper. For any other value no login
        // branch runs, so onLogined is never called from onCreate.
        if (PreferenceHelper.getString("code_or_pwd").equals("code")) {
            //如果已经登录了，直接进入主界面
            if (LoginHelper.isPlatformLogined()) {
                onLogined();
            } else if (LoginHelper.isLogout()) {
                // On a logged-out state the login screen opens, finishAll closes the app's other
                // activities, and this one finishes too.
                startActivity(new Intent(getBaseContext(), LoginActivity.class));
                XApp.getInstance().finishAll();
                finish();
            } else {
                // Polls once a second with no attempt limit until platform login completes, then
                // calls onLogined. The isFinished check stops the chain after onDestroy, because
                // the callback itself is never removed from the handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinished)
                            return;
                        if (LoginHelper.isPlatformLogined())
                            onLogined();
                        else
                            handler.postDelayed(this, 1000);
                    }
                }, 1000);
            }

        } else if (PreferenceHelper.getString("code_or_pwd").equals("pwd")) {
            System.out.println("==>> pwd");

            if (LoginPwdHelper.isPlatformLogined()) {
                onLogined();
            } else if (LoginPwdHelper.isLogout()) {
                startActivity(new Intent(getBaseContext(), LoginActivity.class));
                XApp.getInstance().finishAll();
                finish();
            } else {
                System.out.println("===>> 登录中，请稍后");
                // Same one-second polling as the "code" branch, but checking LoginPwdHelper
                // instead.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinished)
                            return;
                        if (LoginPwdHelper.isPlatformLogined())
                            onLogined();
                        else
                            handler.postDelayed(this, 1000);
                    }
                }, 1000);
            }

        }

        // JobScheduler exists only from API 21. The job targets WakeUpService, runs every five
        // minutes and needs any network.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // jobInfo stays null if the persisted build throws. The second attempt then builds the
            // same job without setPersisted.
            JobInfo jobInfo = null;
            try {
                // The same job id is used to build the job in both attempts, so they must stay
                // equal. 300000 ms is a five-minute period.
                JobInfo.Builder builder = new JobInfo.Builder(77121823, new ComponentName(getPackageName(), WakeUpService.class.getName()));
                jobInfo = builder.setPeriodic(300000L).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPersisted(true).build();
            } catch (Exception e) {
            }
            if (jobInfo == null) {
                try {
                    JobInfo.Builder builder = new JobInfo.Builder(77121823, new ComponentName(getPackageName(), WakeUpService.class.getName()));
                    jobInfo = builder.setPeriodic(300000L).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build();
                } catch (Exception e) {
                }
            }
            // Scheduling under an id that is already scheduled replaces the earlier job, so
            // repeated onCreate calls do not stack copies.
            if (jobInfo != null && jobScheduler != null)
                jobScheduler.schedule(jobInfo);
        }
    }

    /**
     * setup must run before any addTab. The tab tags matter: "message" is the tag
     * onPushTaskConnected uses to find MessageFragment. Only the first tab receives the bundle
     * carrying fromPage.
     */
    private void initTabs() {
        Bundle bundle = new Bundle();
        bundle.putString("com.nu.extra.from.page", fromPage);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        mFirstTab = mTabHost.newTabSpec("first").setIndicator(
                newIndicatorView(R.string.table1, R.drawable.tab_first));

        mInforTab = mTabHost.newTabSpec("infor").setIndicator(
                newIndicatorView(R.string.table2, R.drawable.tab_infor));

        mMessageTab = mTabHost.newTabSpec("message").setIndicator(
                newIndicatorView(R.string.table3, R.drawable.tab_msg));

        mMineTab = mTabHost.newTabSpec("mine").setIndicator(
                newIndicatorView(R.string.table4, R.drawable.tab_mine));

        // Role 5 gets Doctor2Fragment as its first tab, and every other role gets UserFragment.
        // Unlike the field initializer for cut, this line dereferences getSelfInfo() without a
        // null check.
        if (CommonUtils.getSelfInfo().userRole == 5)
            mTabHost.addTab(mFirstTab, Doctor2Fragment.class, bundle);
        else
            mTabHost.addTab(mFirstTab, UserFragment.class, bundle);
        mTabHost.addTab(mInforTab, NewsFragment.class, null);
        mTabHost.addTab(mMessageTab, MessageFragment.class, null);
        mTabHost.addTab(mMineTab, MineFragment.class, null);
        // 默认选项卡
        mTabHost.setCurrentTab(TID_FIRST);
    }

    private User user;

    /**
     * Reached either straight from onCreate or from the polling runnable. The progress dialog from
     * the base activity is dismissed in both cases, but push registration for the user happens
     * only when user is not null.
     */
    private void onLogined() {
        cancelPd();
        if (user == null) {
            return;
        }
        PushManager.onUserLogined();
    }

    /**
     * The nearby screens read the device's place from user.location.*: keeps the platform's last
     * known fix there (the city from Geocoder when none is kept) and reports it with SetLocTask.
     */
    private void saveLocation() {
        // Request code 6 must match the branch in onRequestPermissionsResult that calls this
        // method again after a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 6);
            return;
        }
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        // Picks the newest cached fix across the enabled providers by getTime(). For example, a
        // gps fix at time 1000 and a network fix at time 2000 give the network fix. When no
        // provider has a fix, nothing is stored or sent.
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (fix == null || l.getTime() > fix.getTime()))
                fix = l;
        }
        if (fix == null)
            return;
        final double lat = fix.getLatitude(), lon = fix.getLongitude();
        // Values are stored as strings. Readers must use these exact keys, including
        // "user.location.lontitude".
        PreferenceHelper.putString("user.location.latitude", String.valueOf(lat));
        PreferenceHelper.putString("user.location.lontitude", String.valueOf(lon));
        // The city name is looked up only while none is stored. Geocoder.getFromLocation blocks on
        // I/O, so it runs on a separate thread. An IOException or an empty result leaves the name
        // empty, which makes a later call try again.
        if (PreferenceHelper.getString("user.location.cityname").length() == 0 && Geocoder.isPresent()) {
            final Geocoder geocoder = new Geocoder(getApplicationContext());
            new Thread(new Runnable() {
                public void run() {
                    try {
                        List<Address> found = geocoder.getFromLocation(lat, lon, 1);
                        if (found != null && found.size() > 0 && found.get(0).getLocality() != null)
                            PreferenceHelper.putString("user.location.cityname", found.get(0).getLocality());
                    } catch (IOException e) {
                    }
                }
            }).start();
        }
        // The location is sent longitude first, then latitude. It goes out right away, without
        // waiting for the geocoding thread to finish.
        sendHttpTask(new SetLocTask(lon, lat));
    }

    /**
     * Inflated with no parent. The newMsgCnt TextView inside tab_indicator is the badge that
     * showTabRedPoint and hideTabRedPoint look up in each tab.
     */
    private View newIndicatorView(int resLabel, int resIcon) {
        View view = getLayoutInflater().inflate(R.layout.tab_indicator, null);
        TextView text = (TextView) view.findViewById(R.id.text);
        ImageView icon = (ImageView) view.findViewById(R.id.fa_item_icon);
        text.setText(resLabel);
        icon.setImageResource(resIcon);
        view.setVisibility(View.VISIBLE);
        return view;
    }

    private void checkGuild() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The service is started on every resume, and any exception from startService is
            // discarded.
            XApp.getInstance().startService(new Intent(XApp.getInstance(), MyService.class));
        } catch (Exception e) {

        }
        long t = System.currentTimeMillis();
        // The IM connection check goes through the same helper that onCreate chose from
        // "code_or_pwd".
        if (PreferenceHelper.getString("code_or_pwd").equals("code")) {
            LoginHelper.checkIMConn(60);
        } else if (PreferenceHelper.getString("code_or_pwd").equals("pwd")) {
            LoginPwdHelper.checkIMConn(60);
        }
        checkGuild();

        NotificationHelper.clearNotify();

        // On the first resume in the process, the version check is queued for 3 s later and the
        // method returns at once. This skips the badge refresh, the menu fetch, the IM relogin and
        // tryRequestToken for that resume.
        if (resumeHasRun == false) {
            resumeHasRun = true;

            appUpgradeCheckTime = t;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinished)
                        return;
                    sendHttpTask(cut);
                }
            }, 3000);
            return;
        } else {
            XApp.getInstance().onForceground();

            MsgDAOImpl msgDao = DAOFactory.getInstance().getMsgDAO();
            // The badge shows the sum of both unread queries. A sum of 0 or less hides the message
            // tab badge.
            int cnt = msgDao.getUnreadMsg(0, 1) +
                    msgDao.getUnreadMsg(0, 2);
            if (cnt > 0)
                showTabRedPoint(TID_MESSAGE, cnt);
            else
                hideTabRedPoint(TID_MESSAGE);

            // A request is sent whenever the flag is true. onCircleUpdate sets it so a count
            // update missed in the background is fetched here.
            if (MainTabActivity.circleUpdate) {
                sendHttpTask(new GetCircleMsgCount());
            }

            // The gap is cut to whole seconds and must be strictly greater than 3600. For example,
            // 3,600,999 ms gives 3600 and skips the fetch, while 3,601,000 ms gives 3601 and
            // fetches. The timestamp is stored before the 5 s delayed send.
            if (((t - appMenuUpdateTime) / 1000) > 60 * 60) {
                appMenuUpdateTime = t;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinished)
                            return;
                        sendHttpTask(new GetAppMenuTask());
                    }
                }, 5000);
            }

            // Same one-hour rule as the menu. It reuses the shared cut task after a 3 s delay.
            if (((t - appUpgradeCheckTime) / 1000) > 60 * 60) {
                appUpgradeCheckTime = t;

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinished)
                            return;
                        sendHttpTask(cut);
                    }
                }, 3000);
            }
        }

        // A status of 1 triggers a fresh login through the helper for the current mode. The status
        // itself is always read from LoginHelper, whichever mode is active.
        if (LoginHelper.getIMSvrStat() == 1) {
            if (PreferenceHelper.getString("code_or_pwd").equals("code")) {
                LoginHelper.instance().login();
            } else if (PreferenceHelper.getString("code_or_pwd").equals("pwd")) {
                LoginPwdHelper.instance().login();
            }
        }
        PushManager.tryRequestToken();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private boolean isFinished = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending handler runnables check this flag and do nothing once it is set.
        isFinished = true;
        // A newer instance may already have replaced gInstance in its own onCreate. Clearing only
        // when it still points here keeps that newer reference.
        if (gInstance == this)
            gInstance = null;
        System.gc();
    }

    /**
     * An index past the tab count, or a tab without a badge view, is ignored. A num above 99 shows
     * "...", so 150 gives "..." and 42 gives "42". A num of 0 or less shows the view as a 10 dp
     * dot and leaves its text unchanged. The cast requires the badge's parent to be a FrameLayout.
     */
    public void showTabRedPoint(int index, int num) {
        if (index >= mTabHost.getTabWidget().getTabCount())
            return;
        TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(index).findViewById(R.id.newMsgCnt);
        if (tv == null)
            return;
        tv.setVisibility(View.VISIBLE);
        if (num > 0) {
            if (num > 99)
                tv.setText("...");
            else
                tv.setText(String.valueOf(num));
        } else {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tv.getLayoutParams();
            lp.width = lp.height = CommonUtils.dip2px(this, 10);
            tv.setLayoutParams(lp);
        }
    }

    /**
     * Uses the same bounds and null checks as showTabRedPoint. GONE hides the badge and frees its
     * space.
     */
    public void hideTabRedPoint(int index) {
        if (index >= mTabHost.getTabWidget().getTabCount())
            return;
        TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(index).findViewById(R.id.newMsgCnt);
        if (tv == null)
            return;
        tv.setVisibility(View.GONE);
    }

    @Override
    public void rightBtnClick(View v) {
        // Roles 4 and 5 get a three-item menu that includes creating a group. Every other role
        // gets only search and add. In each listener, the switch positions follow the order of the
        // add calls.
        int role = PreferenceHelper.getInt("com.veltefen.xuser.role");
        if (role == 4 || role == 5) {
            RightMenu rm = new RightMenu(this, v);
            ArrayList<RightMenu.MenuItem> menuItems = new ArrayList<RightMenu.MenuItem>();
            menuItems.add(new RightMenu.MenuItem(R.drawable.ic_menu_create_group, "新建群"));
            menuItems.add(new RightMenu.MenuItem(R.drawable.ic_menu_search_group, "搜索群"));
            menuItems.add(new RightMenu.MenuItem(R.drawable.ic_menu_add_friend, "加好友"));
            rm.setMenu(menuItems);
            rm.setOnMenuClickListener(new RightMenu.OnMenuClickListener() {

                @Override
                public void onMenuClick(int pos) {
                    switch (pos) {
                        case 0: //创建群
                            ContactActivityHelper.createGroup(MainTabActivity.this, 0);
                            break;
                        case 1: //搜索群
                            Intent intent = new Intent(MainTabActivity.this, FindGroupActivity.class);
                            startActivity(intent);
                            break;
                        case 2: //加好友
                            Intent intent1 = new Intent(MainTabActivity.this, AddFriendActivity.class);
                            startActivity(intent1);
                            break;
                    }
                }
            });
            rm.show();
        } else {
            RightMenu rm = new RightMenu(this, v);
            ArrayList<RightMenu.MenuItem> menuItems = new ArrayList<RightMenu.MenuItem>();
            menuItems.add(new RightMenu.MenuItem(R.drawable.ic_menu_create_group, "搜索群"));
            menuItems.add(new RightMenu.MenuItem(R.drawable.ic_menu_add_friend, "加好友"));
            rm.setMenu(menuItems);
            rm.setOnMenuClickListener(new RightMenu.OnMenuClickListener() {

                @Override
                public void onMenuClick(int pos) {
                    switch (pos) {
                        case 0: //搜索群
                            Intent intent = new Intent(MainTabActivity.this, FindGroupActivity.class);
                            startActivity(intent);
                            break;
                        case 1: //加好友
                            Intent intent1 = new Intent(MainTabActivity.this, AddFriendActivity.class);
                            startActivity(intent1);
                            break;
                    }
                }
            });
            rm.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also handed to PushManager after the base class handles it.
        PushManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void leftBtnClick(View v) {
        // Request code 5 ties this to onRequestPermissionsResult, which opens the scanner once the
        // camera permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, 5);
        } else {
            Intent intent = new Intent(getBaseContext(), TwoDimenScanActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the request is cancelled, counts as a denial. Denying the
        // camera shows a toast, while denying location under code 6 is silent. Any other code goes
        // to the base class.
        if (requestCode == 5) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(getBaseContext(), TwoDimenScanActivity.class);
                startActivity(intent);
            } else {
                toast("申请权限失败");
            }
        } else if (requestCode == 6) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                saveLocation();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    private boolean isExit;
    private Toast toast;

    /**
     * Posted 3 s after the first back press. This closes the window in which a second press counts
     * as exit.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            isExit = false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A second press within 3 s sends the user to the home screen instead of finishing, so the
        // activity stays alive. isExit is then reset after 1 s. super.onKeyDown is never called,
        // so no default key-down handling runs for any key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                isExit = true;
                // makeText is static, so calling it through the field works even while toast is
                // still null on the first press.
                toast = toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT);
                toast.show();
                handler.postDelayed(runnable, 3000);
            } else {
                // toast is not null here, because isExit only becomes true in the branch that
                // assigns it.
                toast.cancel();
                handler.removeCallbacks(runnable);
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
                handler.postDelayed(runnable, 1000);
            }
        }
        return false;
    }


    @Override
    public void update(HttpTask task) {
        // The base class sees every result. After that, results are dropped while the current
        // mode's platform login is incomplete. With neither mode set, no login gate applies.
        super.update(task);
        if (PreferenceHelper.getString("code_or_pwd").equals("code")) {
            if (!LoginHelper.isPlatformLogined()) {
                return;
            }
        } else if (PreferenceHelper.getString("code_or_pwd").equals("pwd")) {
            if (!LoginPwdHelper.isPlatformLogined()) {
                return;
            }
        }
        if (task instanceof GetAuthMsgTask) {
        } else if (task instanceof CheckUpdateTask) {
            // The task handed in is the shared cut instance, so its fields describe this response.
            // A newer server version code opens the update dialog. Otherwise the "latest version"
            // toast appears only for a check that is not automatic.
            if (cut.versionCode > CommonUtils.getVerCodeMySelf()) {
                showUpdateDialog(cut.updateContent);
            } else {
                if (!cut.isAuto)
                    toast("已是最新版本");
            }
        } else if (task instanceof GetCircleMsgCount) {
            GetCircleMsgCount gtask = (GetCircleMsgCount) task;
            gtask.getCode();
        } else if (task instanceof GetAppMenuTask) {
            GetAppMenuTask gtask = (GetAppMenuTask) task;
            if (gtask.getCode() == 0)
                updateMenu(gtask);
        } else if (task instanceof GetUserInfoTask) {
        } else if (task instanceof GetAppCoverTask) {
            GetAppCoverTask gct = (GetAppCoverTask) task;
            // On an error the key is written twice, and the second write leaves "3" stored under
            // "cover_url".
            if (gct.getResultCode() == HttpTask.ResultCode.ERROR) {
                PreferenceHelper.putString("cover_url", "cover_url");
                PreferenceHelper.putString("cover_url", "3");
            }
        }
    }

    /**
     * May be called from any thread. The work is posted to the handler created with this activity,
     * and gInstance is checked again inside because the activity can be destroyed before the
     * runnable runs. "message" is the tag initTabs gave the message tab.
     */
    public static void onPushTaskConnected() {
        if (gInstance == null)
            return;

        gInstance.handler.post(new Runnable() {
            @Override
            public void run() {
                if (gInstance == null)
                    return;
                FragmentManager fm = gInstance.getSupportFragmentManager();
                if (fm == null)
                    return;
                Fragment fragment = fm.findFragmentByTag("message");
                if (fragment == null)
                    return;
                if (fragment instanceof MessageFragment) {
                    ((MessageFragment) fragment).switchTitleStatus();
                }
            }
        });
    }

    /**
     * The flag is set under the lock even when no request is sent. With no instance, or with the
     * app in the background, the count is fetched on the next onResume instead.
     */
    public static void onCircleUpdate() {
        synchronized (circleUpdateLock) {
            circleUpdate = true;
            if (gInstance == null)
                return;
            if (XApp.getInstance().isBackground())
                return;
            gInstance.sendHttpTask(new GetCircleMsgCount());
        }
    }

    /**
     * Both lists are cleared and refilled, so calling this again replaces the items instead of
     * adding duplicates.
     */
    private void updateMenu(GetAppMenuTask gtask) {
        discoverMenus.clear();
        mineMenus.clear();
        discoverMenus.addAll(gtask.discoverMenus);
        mineMenus.addAll(gtask.mineMenus);
    }

    /**
     * 更新界面显示，医生在线与否
     */
    public void showDoctorOnline(final NotifyDoctorOnline doctor) {
        if (doctorOnlineHintView == null) {
            return;
        }
        if (doctor.online == 1) {
            doctorOnlineHintView.setVisibility(LinearLayout.VISIBLE);
            doctorOnlineHintView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.in_slide_left));
            doctorOnlineHintView.setClickable(true);
            RoundedImageView avatarView = (RoundedImageView) doctorOnlineHintView.findViewById(R.id.avatar);
            avatarView.setCornerRadius(200);
            DisplayImage(avatarView, doctor.avator);

            ((TextView) doctorOnlineHintView.findViewById(R.id.name)).setText(doctor.name);
            ((TextView) doctorOnlineHintView.findViewById(R.id.title)).setText(doctor.label);
            ((TextView) doctorOnlineHintView.findViewById(R.id.hospitalName)).setText(doctor.hospitialName);
            ((TextView) doctorOnlineHintView.findViewById(R.id.deptName)).setText(doctor.departmentName);
            TextView zixunTextView = (TextView) doctorOnlineHintView.findViewById(R.id.zixunTxt);
            zixunTextView.setText(doctor.tip);
            final User ur = new User();
            ur.userId = doctor.userid;
            zixunTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainTabActivity.this, ChatActivity.class);
                    intent.putExtra("com.nu.extra.user", ur);
                    startActivity(intent);
                }
            });
            ImageView cancel = (ImageView) doctorOnlineHintView.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doctorOnlineHintView.setVisibility(LinearLayout.GONE);
                    doctorOnlineHintView.startAnimation(AnimationUtils.loadAnimation(MainTabActivity.this, R.anim.out_slide_right));
                }
            });
            //5秒后关闭
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (doctorOnlineHintView.getVisibility() == LinearLayout.VISIBLE) {
                        doctorOnlineHintView.setVisibility(LinearLayout.GONE);
                        doctorOnlineHintView.startAnimation(AnimationUtils.loadAnimation(MainTabActivity.this, R.anim.out_slide_right));
                    }
                }
            }, 5000);
        }
    }

}
