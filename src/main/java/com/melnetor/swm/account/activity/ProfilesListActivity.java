/*
 * Lists the profiles of the user given by the "USERID" extra (default 0), under the title from the
 * "TITLE" extra. SWMGetMyProfilesTask is sent once from onCreate. On an OK result, update() wraps
 * the returned array in a new adapter; otherwise it shows the task's error message as a toast.
 * Each row shows the formatted update time and the title. Tapping a row opens
 * ProfileDetailActivity with that row's id as "PROFILE_ID".
 */
package com.melnetor.swm.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SWMGetMyProfilesTask;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生的档案列表
 */
public class ProfilesListActivity extends BaseActivity {
    private ListView profileList;
    private ProfilesListAdapter profilesListAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profiles_list);
        profileList = (ListView)findViewById(R.id.files);
        Intent intent = getIntent();
        int userId = intent.getIntExtra("USERID",0);
        String title = intent.getStringExtra("TITLE");
        setHeaderTitle(title);

        // Requested only here, so the list is not reloaded when the activity resumes.
        sendHttpTask(new SWMGetMyProfilesTask(userId));
    }

    @Override
    public void update(HttpTask task) {
        super.update(task);
        if (task instanceof SWMGetMyProfilesTask){
            if (task.getResultCode() == HttpTask.ResultCode.OK){
                // Each OK response replaces the whole adapter instead of updating the old one.
                profilesListAdapter = new ProfilesListAdapter(((SWMGetMyProfilesTask)task).filesArray);
                profileList.setAdapter(profilesListAdapter);
            }else {
                toast(task.getErrorMsg());
            }
        }
    }

    /**
     * The time goes into the view with id name, and doctorname holds the row title in the view
     * with id desc.
     */
    private class ViewHolder{
        TextView time;
        TextView doctorname;
    }
    private class ProfilesListAdapter extends BaseAdapter{
        private JSONArray listArray;
        private ProfilesListAdapter(JSONArray listArray){
            this.listArray = listArray;
        }
        @Override
        public int getCount() {
            // Counts the array passed in at construction; the adapter keeps that reference.
            return listArray.length();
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
            if (convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_my_doctor, null);
                viewHolder.time = (TextView)convertView.findViewById(R.id.name);
                viewHolder.doctorname = (TextView)convertView.findViewById(R.id.desc);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            try {
                final JSONObject object = listArray.getJSONObject(position);
                SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                // optLong returns 0 for a missing or non-numeric "update_time", which formats as
                // the epoch start in the device's time zone. Seconds are multiplied by 1000, e.g.
                // 1600000000 gives 1600000000000 ms.
                viewHolder.time.setText(time.format(object.optLong("update_time") * 1000L));
                viewHolder.doctorname.setText(object.getString("title"));
                // Set again on every bind, so a recycled row opens the profile it currently shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getBaseContext(),ProfileDetailActivity.class);
                        try {
                            // If "id" is missing, the detail screen still starts but gets no
                            // PROFILE_ID, and it then sends no request.
                            intent.putExtra("PROFILE_ID",object.getString("id"));//我的档案id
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
}
