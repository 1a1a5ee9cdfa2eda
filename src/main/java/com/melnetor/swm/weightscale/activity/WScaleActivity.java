/*
 * Runs a weight-measurement screen that gets a weight either from a Bluetooth scale through a
 * bound WScaleBLEService or from a dialog where the user types it. An integer state in mCurrStat
 * is changed by lifecycle callbacks, the service's listener callbacks, the accelerometer and the
 * dialog, and each change is followed by postUpdate, which redraws the widgets for that state on
 * the main handler. A quick double shake in the ready state starts a scan; the service then
 * reports a device, a connection and data, and onData computes BMI and moves to success. The last
 * weight and its date are saved in preferences so that the ready screen can show today's value,
 * and finish hands the result to the caller or to GuideFragment.
 */
package com.melnetor.swm.weightscale.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.XApp;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.guide.GuideFragment;
import com.melnetor.swm.mine.health.WeightChartActivity;
import com.melnetor.swm.model.User;
import com.melnetor.swm.utils.EditeDialog;
import com.melnetor.swm.weightscale.BLEListener;
import com.melnetor.swm.weightscale.WScaleBLEService;
import com.melnetor.swm.weightscale.WScaleData;
import com.melnetor.swm.weightscale.WScaleListener;
import com.melnetor.swm.weightscale.WScaleMoreActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WScaleActivity extends BaseActivity implements BLEListener, WScaleListener, SensorEventListener {

    /**
     * Codes stored in mCurrStat; updateWidgets tests them in one else-if chain, so each redraw
     * runs at most one state's block.
     */
    private static int ST_BLUETOOTH_NOT_CHECK = 0;
    private static int ST_BLUETOOTH_READY = 1;
    private static int ST_SCANNING = 2;
    private static int ST_SUCCESS = 3;
    private static int ST_FAILED = 4;
    private EditeDialog editeDialog;

    /**
     * Bound to the main looper, so postUpdate, the scan timeout and the posted GuideFragment calls
     * run on the UI thread whichever thread posts them.
     */
    private Handler mHandler;
    /**
     * Posted 20 s after a scan starts and removed when data arrives, when a new scan starts and in
     * onDestroy.
     */
    private Runnable mOnFailed;
    /**
     * Calls mService.readData only while the service is bound; removed on entering the ready or
     * failed state and in onDestroy.
     */
    private Runnable mReadData;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; it stays null until binding
     * completes and whenever isBLE is false, which is why callers check it.
     */
    private WScaleBLEService mService;
    private WScaleServiceConnection mServiceConnection;
    private SensorManager mSensorMgr;
    private Vibrator mVibrator;

    private int mCurrStat = ST_BLUETOOTH_NOT_CHECK;//当前状态

    private ImageView mCircle;
    private ImageView mCircle2;
    private TextView mTip1;
    private TextView mTip2;
    private TextView mBMI;
    private TextView mManualText;
    private TextView mWeight;
    private Button mBtnOpenBluetooth;
    private RadioGroup radioGroup;
    private RelativeLayout inputFrameLayout;
    private LinearLayout resultLayout;
    private ImageView viewMoreImg;
    /*
     * 从体重秤读取到的数据
     */
    private WScaleData mData;
    /**
     * 手动输入数据
     */
    private Float mManual;

    /**
     * Shake detection: time of the last strong accelerometer reading and how many strong readings
     * have come within 500 ms of each other.
     */
    private long mLastShakeTime = 0;
    private int mShakeCount = 0;

    private boolean mFrist = true;
    private int mCount = 0;

    /**
     * Last computed BMI, kept across measurements; null until a weight is seen together with a
     * known height, and it picks the ring colour in the success state.
     */
    private Float bmi;
    /**
     * Read from the "fragment" intent extra; when true, finish passes the result to GuideFragment
     * instead of calling setResult.
     */
    private boolean fromFragment = false;
    /**
     * True only when SDK_INT is above JELLY_BEAN_MR1; when false no service is bound and
     * mSensorMgr, mVibrator and the runnables are never created, so every sensor call is guarded
     * by this flag.
     */
    private boolean isBLE = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wscale_2);

        mHandler = new Handler(getMainLooper());

        setHeaderTitle("体重");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1){
            isBLE = true;
        }
        fromFragment = getIntent().getBooleanExtra("fragment",false);
        if (isBLE){
            mServiceConnection = new WScaleServiceConnection();
            // Binding is asynchronous: mService is only usable after onServiceConnected, whose
            // postUpdate draws the first real state.
            bindService(new Intent(WScaleActivity.this, WScaleBLEService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        }

        mCircle = (ImageView) findViewById(R.id.circle);
        mCircle2 = (ImageView) findViewById(R.id.circle2);
        mWeight = (TextView) findViewById(R.id.weight);
        mBtnOpenBluetooth = (Button) findViewById(R.id.openbl);
        mTip1 = ((TextView) findViewById(R.id.tip1));
        mTip2 = ((TextView) findViewById(R.id.tip2));
        mBMI = (TextView) findViewById(R.id.bmi);
        mManualText = (TextView) findViewById(R.id.manual);
        radioGroup = (RadioGroup)findViewById(R.id.radiogroup);
        viewMoreImg=(ImageView)findViewById(R.id.more) ;
        viewMoreImg.setVisibility(View.INVISIBLE);
        inputFrameLayout=(RelativeLayout)findViewById(R.id.inputLayout);


        // radio1 is the manual-entry tab and radio2 the Bluetooth tab; resultLayout is looked up
        // further down in onCreate and is only used here when the checked button changes.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId){
                    case R.id.radio1:
                        inputFrameLayout.setVisibility(View.VISIBLE);
                        viewMoreImg.setVisibility(View.INVISIBLE);
                        mTip2.setVisibility(View.INVISIBLE);
                        // mManualText contains "kg" only after manualInput formatted an accepted
                        // value (onData puts the placeholder back), so the result is shown and
                        // redrawn as success only when a manual weight exists.
                        if(mManualText.getText().toString().contains("kg")){
                            resultLayout.setVisibility(View.VISIBLE);
                            mCurrStat = ST_SUCCESS;
                            updateWidgets();
                        }else{
                            resultLayout.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case R.id.radio2:
                        viewMoreImg.setVisibility(View.VISIBLE);
                        mTip2.setVisibility(View.VISIBLE);
                        inputFrameLayout.setVisibility(View.INVISIBLE);
                        resultLayout.setVisibility(View.VISIBLE);
                        mWeight.setVisibility(View.GONE);
                        mTip1.setVisibility(View.GONE);
                        mBMI.setVisibility(View.GONE);
                        mCircle.setImageResource(R.drawable.ic_wscale_bluetooth);
                        // Returning to the not-checked state makes the next redraw test again
                        // whether Bluetooth is on before moving to ready.
                        mCurrStat = ST_BLUETOOTH_NOT_CHECK;
                        postUpdate();
                        break;

                }
            }
        });

        resultLayout=(LinearLayout)findViewById(R.id.linearLayout);
        // The result area stays hidden until a weight is available.
        resultLayout.setVisibility(View.INVISIBLE);
        mTip2.setVisibility(View.INVISIBLE);
        mWeight.setVisibility(View.GONE);
        mTip1.setVisibility(View.GONE);
        mBMI.setVisibility(View.GONE);

        // Without BLE the posted redraw only shows the not-supported tip; returning here leaves
        // the sensor manager, vibrator and runnables null.
        if(!isBLE){
            postUpdate();
            return;
        }


        mSensorMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        mOnFailed = new Runnable() {
            @Override
            public void run() {
                onFailed();
            }
        };

        mReadData = new Runnable() {
            @Override
            public void run() {
                if(mService != null)
                    mService.readData();
            }
        };
    }

    /**
     * Redraws the screen for mCurrStat; the not-checked branch can itself move to ready and post
     * another redraw, so the two states draw on consecutive passes of the main loop. Nothing is
     * drawn while the app is in the background; the redraw posted by onResume catches up later.
     */
    private void updateWidgets(){

        if (XApp.getInstance().isBackground())
        {
            return;
        }

        // On devices without BLE this branch wins in every state but success, so an accepted
        // manual weight still reaches the success drawing.
        if(!isBLE && mCurrStat != ST_SUCCESS){
            mBtnOpenBluetooth.setVisibility(View.GONE);
            mCircle.setEnabled(true);
            mTip1.setVisibility(View.VISIBLE);
            mTip1.setText("您的手机不支持诺特体重秤");
        }else if(mService != null && mCurrStat == ST_BLUETOOTH_NOT_CHECK){

            if(!mService.isBluetoothEnable()){
                mBtnOpenBluetooth.setVisibility(View.VISIBLE);
                mTip1.setVisibility(View.VISIBLE);
                mTip1.setText("蓝牙未开启");
                mBMI.setVisibility(View.GONE);
                mWeight.setVisibility(View.GONE);
                mCircle.setEnabled(false);
                mCircle.clearAnimation();
                mCircle2.setEnabled(false);
                mCircle2.clearAnimation();
                mCircle2.setVisibility(View.INVISIBLE);
            }else{
                mCurrStat = ST_BLUETOOTH_READY;
                postUpdate();
            }

        }else if(mCurrStat == ST_BLUETOOTH_READY){

            mBtnOpenBluetooth.setVisibility(View.GONE);
            mCircle.setEnabled(true);

            // A saved weight is shown only if it is positive and its saved date string, in
            // yyyyMMdd form with the default locale, equals today's; otherwise the shake prompt is
            // shown.
            Float lastWeight = PreferenceHelper.getFloat("prefs_my_last_weight");

            String lastDate = PreferenceHelper.getString("prefs_last_weight_date");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String currDate = sdf.format(new Date(System.currentTimeMillis()));

            if(lastWeight <= 0 || !currDate.equals(lastDate)){
                mCircle.setImageResource(R.drawable.ic_wscale_shake);
                mTip1.setVisibility(View.VISIBLE);
                mTip1.setText("摇一摇，再上秤");
                mBMI.setVisibility(View.GONE);
                mWeight.setVisibility(View.GONE);
            }else{
                mCircle.setImageResource(R.drawable.ic_wscale_circle1);
                mTip1.setVisibility(View.GONE);
                mBMI.setVisibility(View.GONE);
                mWeight.setVisibility(View.VISIBLE);
                mWeight.setText(String.format("%.1fkg",lastWeight));
                mCircle.clearAnimation();
                mCircle2.clearAnimation();
                mCircle2.setVisibility(View.INVISIBLE);
                mTip2.setText("摇一摇，重新使用体重秤测量");
            }

            // Entering the ready state stops any pending read and starts listening for shakes
            // again. Apart from returning to a finished result in onResume, this is the only
            // place the accelerometer listener is registered.
            mHandler.removeCallbacks(mReadData);
            Sensor sensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorMgr.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);

        }else if(mCurrStat == ST_SCANNING){

            // The toast is shown again on every redraw made while scanning.
            mCircle.setImageResource(R.drawable.ic_wscale_on);
            mTip1.setVisibility(View.VISIBLE);
            mTip1.setText("请上秤");
            mBMI.setVisibility(View.GONE);
            mWeight.setVisibility(View.GONE);

            toastL("设备扫描中");

        }else if(mCurrStat == ST_SUCCESS){

            // Ring colour comes from bmi: 28 or more is red, 18.5 to 24 inclusive is blue,
            // anything else is yellow; e.g. 26.0 and 17.0 are yellow and 24.0 is blue. With bmi
            // null the rings keep their current image and are not rotated.
            resultLayout.setVisibility(View.VISIBLE);
            mBtnOpenBluetooth.setVisibility(View.GONE);
            mCircle2.setVisibility(View.VISIBLE);
            mTip1.setVisibility(View.GONE);
            mBMI.setVisibility(View.VISIBLE);

            Animation a1 = AnimationUtils.loadAnimation(this,R.anim.wscale_rotate_1);
            Animation a2 = AnimationUtils.loadAnimation(this,R.anim.wscale_rotate_2);

            LinearInterpolator lin = new LinearInterpolator();
            a1.setInterpolator(lin);
            a2.setInterpolator(lin);
            if(bmi!=null) {

                if (bmi >= 28) {
                    mCircle.setImageResource(R.drawable.ic_wscale_red_big);
                    mCircle2.setImageResource(R.drawable.ic_wscale_red_small);
                    if (a1 != null)
                        mCircle.startAnimation(a1);
                    if (a2 != null)
                        mCircle2.startAnimation(a2);
                } else if (bmi >= 18.5f && bmi <= 24) {
                    mCircle.setImageResource(R.drawable.ic_wscale_blue_big);
                    mCircle2.setImageResource(R.drawable.ic_wscale_blue_small);
                    if (a1 != null)
                        mCircle.startAnimation(a1);
                    if (a2 != null)
                        mCircle2.startAnimation(a2);
                } else {
                    mCircle.setImageResource(R.drawable.ic_wscale_yellow_big);
                    mCircle2.setImageResource(R.drawable.ic_wscale_yellow_small);
                    if (a1 != null)
                        mCircle.startAnimation(a1);
                    if (a2 != null)
                        mCircle2.startAnimation(a2);
                }
            }
            mWeight.setVisibility(View.VISIBLE);

            // A successful reading also closes the scanning screen.
            WScaleScanningActivity.close();

        }else if(mCurrStat == ST_FAILED){

            mHandler.removeCallbacks(mReadData);
            mCircle.setEnabled(true);

        }

    }

    /**
     * Defers updateWidgets to a later turn of the main loop, so callers on other threads and calls
     * from within updateWidgets itself do not redraw in place.
     */
    private void postUpdate(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateWidgets();
            }
        });
    }

    /**
     * Init receives this activity as both listener arguments; if it returns false a toast is shown
     * and no redraw is posted, so the screen keeps its initial drawing.
     */
    private class WScaleServiceConnection implements ServiceConnection{

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((WScaleBLEService.LocalBinder)service).getService();
            if(!mService.Init(WScaleActivity.this,WScaleActivity.this)){
                toastL("初始化失败");
                return;
            }
            postUpdate();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 202 is the request code openBluetooth passes to the service; on return the scan is
        // stopped and a finished result is kept, otherwise the state goes back to ready.
        if(requestCode == 202){
            mService.stopScan();
            if(mCurrStat != ST_SUCCESS)
                mCurrStat = ST_BLUETOOTH_READY;
            postUpdate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        /*
         *首次进入也会执行这个方法，通过mFrist区分
         *第一次进入，运行到onResume()函数时，mFrist为true，将mFrist置为false。
         *以后就是从其他activity返回到这个activity时，会执行下面else中代码。
         *设置当前状态为ST_BLUETOOTH_NOT_CHECK，并调用postUpdate
         */
        if(mFrist){
            mFrist = false;
        }else{
            // A finished result is kept on return, and only the shake listener removed in onPause
            // is restored; any other state starts over from the Bluetooth check.
            if(mCurrStat != ST_SUCCESS)
                mCurrStat = ST_BLUETOOTH_NOT_CHECK;
            else if(isBLE)
                mSensorMgr.registerListener(this, mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            postUpdate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registrations in the ready drawing and in onResume, so shakes are not
        // detected while the screen is paused.
        if (isBLE)
            mSensorMgr.unregisterListener(this);
    }

    @Override
    public void finish() {
        // Scale data takes priority over a manual value; a manual weight is wrapped in a new
        // WScaleData holding only weight. With neither, no result is set.
        if (mData != null) {
            Intent it = new Intent();
            it.putExtra("com.nu.extra.wscale_data", mData);
            if (fromFragment) {
                // Posted so that GuideFragment receives the data after finish has returned.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        GuideFragment.onCheckInWeight(mData);
                    }
                });
            } else
                setResult(RESULT_OK, it);
        } else if (mManual != null) {
            // Local final copy so that the posted runnable can capture it; it shadows the field.
            final WScaleData mData = new WScaleData();
            mData.weight = mManual;
            Intent it = new Intent();
            it.putExtra("com.nu.extra.wscale_data", mData);
            if (fromFragment) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        GuideFragment.onCheckInWeight(mData);
                    }
                });
            } else
                setResult(RESULT_OK, it);
        }

        super.finish();
    }

    @Override
    protected void onDestroy() {

        // Removing the callbacks keeps the timeout from firing after the activity is gone.
        mHandler.removeCallbacks(mOnFailed);
        mHandler.removeCallbacks(mReadData);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String currDate = sdf.format(new Date(System.currentTimeMillis()));

        // Saves the weight with today's date; the manual value is checked first, and each input
        // path clears the other, so at most one of them is set here.
        if (mManual != null) {
            PreferenceHelper.putFloat("prefs_my_last_weight", mManual);
            PreferenceHelper.putString("prefs_last_weight_date",currDate);
        }
        else if(mData != null && mData.weight != null){
            PreferenceHelper.putFloat("prefs_my_last_weight",mData.weight);
            PreferenceHelper.putString("prefs_last_weight_date",currDate);
        }

        // Stops any scan, drops the shake listener and unbinds, but only for BLE devices, where
        // these objects exist.
        if (isBLE){
            if(mService != null)
                mService.stopScan();
            mSensorMgr.unregisterListener(this);
            if(mServiceConnection != null)
                unbindService(mServiceConnection);
        }
        super.onDestroy();
    }

    /**
     * Runs when the 20 s timeout expires without data; it only shows a toast and leaves mCurrStat
     * unchanged.
     */
    private void onFailed(){
        toastL("测量失败");
    }

    /**
     * Called by the service when a scanned device matches; the connection reports back to this
     * activity's callbacks.
     */
    @Override
    public void onSpecDeviceFound(String name) {
        if(mService == null)
            return;
        mService.connect(this, name, this);
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onScanStop() {
        if(mService == null)
            return;
    }

    @Override
    public void onConnected() {
        toastL("体重秤连接成功");
    }

    /**
     * Back to ready, whose redraw registers the shake listener again so the user can retry.
     */
    @Override
    public void onConnectFailed() {
        WScaleScanningActivity.close();
        toastL("体重秤连接失败");
        mCurrStat = ST_BLUETOOTH_READY;
        postUpdate();
    }

    @Override
    public void onDisconnected() {
        toastL("体重秤连接已断开");
        WScaleScanningActivity.close();
        // A finished result stays on screen after the scale disconnects; otherwise the user is
        // sent back to ready.
        if(mCurrStat != ST_SUCCESS){
            mCurrStat = ST_BLUETOOTH_READY;
            postUpdate();
        }
    }

    @Override
    public void onMatchFailed() {
        toastL("体重秤匹配失败");
        WScaleScanningActivity.close();
        mCurrStat = ST_BLUETOOTH_READY;
        postUpdate();
    }

    @Override
    public void onData(final WScaleData data) {

        // Any reply, empty or not, cancels the scan timeout.
        mHandler.removeCallbacks(mOnFailed);

        if(data.weight != null){

            // Scale data replaces a manual value, and the manual label goes back to its
            // placeholder so the manual tab no longer counts as finished.
            mData = data;

            mManual = null;

            mManualText.setText("手动输入");

            //数据验证
            System.out.println("bmi = " + data.bmi);
            System.out.println("fat = " + data.fat);
            System.out.println("calorie = " + data.calorie);
            System.out.println("water = " + data.water);
            System.out.println("muscle = " + data.muscle);
            System.out.println("visceralFat = " + data.visceralFat);
            System.out.println("bone = " + data.bone);

            mWeight.setText(String.format("%.1fkg",data.weight));

            User user = CommonUtils.getSelfInfo();

            if(user != null && user.height > 0){
                mBMI.setVisibility(View.VISIBLE);
                // Height is in centimetres: 170 cm gives 170*170/10000 = 2.89, and 65 kg / 2.89 ≈
                // 22.5, which draws the blue ring. Without a height the bmi field keeps its
                // earlier value.
                bmi = data.weight / (user.height * user.height / 10000f);
                mBMI.setText(String.format("BMI: %.1f",bmi));
                mData.bmi = bmi;
            }else{
                mBMI.setVisibility(View.GONE);
            }

            mCurrStat = ST_SUCCESS;
            postUpdate();

        }else{
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    toast("空数据");
                }
            });
        }

    }

    /**
     * The request code 202 comes back to onActivityResult once the user answers the Bluetooth
     * prompt.
     */
    public void openBluetooth(View v){
        if(mService == null)
            return;
        mService.openBluetooth(202);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
            return;

        float[] value = event.values;
        if(Math.abs(value[0]) > 17 || Math.abs(value[1]) > 17 || Math.abs(value[2]) > 17){
            long curr = System.currentTimeMillis();
            if(curr - mLastShakeTime > 500){
                mShakeCount = 1;
                mLastShakeTime = curr;
                return;
            }
            mShakeCount++;
            mLastShakeTime = curr;
            //500ms内摇动两下
            if(mShakeCount > 1){
                // Clearing mData means an earlier scale reading is not returned or saved if this
                // scan gets nothing.
                mData = null;
                mVibrator.vibrate(500);
                mShakeCount = 0;
                mService.scan("VScale");
                mCurrStat = ST_SCANNING;
                mHandler.removeCallbacks(mOnFailed);
                mHandler.removeCallbacks(mReadData);
                mHandler.postDelayed(mOnFailed, 20000);
                postUpdate();
            }
        }
    }

    /**
     * A trailing dot gets a zero appended, so "65." parses as 65.0. Values from 20 to 200
     * inclusive are accepted; others show a toast and clear mManual, and parse exceptions are
     * ignored, leaving the screen as it was.
     */
    public void manualInput(View v) {
        editeDialog = new EditeDialog(this, new EditeDialog.DialogListener() {
            @Override
            public void ok(String s) {
                editeDialog.dismiss();
                if (s.length() > 0 && s.charAt(s.length() - 1) == '.') {
                    s = s + "0";
                }
                try {
                    mManual = CommonUtils.toFloat(s);
                    if (mManual < 20.0f || mManual > 200.0f) {
                        toastL("体重数值无效");
                        mManual = null;
                    } else {
                        // Clearing the scale data makes finish, onDestroy and viewMore use the
                        // manual value.
                        mData = null;
                        mManualText.setText(String.format("%.1fkg",mManual));
                        mWeight.setText(String.format("%.1fkg",mManual));
                        User user = CommonUtils.getSelfInfo();
                        if (user != null && user.height > 0) {
                            bmi = mManual / (user.height * user.height / 10000f);

                        }
                        // The label shows the bmi field whether or not it was recomputed just
                        // above.
                        mBMI.setText(String.format("BMI: %.1f", bmi));
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                        String currDate = sdf.format(new Date(System.currentTimeMillis()));
                        if (mManual != null) {
                            // Saved at once, so a ready-state redraw later that day shows this
                            // weight.
                            PreferenceHelper.putFloat("prefs_my_last_weight", mManual);
                            PreferenceHelper.putString("prefs_last_weight_date", currDate);
                        }
                        mCurrStat = ST_SUCCESS;
                        postUpdate();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void cancle() {
                editeDialog.dismiss();
            }
        });
        editeDialog.setTitle(getString(R.string.input_weight));
        editeDialog.setConfirm(getString(R.string.ok));
        editeDialog.setCancle(getString(R.string.cancel));
        editeDialog.show();
    }

    /**
     * Opens the weight chart for the current user's id.
     */
    public void onDetail(View v){
        Intent it = new Intent(this,WeightChartActivity.class);
        int userId = CommonUtils.getSelfInfo().userId;
        it.putExtra("USERID",userId);
        startActivity(it);
    }

    /**
     * The manual value wins over scale data. When mData is used, data is the same object, so the
     * BMI written below also changes mData; height here comes from preferences, e.g. 160 and 64 kg
     * give 64 / 2.56 = 25.0.
     */
    public void viewMore(View v) {
        Intent it = new Intent(this, WScaleMoreActivity.class);
        WScaleData data = new WScaleData();
        if (mManual != null) {
            data.weight = mManual;
        } else if (mData != null) {
            data = mData;
        }
        int height = PreferenceHelper.getInt("prefs_my_height");
        if (data.weight != null && height > 0)
            data.bmi = data.weight / (height * height / 10000f);
        it.putExtra("com.nu.extra.wscale_data", data);
        startActivity(it);
    }
}
