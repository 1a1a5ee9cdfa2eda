/*
 * Shows the plans (solutions) assigned to one user and lets the viewer open a plan's page or add a
 * plan. The user id comes from the "id" extra, and each time the screen resumes a
 * GetSolutionsByPersonTask is sent for it. update() then replaces the shared solutionArray, and
 * the adapter reads its rows straight from that array. Tapping the add area opens
 * SelectPlanActivity for this single user. Tapping a row's detail view opens PlanIntroActivity
 * with the plan's href and an origin marker, and that marker makes the intro screen hide its send
 * button.
 */
package com.melnetor.swm.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.http.GetSolutionsByPersonTask;
import com.melnetor.swm.http.HttpTask;
import com.makeramen.roundedimageview.RoundedImageView;
import com.daltenex.widgets.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalPlanActivity extends BaseActivity implements XListView.IXListViewListener{

    private String name;
    private String planNum;
    private int userid;
    /**
     * Starts empty so getCount returns 0 until the first response arrives; update() swaps in a new
     * array reference rather than filling this one.
     */
    private JSONArray solutionArray = new JSONArray();
    private PersonalPlansAdapter plansAdapter;
    private XListView xListView;
    private LinearLayout addPlanLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_plan);
        // Puts the "Num" extra in full-width parentheses after "Name"; a missing extra shows as
        // the text "null" through string concatenation.
        setHeaderTitle(getIntent().getStringExtra("Name") + "（" + getIntent().getStringExtra("Num") + "）");
        // Defaults to 0 when the extra is absent, and that 0 is then used both in the request and
        // in receivers_id.
        userid = getIntent().getIntExtra("id",0);
        xListView = (XListView)findViewById(R.id.plans_list);
        xListView .setXListViewListener(this);
        // Both pull gestures are disabled, which is why onRefresh and onLoadMore can stay empty.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        plansAdapter = new PersonalPlansAdapter();
        xListView.setAdapter(plansAdapter);
        addPlanLayout = (LinearLayout)findViewById(R.id.add_plan);
        addPlanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳到选择方案界面
                Intent intent = new Intent(PersonalPlanActivity.this,SelectPlanActivity.class);
                // Wraps the single id in brackets, e.g. userid 42 gives "[42]".
                intent.putExtra("receivers_id", "[" + userid + "]");
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list every time the screen returns to
        // the foreground, including after coming back from SelectPlanActivity.
        sendHttpTask(new GetSolutionsByPersonTask(userid));
    }

    @Override
    public void update(HttpTask task) {
        super.update(task);
        if (task instanceof GetSolutionsByPersonTask){
            // Any result other than OK leaves the previously shown list in place.
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                solutionArray = ((GetSolutionsByPersonTask) task).solutionAry;
                plansAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    private class PersonalPlansAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return solutionArray.length();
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
            ViewHolder viewHolder = null;
            // Inflates and caches the row's views only for a new row; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(PersonalPlanActivity.this).inflate(R.layout.item_plans_personal,null);
                viewHolder.rImage = (RoundedImageView)convertView.findViewById(R.id.plan_image);
                viewHolder.rImage.setCornerRadius(88);//arg:半径
                viewHolder.planName = (TextView)convertView.findViewById(R.id.plan_name);
                viewHolder.planTime = (TextView)convertView.findViewById(R.id.plan_time);
                viewHolder.planFrom = (TextView)convertView.findViewById(R.id.plan_from);
                viewHolder.planDetail = (TextView)convertView.findViewById(R.id.detail);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                final JSONObject object = solutionArray.getJSONObject(position);
                DisplayImage(viewHolder.rImage , object.getString("thumb"));
                viewHolder.planName.setText(object.getString("title"));
                // Builds a new formatter for each bound row, using the device's default locale.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // "time" is treated as seconds and multiplied by 1000 for Date's milliseconds,
                // e.g. 1500000000 becomes 1500000000000 ms.
                long l = Long.valueOf(object.getLong("time"));
                Date date = new Date(l * 1000);
                viewHolder.planTime.setText(sdf.format(date));
                viewHolder.planFrom.setText("来自 " + object.getString("create_user"));
                // A final copy is needed so the click listener can read the row's title text. The
                // listener is set again on every bind, so a recycled view always opens the object
                // of its current row.
                final ViewHolder holder = viewHolder;
                viewHolder.planDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(PersonalPlanActivity.this,PlanIntroActivity.class);
                        intent.putExtra("Name",holder.planName.getText().toString());
                        // If "href" is missing, the extras below are skipped, but the intent still
                        // starts without a url or origin marker.
                        try {
                            intent.putExtra("url",CommonUtils.getAddedUrl(object.getString("href")));
                            // This origin value makes PlanIntroActivity hide its send button.
                            intent.putExtra("com.nu.extra.from.page","PersonalPlanActivity");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    private class ViewHolder{
        RoundedImageView rImage;
        TextView planName;
        TextView planTime;
        TextView planFrom;
        TextView planDetail;
    }



}
