/*
 * Shows one customer's profile documents in a list. The user passed in the intent supplies the
 * title, and its userId is sent in a profile request. On a successful reply, update hands the
 * reply's JSON array to a new adapter. Each row shows a title and an update time, and tapping it
 * opens the document in a web view. A failed reply leaves the list empty.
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
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SWMGetMyProfilesTask;
import com.melnetor.swm.model.User;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerProfilesActivity extends BaseActivity {
    private ListView fileList;
    private CustomerFilesAdapter customerFilesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_profiles);
        // The intent must carry a User under this key, because its name and id are read straight
        // away.
        User user = (User) getIntent().getSerializableExtra("com.nu.extra.user");
        setHeaderTitle(user.getRealName());
        fileList = (ListView) findViewById(R.id.listview);
        sendHttpTask(new SWMGetMyProfilesTask(user.userId));

    }

    @Override
    public void update(HttpTask task) {
        super.update(task);
        if (task instanceof SWMGetMyProfilesTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                SWMGetMyProfilesTask getMyProfiles = (SWMGetMyProfilesTask) task;
                // Each successful reply builds a new adapter, replacing any earlier list.
                customerFilesAdapter = new CustomerFilesAdapter(getMyProfiles.filesArray);
                fileList.setAdapter(customerFilesAdapter);
            }
        }
    }

    private class ViewHolder {
        TextView name;
        TextView time;
    }

    private class CustomerFilesAdapter extends BaseAdapter {
        private JSONArray listArray;

        private CustomerFilesAdapter(JSONArray array) {
            this.listArray = array;
        }

        @Override
        public int getCount() {
            return listArray.length();
        }

        /**
         * Rows carry no item objects or ids; getView reads each row's data directly from the array
         * by position.
         */
        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Row views are recycled: one is inflated only when the list has none to reuse, and
            // the holder stored in its tag saves repeated view lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(CustomerProfilesActivity.this).inflate(R.layout.item_customer_files, null);
                holder.name = (TextView) convertView.findViewById(R.id.fileName);
                holder.time = (TextView) convertView.findViewById(R.id.fileCreaterName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                final JSONObject jsonObject = listArray.getJSONObject(i);
                final String title = jsonObject.getString("title");
                holder.name.setText(title);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                // update_time is in seconds and Date expects milliseconds, so 1500 becomes
                // 1500000; the text is formatted in the device's default time zone.
                holder.time.setText(sdf.format(new Date(jsonObject.getLong("update_time") * 1000L)));
                final String fileId = jsonObject.getString("id");
                // The listener is set again on every bind, so a recycled row opens the document at
                // its current position.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CustomerProfilesActivity.this, WebViewActivity.class);
                        intent.putExtra("com.nu.extra.url", CommonUtils.getAddedUrl("https://api.example/profile/items?id=" + fileId));
                        intent.putExtra("TITLE", title);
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
