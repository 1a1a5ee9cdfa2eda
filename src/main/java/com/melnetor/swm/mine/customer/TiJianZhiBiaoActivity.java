/*
 * Lists a user's sign readings, grouped by sign type. onCreate reads the user id from the "USERID"
 * extra, shows a progress dialog and requests the sign tags. When update receives that task, the
 * group's children are replaced by one TagRadioButton per entry in the static friendSigns array,
 * and details for the first sign are requested. Checking a button requests details for its signid.
 * Each finished detail task rebuilds the list adapter over the static friendSignDetail array, one
 * row per day.
 */
package com.melnetor.swm.mine.customer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.GetFriendSignDetailTask;
import com.melnetor.swm.http.GetFriendSignTagTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.widget.TagRadioButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TiJianZhiBiaoActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

    private RadioGroup radioGroup;
    private TagRadioButton radioButton;
    private ListView signList;
    /**
     * Static arrays that update and the adapter only read; this class never assigns them, so they
     * must be filled before the matching task reaches update.
     */
    public static JSONArray friendSigns = new JSONArray();
    public static JSONArray friendSignDetail = new JSONArray();
    int userID;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tijian_zhibiao);
        setHeaderTitle("体检指标");
        initView();
        // Defaults to 0 when the extra is missing.
        userID = getIntent().getIntExtra("USERID",0);
        // The dialog is closed only in the tag branch of update.
        showPd("加载中");
        sendHttpTask(new GetFriendSignTagTask(userID));
    }

    private void initView(){
        radioGroup = (RadioGroup) findViewById(R.id.signs_taglRadioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        radioButton = (TagRadioButton) findViewById(R.id.signs_sampleTagRadio);
        signList = (ListView) findViewById(R.id.listView);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        TagRadioButton rb = (TagRadioButton)group.findViewById(checkedId);
        // Returns early when no button matches checkedId, such as when the check is cleared and
        // checkedId is -1.
        if (rb == null) return;
        sendHttpTask(new GetFriendSignDetailTask(userID,rb.getTag().toString()));
}

    @Override
    public void update(HttpTask task) {
        super.update(task);
        if (task instanceof GetFriendSignTagTask) {
            // Layout params and padding are read from the sample button before the group is
            // cleared, so every new button copies its size and spacing.
            ViewGroup.LayoutParams layoutParams = radioButton.getLayoutParams();
            int paddingLeft = radioButton.getPaddingLeft();
            int paddingRight = radioButton.getPaddingRight();
            int paddingTop = radioButton.getPaddingTop();
            int paddingBottom = radioButton.getPaddingBottom();
            TagRadioButton rb;
            // Clearing first means a repeated tag response replaces the buttons rather than adding
            // to them.
            radioGroup.removeAllViews();
            TagRadioButton first = null;
            for (int i = 0; i < friendSigns.length(); i++) {
                rb = new TagRadioButton(this);
                if (first == null) {
                    first = rb;
                }
                rb.setText(friendSigns.optJSONObject(i).optString("name"));
                rb.setVisibility(View.VISIBLE);
                radioGroup.addView(rb, layoutParams);
                rb.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                // This signid tag is what onCheckedChanged sends with the detail request.
                rb.setTag(friendSigns.optJSONObject(i).optString("signid"));
            }
            // No button is checked here, so the first sign's details are fetched directly. An
            // empty friendSigns skips this step.
            if(friendSigns.optJSONObject(0) != null) {
                sendHttpTask(new GetFriendSignDetailTask(userID,friendSigns.optJSONObject(0).optString("signid")));
            }
            cancelPd();
        }else if (task instanceof GetFriendSignDetailTask){
            setList();
        }
    }
    private void setList(){
        // A new adapter per response makes the list read friendSignDetail again.
        ListAdapter pxpAdapter = new ListAdapter();
        signList.setAdapter(pxpAdapter);
    }

    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return friendSignDetail.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, and convertView is not reused.
            View view = LayoutInflater.from(
                    TiJianZhiBiaoActivity.this.getBaseContext()).inflate(
                    R.layout.item_signs_detail, null);
            TextView timeText = (TextView)view.findViewById(R.id.time);
            LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.content);
            // A bad entry stops filling that row at the failing key, and the row is returned with
            // whatever lines were added before it.
            try {
                JSONObject jsonObject = friendSignDetail.getJSONObject(position);
                timeText.setText(jsonObject.getString("day"));
                JSONArray datas = jsonObject.getJSONArray("data");
                for (int i = 0;i < datas.length();i++){
                    JSONObject data = datas.getJSONObject(i);
                    TextView textView = new TextView(TiJianZhiBiaoActivity.this);
                    // Each reading becomes one 90-pixel-high line of the form name:value.
                    textView.setText(data.getString("name") + ":" + data.getString("value"));
                    textView.setTextColor(Color.parseColor("#3b3b3c"));
                    textView.setTextSize(14);
                    LinearLayout.LayoutParams temp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textView.setHeight(90);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setLayoutParams(temp);
                    linearLayout.addView(textView);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }
    }
}
