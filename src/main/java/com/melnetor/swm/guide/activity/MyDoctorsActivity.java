/*
 * Shows the user's dietitians as a paged list fetched with GetMyDoctorTask. onResume starts again
 * from page 1, onLoadMore asks for the next page with the same task object, and update either
 * replaces or extends docListArray before handing a copy to the adapter. Each row offers three
 * actions: viewing the dietitian's customers, chatting (or opening a profile when not a friend),
 * and a confirmed phone call. The number being called is kept in strMobile so that
 * onRequestPermissionsResult can still dial it after the CALL_PHONE permission is granted.
 */
package com.melnetor.swm.guide.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.contact.activity.UserInfoActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.http.GetMyDoctorTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.message.activity.ChatActivity;
import com.melnetor.swm.mine.customer.DietitianCustomerActivity;
import com.melnetor.swm.utils.ConfirmDialog;
import com.daltenex.widgets.xlistview.XListView;

import java.util.ArrayList;

/**
 * 我的营养师
 */
public class MyDoctorsActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView doctorListView;
    private TextView noDoctorHint;
    private DoctorAdapter doctorAdapter;
    /**
     * Page of the latest request: reset to 1 in onResume and raised by onLoadMore. update clears
     * the list only when it is 1.
     */
    int page;
    /**
     * Created anew in each onResume and reused by onLoadMore with a different page set, so
     * onLoadMore relies on onResume having run first.
     */
    GetMyDoctorTask myDoctorTask;

    /**
     * Doctors gathered across every page loaded since the last onResume. The adapter keeps its own
     * copy, not this reference.
     */
    public ArrayList<GetMyDoctorTask.MyDoctor> docListArray = new ArrayList<GetMyDoctorTask.MyDoctor>();
    /**
     * Number chosen for the latest call. It is held on the activity because
     * onRequestPermissionsResult dials it after a permission grant, outside the row listener that
     * picked it.
     */
    String strMobile = "";

    /**
     * Pull-to-refresh is turned off and load-more is turned on. Load-more is what drives
     * onLoadMore to fetch further pages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_doctors);
        noDoctorHint = (TextView) findViewById(R.id.noDoctorHint);
        doctorListView = (XListView) findViewById(R.id.doctorList);
        doctorListView.setXListViewListener(this);
        doctorAdapter = new DoctorAdapter(this);
        doctorListView.setAdapter(doctorAdapter);
        doctorListView.setPullRefreshEnable(false);
        doctorListView.setPullLoadEnable(true);
    }

    /**
     * Runs on every return to this screen, so the list is reloaded from page 1 each time, for
     * example after coming back from ChatActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        page = 1;
        myDoctorTask = new GetMyDoctorTask();
        myDoctorTask.setPage(page);
        showPd("加载中");
        sendHttpTask(myDoctorTask);
    }

    /**
     * Receives finished HTTP tasks. The progress dialog is cancelled for any task, but only a
     * GetMyDoctorTask changes the list.
     */
    @Override
    public void update(HttpTask task) {
        cancelPd();
        if (task instanceof GetMyDoctorTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                // Page 1 replaces the rows and later pages append. After two pages have been
                // loaded, a new onResume clears them before the fresh first page is added.
                if (page == 1) {
                    docListArray.clear();
                }
                GetMyDoctorTask result = (GetMyDoctorTask) task;
                docListArray.addAll(result.doctorList);
                // An empty page is taken as the end of the data and load-more is switched off.
                // Within this class it is switched on only in onCreate.
                if (result.doctorList.size() == 0) {
                    doctorListView.setPullLoadEnable(false);
                }
                // dataChanged copies the list, so the adapter only sees later additions when it is
                // called again.
                doctorAdapter.dataChanged(docListArray);
                if (docListArray.size() == 0) {
                    noDoctorHint.setVisibility(View.VISIBLE);
                } else {
                    noDoctorHint.setVisibility(View.INVISIBLE);
                }
            }
            // Both spinners are stopped whether the request succeeded or not; on failure the rows
            // stay as they were.
            doctorListView.stopLoadMore();
            doctorListView.stopRefresh();
        }
    }

    /**
     * Builds rows from its own copy of the doctor list. getView reads doctorList by position and
     * does not use getItem or getItemId.
     */
    public class DoctorAdapter extends BaseAdapter {
        private ArrayList<GetMyDoctorTask.MyDoctor> doctorList = new ArrayList<GetMyDoctorTask.MyDoctor>();
        private Context context;

        public DoctorAdapter(Context context) {
            super();
            this.context = context;
        }

        /**
         * Replaces the contents instead of keeping the caller's list, then redraws.
         */
        public void dataChanged(ArrayList<GetMyDoctorTask.MyDoctor> list) {
            doctorList.clear();
            doctorList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return doctorList.size();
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
            final GetMyDoctorTask.MyDoctor myDoctor = doctorList.get(position);

            // Recycled views are reused, so every text and listener below is set again for the
            // current position.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_doctor, null);
            }

            // 查看营养师监督的用户
            LinearLayout patientTotalLinearLayout = (LinearLayout) convertView.findViewById(R.id.patientTotalLinearLayout);
            // Opens the customers this dietitian supervises, passing userid parsed as an Integer
            // under "ID". userid must be a decimal integer string for Integer.valueOf to succeed.
            patientTotalLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(MyDoctorsActivity.DoctorAdapter.this.context, DietitianCustomerActivity.class);
                    intent.putExtra("ID", Integer.valueOf(myDoctor.userid));
                    MyDoctorsActivity.DoctorAdapter.this.context.startActivity(intent);
                }
            });

            TextView patientCount = (TextView) convertView.findViewById(R.id.patientCount);
            patientCount.setText(myDoctor.customer_total);

            ImageView doctorAvator = (ImageView) convertView.findViewById(R.id.doctorAvator);
            DisplayImage(doctorAvator, myDoctor.photo);

            TextView doctorName = (TextView) convertView.findViewById(R.id.doctorName);
            doctorName.setText(myDoctor.realname);
            TextView doctorPoints = (TextView) convertView.findViewById(R.id.doctorPoints);
            doctorPoints.setText("积分 " + myDoctor.score);

            ImageView chatImg = (ImageView) convertView.findViewById(R.id.doctorChat);
            chatImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chat needs a friend entry in the local user table. Friends open ChatActivity
                    // with the stored user and their id as the session id; anyone else opens
                    // UserInfoActivity. A null userid does nothing.
                    if (myDoctor.userid != null) {
                        if (DAOFactory.getInstance().getUserDAO().checkIsFriend(Integer.valueOf(myDoctor.userid))) {
                            Intent intent = new Intent(MyDoctorsActivity.DoctorAdapter.this.context, ChatActivity.class);
                            intent.putExtra("com.nu.extra.user", DAOFactory.getInstance().getUserDAO()
                                    .getUser(Integer.valueOf(myDoctor.userid)));
                            intent.putExtra("com.nu.extra.sessionid", Integer.valueOf(myDoctor.userid));
                            MyDoctorsActivity.DoctorAdapter.this.context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(MyDoctorsActivity.DoctorAdapter.this.context, UserInfoActivity.class);
                            intent.putExtra("com.nu.extra.userid", Integer.valueOf(myDoctor.userid));
                            MyDoctorsActivity.DoctorAdapter.this.context.startActivity(intent);
                        }
                    }

                }
            });

            ImageView callImg = (ImageView) convertView.findViewById(R.id.doctorCall);
            callImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only numbers of exactly 11 characters reach the call dialog; any other
                    // length shows a toast. A null phone does nothing.
                    if (myDoctor.phone != null) {
                        strMobile = myDoctor.phone;
                        if (strMobile.length() == 11) {
                            confirmDialog = new ConfirmDialog(MyDoctorsActivity.this,
                                    new ConfirmDialog.DialogListener() {
                                        @Override
                                        public void ok() {
                                            confirmDialog.dismiss();
                                            // Permission is checked when the user confirms. If it
                                            // is missing, the call is left to
                                            // onRequestPermissionsResult under request code 4,
                                            // which reads strMobile.
                                            int permission = ContextCompat.checkSelfPermission(MyDoctorsActivity.this, Manifest.permission.CALL_PHONE);
                                            if (permission != PackageManager.PERMISSION_GRANTED) {
                                                ActivityCompat.requestPermissions(MyDoctorsActivity.this,
                                                        new String[]{Manifest.permission.CALL_PHONE,},
                                                        4);
                                            } else {
                                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strMobile));
                                                startActivity(intent);
                                            }
                                        }

                                        @Override
                                        public void cancle() {
                                            confirmDialog.dismiss();
                                        }
                                    });
                            // Splits the number into 3-4-4 groups, e.g. 12345678901 becomes
                            // 123-4567-8901. The length check above keeps substring(7, 11) in
                            // range.
                            confirmDialog.setMessage(strMobile.substring(0, 3) + "-" + strMobile.substring(3, 7) + "-" + strMobile.substring(7, 11));
                            confirmDialog.setConfirm("呼叫");
                            confirmDialog.setCancle("取消");
                            confirmDialog.setCanceledOnTouchOutside(false);
                            confirmDialog.show();
                        } else {
                            Toast.makeText(DoctorAdapter.this.context, "号码有误！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            return convertView;
        }

    }

    /**
     * Raises page before sending so that update appends instead of clearing.
     */
    @Override
    public void onLoadMore() {
        page++;
        myDoctorTask.setPage(page);
        sendHttpTask(myDoctorTask);
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Checks the permission again instead of reading grantResults. For code 4, a denial returns
     * before super is called; a grant dials the saved strMobile and then falls through to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 4:
                int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strMobile));
                startActivity(intent);
                break;

            default:
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
