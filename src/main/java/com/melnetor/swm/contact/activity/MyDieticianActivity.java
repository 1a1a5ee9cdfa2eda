/*
 * Shows the user's dieticians from the local user database in a list. The right button opens
 * AddFriendActivity, and tapping a row opens UserInfoActivity for that user. initData loads the
 * list once in onCreate and then shows either the placeholder or the list. The inner UserAdapter
 * reads the same userList field, so it shows whatever initData last stored there.
 */
package com.melnetor.swm.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.model.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class MyDieticianActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView userListView;

    private View noDataView;

    /**
     * Null until initData runs. The adapter's getCount treats null as zero rows.
     */
    private ArrayList<User> userList;

    /**
     * An inner class instance, so it reads the outer userList directly instead of holding its own
     * copy.
     */
    private UserAdapter userAdapter = new UserAdapter();

    /**
     * Shared by all instances: avatars are cached on disk and in memory and drawn with rounded
     * corners of radius 10.
     */
    protected static DisplayImageOptions avatarImgOpts = new DisplayImageOptions.Builder()
            .cacheOnDisc(true).cacheInMemory(true)
            .displayer(new RoundedBitmapDisplayer(10))
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_dietician);

        this.setRightBtnTxt("添加");
        this.setHeaderTitle("我的营养师");

        this.userListView = (ListView)findViewById(R.id.listView);
        userListView.setOnItemClickListener(this);
        userListView.setAdapter(userAdapter);

        this.noDataView = findViewById(R.id.noDataArea);

        initData();
    }

    @Override
    public void rightTxtBtnClick(View view) {
        startActivity(new Intent(this, AddFriendActivity.class));
    }

    private void initData() {
        userList = DAOFactory.getInstance().getUserDAO().getMyDieticianList();

        // An empty list shows the placeholder. Otherwise the list is made visible and redrawn from
        // the newly loaded data.
        if (userList.isEmpty()) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            userListView.setVisibility(View.VISIBLE);
            userAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(this, UserInfoActivity.class);
        // The selected User travels as an intent extra, indexed by the clicked position.
        intent.putExtra("com.nu.extra.user", userList.get(i));
        startActivity(intent);
    }

    private class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The null check lets the adapter be attached before initData has loaded any data.
            return userList == null ? 0 : userList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            User u = userList.get(i);
            // Rows are recycled, so a view is inflated only when the list has none to reuse.
            if (view == null) {
                view = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_contact, null);
            }

            TextView userName = (TextView)view.findViewById(R.id.fa_item_userName);
            userName.setText(u.getDisplayName());

            ImageView avatar = (ImageView)view.findViewById(R.id.avatar);
            // DisplayImage is called only for a non-empty avatar URL.
            if (!TextUtils.isEmpty(u.avatar)) {
                DisplayImage(avatar, u.avatar);
            }

            return view;
        }
    }
}
