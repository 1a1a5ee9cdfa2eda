/*
 * Shows one profile record identified by the "PROFILE_ID" extra. onCreate binds the views and,
 * when the id is non-empty, sends SWMGetMyProfileTask. On an OK result, update() passes the
 * response object to freshView, which fills the labels and stores isDown, doctorId and
 * solutionUrl. The public View-taking handlers read those stored fields. Before a response
 * arrives, isDown and doctorId are both 0, so toChat does nothing and the solution, risk and
 * advice handlers only show a waiting toast. toMyProfile is not gated and always opens the profile
 * items page for mProfileId.
 */
package com.melnetor.swm.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SWMGetMyProfileTask;
import com.melnetor.swm.message.activity.ChatActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDetailActivity extends BaseActivity {

    private TextView myProfileName,myProfileTime;
    private RoundedImageView doctorImg;
    private TextView doctorName,doctorDept;
    private TextView shortGoal,longGoal;
    private TextView solutionName,solutionTime;
    private TextView riskTime;
    private TextView adviceTime;
    String mProfileId;
    String solutionUrl;
    /**
     * Copied from "is_done". Only the value 1 unlocks the goal texts and the solution, risk and
     * advice handlers.
     */
    private int isDown;

    /**
     * Stays 0 until a response supplies "userid"; toChat acts only on values above 0.
     */
    int doctorId = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_detail);
        setHeaderTitle("档案信息");

        init();
        mProfileId = getIntent().getStringExtra("PROFILE_ID");
        // With a missing or empty id, no request is sent and every view keeps its layout default.
        if (!TextUtils.isEmpty(mProfileId))
           sendHttpTask(new SWMGetMyProfileTask(mProfileId));
    }

    private void init(){
        myProfileName = (TextView)findViewById(R.id.myProfileName);
        myProfileTime = (TextView)findViewById(R.id.profileTime);
        doctorImg = (RoundedImageView)findViewById(R.id.doctorImg);
        doctorName = (TextView)findViewById(R.id.doctorName);
        doctorDept = (TextView)findViewById(R.id.doctorDept);
        shortGoal = (TextView)findViewById(R.id.shortGoal);
        longGoal = (TextView)findViewById(R.id.longGoal);
        solutionName = (TextView)findViewById(R.id.solutionName);
        solutionTime = (TextView)findViewById(R.id.solutionTime);
        riskTime = (TextView)findViewById(R.id.riskTime);
        adviceTime = (TextView)findViewById(R.id.adviceTime);



    }

    private void freshView(JSONObject object){
        // A null object leaves the views untouched. Because getString throws on a missing key and
        // a single catch wraps everything, one absent field stops all the assignments after it.
        if (object != null)
            try {
                // Read before any display field, so the click handlers get their state even if a
                // later key is missing.
                isDown = object.getInt("is_done");//0未点过完成，1已点完成
                doctorId = object.getInt("userid");
                solutionUrl = object.getString("solution_url");
                // An empty "last_saved" clears the label; otherwise the value is wrapped in
                // full-width parentheses with a suffix.
                if (TextUtils.isEmpty(object.getString("last_saved"))){
                    myProfileName.setText("");
                }else {
                    myProfileName.setText("（" + object.getString("last_saved") + "最后修改）");
                }
                if (!TextUtils.isEmpty(object.getString("photo"))){
                    DisplayImage(doctorImg,object.getString("photo"));
                    doctorImg.setCornerRadius(100);
                }else {
                    doctorImg.setBackgroundResource(R.drawable.ic_avator);
                }
                if (!TextUtils.isEmpty(object.getString("realname"))){
                    doctorName.setText("咨询医生：" + object.getString("realname"));
                }else {
                    doctorName.setText("——");
                }
                if (!TextUtils.isEmpty(object.getString("hospital"))){
                    doctorDept.setText(object.getString("hospital"));
                }else {
                    doctorDept.setText("——");
                }
                // Goals are shown only when is_done is 1; otherwise both labels get placeholders
                // whatever the server sent.
                if (isDown == 1){
                    if (!TextUtils.isEmpty(object.getString("short_goal"))){
                        shortGoal.setText(object.getString("short_goal"));
                    }else {
                        shortGoal.setText("——");
                    }
                    if (!TextUtils.isEmpty(object.getString("long_goal"))){
                        longGoal.setText(object.getString("long_goal"));
                    }else {
                        longGoal.setText("——");
                    }
                }else {
                    shortGoal.setText("——");
                    longGoal.setText("——");
                }
                // The same "update_time" fills four labels. When it is empty they keep their
                // previous text.
                if (!TextUtils.isEmpty(object.getString("update_time"))){
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    // Seconds are turned into milliseconds, e.g. 1600000000 gives 1600000000000,
                    // which DateFormat.format accepts as a Number. optLong yields 0 if the value
                    // is not numeric.
                    myProfileTime.setText(sdf.format(object.optLong("update_time") * 1000L));
                    solutionTime.setText(sdf.format(object.optLong("update_time") * 1000L));
                    riskTime.setText(sdf.format(object.optLong("update_time") * 1000L));
                    adviceTime.setText(sdf.format(object.optLong("update_time") * 1000L));
                }
                if (!TextUtils.isEmpty(object.getString("solution"))){
                    solutionName.setText(object.getString("solution"));
                }else {
                    solutionName.setText("——");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }
    @Override
    public void update(HttpTask task) {
        super.update(task);
        if (task instanceof SWMGetMyProfileTask){
            if (task.getResultCode() == HttpTask.ResultCode.OK){
                // Non-OK results get no handling here beyond what the base class does.
                freshView(((SWMGetMyProfileTask)task).object);
            }
        }
    }

    public void toChat(View view){
        if (doctorId > 0){
            Intent intent = new Intent(this, ChatActivity.class);
            // The doctor's user id serves as the chat session id.
            intent.putExtra("com.nu.extra.sessionid", doctorId);
            intent.putExtra("com.nu.extra.msgcategory", 1);
            startActivity(intent);
        }
    }

    public void toMyProfile(View view){
        Intent intent = new Intent(this,WebViewActivity.class);
        // mProfileId is appended as the query value; getAddedUrl then post-processes the full URL.
        intent.putExtra("com.nu.extra.url", CommonUtils.getAddedUrl("https://api.health.example/profile/items?id=" + mProfileId));
        intent.putExtra("TITLE", "我的档案");
        startActivity(intent);
    }

    public void toSolution(View view){
        if (isDown == 1){
            Intent intent = new Intent(this,WebViewActivity.class);
            intent.putExtra("com.nu.extra.url", CommonUtils.getAddedUrl(solutionUrl));
            intent.putExtra("TITLE", "减重方案");
            startActivity(intent);
        }else {
            toast("请耐心等待医生问诊");
        }
    }

    public void toRiskRemind(View view){
        if (isDown == 1){
            Intent intent = new Intent(this,PDFReaderActivity.class);
            // The PDF reader gets both the report URL and the raw profile id.
            intent.putExtra("com.nu.extra.url", CommonUtils.getAddedUrl("https://api.health.example/profile/report_pdf?id=" + mProfileId));
            intent.putExtra("TITLE", "评估报告");
            intent.putExtra("ID", mProfileId);
            startActivity(intent);
        }else {
            toast("请耐心等待医生问诊");
        }
    }

    public void toAdvice(View view){
        if (isDown == 1){
            Intent intent = new Intent(this,WebViewActivity.class);
            intent.putExtra("com.nu.extra.url", CommonUtils.getAddedUrl("https://api.health.example/profile/suggest_solution?id=" + mProfileId));
            intent.putExtra("TITLE", "行动指引");
            startActivity(intent);
        }else {
            toast("请耐心等待医生问诊");
        }
    }
}
