/*
 * Shows a paged, pull-to-refresh list of online doctors near the user's stored location. onCreate,
 * onRefresh and onLoadMore each set up and send the one shared GetNearUserTask. update takes each
 * reply, appends its rows to nearOnlineDoctorArray and binds that array to the list through
 * NearDoctorListAdapter. doctorPage is the last requested page: onRefresh resets it to 1 with a
 * fresh array, and onLoadMore advances it. Tapping a row opens the doctor's profile, and each
 * row's chat button opens a chat with that doctor.
 */
package com.melnetor.swm.discovery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.contact.activity.DoctorInfoActivity;
import com.melnetor.swm.http.GetNearUserTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.message.activity.ChatActivity;
import com.melnetor.swm.model.User;
import com.makeramen.roundedimageview.RoundedImageView;
import com.daltenex.widgets.xlistview.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowOnlineDoctorsActivity  extends BaseActivity implements XListView.IXListViewListener {

    private XListView xListView;
    private NearDoctorListAdapter nDoctorListAdapter;
    /**
     * Page number of the latest request, starting at 1; onLoadMore pre-increments it, so the first
     * load-more asks for page 2.
     */
    private int doctorPage = 1;
    private int pageSize = 8;
    private double latitude = 0;
    private double lontitude = 0;
    private int onLineDocNum = 0;
    private ImageView noResultHintImg;
    /**
     * Rows from every page since the last refresh. The adapter holds this same object, and update
     * compares the adapter's array to it by reference.
     */
    private JSONArray nearOnlineDoctorArray = new JSONArray();
    /**
     * One task instance serves every request, so update can recognise its reply by reference.
     */
    private GetNearUserTask gnut = new GetNearUserTask();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_online_doctor);
        setHeaderTitle("正在出诊");

        xListView =(XListView) findViewById(R.id.xListView);
        xListView.setXListViewListener(this);
        xListView.setPullLoadEnable(true);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent=new Intent(ShowOnlineDoctorsActivity.this,DoctorInfoActivity.class);
                try {
                    User user = new User();
                    // The tapped position is one more than the array index, e.g. position 1 reads
                    // element 0. If the row cannot be read as JSON, the profile still opens
                    // without the user extra. A non-numeric userid throws instead, because only
                    // JSONException is caught.
                    user.userId = Integer.valueOf(nearOnlineDoctorArray.getJSONObject(position-1).getString("userid"));
                    intent.putExtra("com.nu.extra.user", user);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });
        noResultHintImg = (ImageView) findViewById(R.id.noResultHintImg);
        // Latitude and longitude are parsed from stored strings; a missing value leaves 0, and a
        // non-numeric value makes this parse throw.
        latitude = TextUtils.isEmpty(PreferenceHelper.getString("user.location.latitude")) ? 0 : Double.valueOf(PreferenceHelper.getString("user.location.latitude"));
        lontitude = TextUtils.isEmpty(PreferenceHelper.getString("user.location.lontitude")) ? 0 : Double.valueOf(PreferenceHelper.getString("user.location.lontitude"));
        // The location comes from the values parsed above, so a missing stored location queries
        // around 0,0.
        gnut.setLatitude(latitude);
        gnut.setLontitude(lontitude);
        gnut.setRoleID(5); // query near doctor
        gnut.setOnline(1);
        gnut.setPage(doctorPage);
        gnut.setSize(pageSize);
        sendHttpTask(gnut);
    }

    @Override
    public void update(HttpTask task) {
        super.update(task);
        // Each response is one page. Its rows are appended to nearOnlineDoctorArray, so pages
        // build up until onRefresh replaces the array. The near-doctors screen below sends its own.
        if (task == gnut) {
            // This local shadows the field with the same object, cast so its result fields can be
            // read.
            GetNearUserTask gnut = (GetNearUserTask) task;
            onLineDocNum = gnut.onLineDoctorNum;
            int size = gnut.nearDoctorsArray.length();
            // An empty page is taken as the end of the data, and load-more is switched off until
            // a refresh.
            if(size == 0 )xListView.setPullLoadEnable(false);
            // Both stop calls run for every reply, so whichever of refresh or load-more was
            // pending ends.
            xListView.stopLoadMore();
            xListView.stopRefresh();
            for(int i=0; i<size; i++){
                try {
                    // Rows are appended one by one; a row that fails to read is skipped and the
                    // rest are still added.
                    nearOnlineDoctorArray.put(((GetNearUserTask) task).nearDoctorsArray.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Non-empty means some page since the last refresh had rows, not necessarily this
            // reply.
            if(nearOnlineDoctorArray.length()>0){
                // A new adapter is built only when onRefresh has swapped in a new array object,
                // which an older adapter would not see.
                if (nDoctorListAdapter == null || nDoctorListAdapter.listArray != nearOnlineDoctorArray) {
                    nDoctorListAdapter = new NearDoctorListAdapter(nearOnlineDoctorArray);
                    xListView.setAdapter(nDoctorListAdapter);
                } else {
                    nDoctorListAdapter.notifyDataSetChanged();
                }
            }else{
                // When every page so far is empty, an adapter over the empty array clears any old
                // rows and the no-result image is shown.
                nDoctorListAdapter = new NearDoctorListAdapter(nearOnlineDoctorArray);
                xListView.setAdapter(nDoctorListAdapter);
                noResultHintImg.setVisibility(View.VISIBLE);
                noResultHintImg.setImageResource(R.drawable.ic_no_doctor);
            }

        }
    }
    @Override
    public void onRefresh() {
        // A new array object makes update build a fresh adapter instead of appending to the old
        // rows. Load-more is re-enabled because an earlier empty page may have switched it off.
        nearOnlineDoctorArray = new JSONArray();
        doctorPage = 1;
        xListView.setPullLoadEnable(true);
        gnut.setLatitude(latitude);
        gnut.setLontitude(lontitude);
        gnut.setRoleID(5); // query near doctor
        gnut.setOnline(1);
        gnut.setPage(doctorPage);
        gnut.setSize(pageSize);
        sendHttpTask(gnut);

    }

    @Override
    public void onLoadMore() {
        gnut.setLatitude(latitude);
        gnut.setLontitude(lontitude);
        gnut.setRoleID(5); // query near doctor
        // Unlike onRefresh, setOnline is not called here.
        gnut.setPage(++doctorPage);
        gnut.setSize(pageSize);
        sendHttpTask(gnut);

    }

    private class ViewHolder{
        RoundedImageView avator;
        ImageView chatBtn;
        TextView name,title,hospitalName,departmentName,label;
    }

    /**
     * Keeps the array it was built with by reference, so rows appended to that array appear after
     * notifyDataSetChanged.
     */
    private class NearDoctorListAdapter extends BaseAdapter {
        private JSONArray listArray = new JSONArray();
        private NearDoctorListAdapter(JSONArray nearDocArray) {
            listArray = nearDocArray;
        }

        @Override
        public int getCount() {
            return listArray.length();
        }

        /**
         * getItem and getItemId return placeholders; the click handler reads nearOnlineDoctorArray
         * directly instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup paParent) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in its tag, so the child views are looked up
            // only when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getBaseContext())
                        .inflate(R.layout.item_near_doctor, null);
                holder.avator = (RoundedImageView) convertView.findViewById(R.id.avatar);
                holder.avator.setCornerRadius(200.0f);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.hospitalName = (TextView) convertView.findViewById(R.id.hospitalName);
                holder.departmentName = (TextView) convertView.findViewById(R.id.deptName);
                holder.label = (TextView) convertView.findViewById(R.id.label);
                holder.chatBtn = (ImageView) convertView.findViewById(R.id.chatBtn);

                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                JSONObject jobj = listArray.getJSONObject(position);
                // getString throws if a key is absent. Any JSONException stops the rest of this
                // row's binding, which leaves the fields already set plus any old values from a
                // recycled view.
                if (TextUtils.isEmpty(jobj.getString("photo"))) {
                    holder.avator.setImageResource(R.drawable.ic_default_hospital);
                } else {
                    DisplayImage(holder.avator, jobj.getString("photo"));
                }
                holder.name.setText(jobj.getString("realname"));
                holder.title.setText(jobj.getString("title"));
                holder.hospitalName.setText(jobj.getString("hospital"));
                holder.departmentName.setText((jobj.getString("department")));
                // set label
                if(TextUtils.isEmpty(jobj.getString("state"))){
                    holder.label.setVisibility(View.GONE);
                }else{
                    // A state array such as [] reads through getString as its text "[]", which is
                    // not empty, so it reaches this branch; only the first entry is shown, and an
                    // empty string hides the label.
                    JSONArray array = jobj.getJSONArray("state");
                    if (array.length() > 0) {
                        holder.label.setVisibility(View.VISIBLE);
                        holder.label.setText(array.getString(0));
                    } else {
                        holder.label.setVisibility(View.GONE);
                    }
                }
                final int userId = Integer.valueOf(jobj.getString("userid"));

                final User user = new User();
                user.userId = userId;
                user.realName  = jobj.getString("realname");
                // The listener is replaced on every bind, so a recycled row's button opens the
                // chat for the doctor it now shows.
                holder.chatBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(ShowOnlineDoctorsActivity.this,ChatActivity.class);
                        intent.putExtra("com.nu.extra.user", user);
                        startActivity(intent);
                    }
                });

            }catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;

        }
    }
}
