/*
 * Shows a paged, pull-to-refresh list of nearby examination centers and lets the user bind to one.
 * onCreate picks the search point, preferring saved selected coordinates over the saved device
 * location, and sends page 1 of a GetNearHospitalTask. onRefresh and onLoadMore resend that same
 * task object with the page reset or advanced. update appends each returned page to nearMECArray,
 * which the adapter reads directly, and stops both list indicators. Each row's button opens a
 * confirm dialog that sends a SetBindMECTask, and a successful bind result opens the main tab
 * screen.
 */
package com.melnetor.swm.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.discovery.activity.SelectCityActivity;
import com.melnetor.swm.discovery.activity.ShowHospitalDetailActivity;
import com.melnetor.swm.http.GetNearHospitalTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetBindMECTask;
import com.melnetor.swm.utils.ConfirmDialog;
import com.daltenex.widgets.xlistview.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowNearMECActivity extends BaseActivity implements XListView.IXListViewListener{
    /**
     * One request object is reused for every page, so settings made only in onCreate, such as the
     * radius of 300, stay in force for later refresh and load-more requests.
     */
    private GetNearHospitalTask gnht = new GetNearHospitalTask();
    private NearMECAdapter nearMECAdapter;
    private XListView mecListView;
    /**
     * Holds every row fetched so far. The adapter keeps a reference to this same array, so
     * replacing it also requires updating the adapter's listArray, as onRefresh does.
     */
    private JSONArray nearMECArray = new JSONArray();
    /**
     * Number of the last page requested, starting at 1; each request asks for pageSize rows.
     */
    private int hospitalPage = 1;
    private int pageSize = 8;
    /**
     * Search origin, set once in onCreate and also used by getDistance as the start point for each
     * row's distance.
     */
    private double latitude =0;
    private double lontitude = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_near_mec);

        setHeaderTitle("附近的体检中心");
        // The city name goes on the right header button only when it is shorter than 10
        // characters; a longer name leaves the button text unset.
        if(PreferenceHelper.getString("user.location.cityname").length()<10){
            setRightBtnTxt(PreferenceHelper.getString("user.location.cityname"));

        }
        mecListView = (XListView) findViewById(R.id.xListView);
        mecListView.setXListViewListener(this);
        mecListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,  int position,
                                    long id) {
                Intent intent = new Intent(ShowNearMECActivity.this, ShowHospitalDetailActivity.class);
                try {
                    // position-1 turns the clicked list position into an array index, treating
                    // list position 0 as a row ahead of the data. The whole hospital object is
                    // passed on as a JSON string.
                    intent.putExtra("HospitalInfo", nearMECArray.getJSONObject(position-1).toString());
                    intent.putExtra("com.nu.extra.from.page", ShowNearMECActivity.class.getSimpleName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });
        nearMECAdapter = new NearMECAdapter(nearMECArray);
        mecListView.setAdapter(nearMECAdapter);
        // A user-selected location, when one is saved, takes precedence over the device location.
        if(!TextUtils.isEmpty(PreferenceHelper.getString("user.select.latitude"))){
            latitude = Double.valueOf(PreferenceHelper.getString("user.select.latitude"));
            lontitude = Double.valueOf(PreferenceHelper.getString("user.select.lontitude"));
        }else{
            latitude = Double.valueOf(PreferenceHelper.getString("user.location.latitude"));
            lontitude = Double.valueOf(PreferenceHelper.getString("user.location.lontitude"));
        }

        gnht.setLatitude(latitude);
        gnht.setLontitude(lontitude);
        gnht.setRadius(300);
        gnht.setPage(hospitalPage);
        gnht.setSize(pageSize);
        gnht.setType(45);
        // Results arrive in update, which appends them to nearMECArray.
        sendHttpTask(gnht);
    }
    @Override
    public void onRefresh() {
        // A fresh array is handed to the adapter, rather than the old one cleared, so the next
        // response fills an empty list. The list is told at once that its rows are gone.
        nearMECArray = new JSONArray();
        nearMECAdapter.listArray = nearMECArray;
        nearMECAdapter.notifyDataSetChanged();
        hospitalPage=1;
        gnht.setLatitude(latitude);
        gnht.setLontitude(lontitude);
        gnht.setPage(hospitalPage);
        gnht.setSize(pageSize);
        gnht.setType(45);
        sendHttpTask(gnht);
    }

    @Override
    public void onLoadMore() {

        gnht.setLatitude(latitude);
        gnht.setLontitude(lontitude);
        // Pre-increment advances the page before sending, so after page 1 has loaded this requests
        // page 2.
        gnht.setPage(++hospitalPage);
        gnht.setSize(pageSize);
        gnht.setType(45);
        sendHttpTask(gnht);
    }
    @Override
    public void rightTxtBtnClick(View v) {
        super.rightTxtBtnClick(v);
        // Opens city selection with request code 104.
        startActivityForResult(new Intent(this, SelectCityActivity.class), 104);
    }
    @Override
    public void update(HttpTask task) {
        super.update(task);
        if (task instanceof GetNearHospitalTask) {
            // Rows are appended rather than replaced, so a load-more page extends the list. After
            // onRefresh the array is new, so page 1 refills it from empty.
            int length = ((GetNearHospitalTask)task).nearHospitalArray.length();
            // Both indicators are stopped whichever action started the request.
            mecListView.stopLoadMore();
            mecListView.stopRefresh();
            for (int i=0; i<length; i++) {
                try {
                    nearMECArray.put(((GetNearHospitalTask)task).nearHospitalArray.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            nearMECAdapter.notifyDataSetChanged();
        }else if(task instanceof SetBindMECTask){
            // Only an OK result shows a message and moves on to the main tab screen.
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_LONG).show();
                startActivity(new Intent(this, MainTabActivity.class));
            }
        }
    }
    /**
     * Renders nearMECArray rows using the view-holder pattern. Each inflated row is tagged with
     * its holder, so recycled rows skip the findViewById lookups.
     */
    private class NearMECAdapter extends BaseAdapter {
        private JSONArray listArray;
        private NearMECAdapter(JSONArray listArray) {
            this.listArray = listArray;
        }

        @Override
        public int getCount() {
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
        public View getView(int position, View convertView, ViewGroup container) {
            View row = null;
            final ViewHolderMEC vh;
            if (convertView == null) {
                vh = new ViewHolderMEC();
                row = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_near_hospital, null);
                vh.hospitalImg = (ImageView) row.findViewById(R.id.avatar);
                vh.distance = (TextView) row.findViewById(R.id.distance);
                vh.hospitalName = (TextView) row.findViewById(R.id.hospitalName);
                vh.hospitalLevel = (TextView) row.findViewById(R.id.level);
                vh.hospitalAddress = (TextView) row.findViewById(R.id.address);
                vh.hospitalDocNum = (TextView) row.findViewById(R.id.doctorNum);
                vh.button = (Button) row.findViewById(R.id.btn);
                row.setTag(vh);
            } else {
                row = convertView;
                vh = (ViewHolderMEC) row.getTag();
            }
            // Visibility is set again on every bind because rows are recycled: the doctor count
            // stays hidden and the bind button stays shown.
            vh.hospitalDocNum.setVisibility(View.GONE);
            vh.button.setVisibility(View.VISIBLE);
            try {
                JSONObject jObj = listArray.getJSONObject(position);
                if (TextUtils.isEmpty(jObj.getString("img"))) {
                    vh.hospitalImg.setImageResource(R.drawable.ic_default_hospital);
                }else {
                    DisplayImage(vh.hospitalImg, jObj.getString("img"));
                }
                JSONObject jobj2 = jObj.getJSONObject("loc");
                // A distance is computed only when both coordinates are nonzero. A latitude or
                // longitude of zero shows fixed text instead.
                if(!(Double.valueOf(jobj2.getString("lat"))==0)&&!(Double.valueOf(jobj2.getString("lon"))==0))
                {
                    vh.distance.setText(getDistance(Double.valueOf(jobj2.getString("lat")),Double.valueOf(jobj2.getString("lon"))));
                }else
                {
                    vh.distance.setText("无法计算");
                }

                vh.hospitalName.setText(jObj.getString("sc_name"));
                // The level is cleared when absent, so a recycled row does not keep the level text
                // of an earlier hospital.
                if (!TextUtils.isEmpty(jObj.getString("sc_level"))) {
                    vh.hospitalLevel.setText(jObj.getString("sc_level"));
                } else {
                    vh.hospitalLevel.setText("");
                }

                vh.hospitalAddress.setText(jObj.getString("addr"));
                vh.hospitalDocNum.setText(jObj.getString("doctor_num"));
                // The service id is stored on the holder, and the click listener below reads
                // vh.mecID at click time. After a recycled row is rebound, it therefore binds the
                // hospital the row now shows.
                vh.mecID = jObj.getInt("serviceid");
                vh.button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Confirming dismisses the dialog and sends the bind request for this row,
                        // whose reply is handled in update. Cancelling only dismisses it.
                        confirmDialog = new ConfirmDialog(ShowNearMECActivity.this, new ConfirmDialog.DialogListener() {

                            @Override
                            public void ok() {
                                confirmDialog.dismiss();
                                sendHttpTask(new SetBindMECTask(vh.mecID));
                            }

                            @Override
                            public void cancle() {
                                confirmDialog.dismiss();
                            }
                        });
                        confirmDialog.setTitle("提示");
                        // The prompt uses the name currently shown in the row.
                        confirmDialog.setMessage("确定绑定"+ vh.hospitalName.getText().toString() + "？");
                        confirmDialog.setConfirm("确定");
                        confirmDialog.setCancle("取消");
                        confirmDialog.setCanceledOnTouchOutside(false);
                        confirmDialog.show();

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return row;
        }
    }
    private class ViewHolderMEC {
        ImageView hospitalImg;
        TextView distance;
        TextView hospitalName;
        TextView hospitalLevel;
        TextView hospitalAddress;
        TextView hospitalDocNum;
        int mecID;
        Button button;
    }


    /**
     * Gives the straight-line distance from the search origin in kilometres. The metre value is
     * floored and then divided by 1000, so 1234.7 becomes 1234 and then "1.234km", and exactly
     * 1000 gives "1.0km".
     */
    public String getDistance(double lat,double lon)
    {

        LatLng srcLatLng = new LatLng(latitude,lontitude);
        LatLng dstLatLng = new LatLng(lat,lon);
        double distance = DistanceUtil.getDistance(srcLatLng, dstLatLng);
        return (((int)Math.floor(distance))/1000.0)+"km";
    }

}
