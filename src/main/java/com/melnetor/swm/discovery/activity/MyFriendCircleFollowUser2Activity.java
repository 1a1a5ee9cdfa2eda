/*
 * Shows the followed users stored in the local follow-user table as a swipeable list, and lets the
 * user open a followed person's circle or unfollow them. onResume reloads the rows from the DAO
 * into userArrayList and hands that same list to a SwipeAdapter. Each row's slide-out button
 * stores the user in pendingCancelUser and sends a cancel HTTP task. When update gets that task
 * back with an OK result, it removes the user from userArrayList and rebuilds the adapter. Opening
 * a person, from the row or from the avatar, first clears and saves the user's update_status flag,
 * which drives the row's red dot.
 */
package com.melnetor.swm.discovery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.FriendcircleFollowUserDAOImpl;
import com.melnetor.swm.http.FriendCircleFollowCancleTask;
import com.melnetor.swm.http.GetFriendCircleFollowUserTask.FriendCircleFollowUser;
import com.melnetor.swm.http.HttpTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyFriendCircleFollowUser2Activity extends BaseActivity {
    private FriendcircleFollowUserDAOImpl followUserDAO = DAOFactory.getInstance()
            .getFriendCircleFollowUserDao();
    private SwipeListView mUserList;
    private Context context;
    // 将所有的关注列表数据保存到这个数组中
    private ArrayList<FriendCircleFollowUser> userArrayList;
    /**
     * Set by a row's cancel button just before the cancel task is sent, and read in update; only
     * the latest click is kept.
     */
    private FriendCircleFollowUser pendingCancelUser;
    SwipeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friend_circle_follow_user_2);
        setHeaderTitle("我关注的健康圈");
        mUserList = (SwipeListView) findViewById(R.id.my_follow_user_list);
        // The application context is shared by the adapter and the item listener, so activities
        // started from it carry FLAG_ACTIVITY_NEW_TASK.
        context = getApplicationContext();
        setRightBtnTxt("关注");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloaded on every resume, so a cleared update_status saved while a person's circle was
        // open shows when the user returns.
        userArrayList = followUserDAO.getAllFollowUsers();
        // With no followed users, only a hint is shown and no adapter or item listener is set.
        if (userArrayList.size() == 0) {
            toast("你还没有关注的人，快去健康圈关注感兴趣的人吧");

        } else {
            adapter = new SwipeAdapter(context, userArrayList);
            mUserList.setAdapter(adapter);
            mUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    FriendCircleFollowUser u = userArrayList.get(position);

                    // A status of "1" marks new posts; it is reset to "0" and written back, so the
                    // red dot is gone on the next reload.
                    if (u.update_status.equals("1")) {
                        u.update_status = "0";
                        followUserDAO.update(u);
                    }

                    Intent intent = new Intent();
                    // NEW_TASK is needed because the launch goes through the application context
                    // rather than through this activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.setClass(context, PersonalFriendCircleActivity.class);
                    intent.putExtra("USERID", Integer.valueOf(u.getUserid()));
                    context.startActivity(intent);

                }
            });
        }

    }

    // 数据更新
    @Override
    public void update(HttpTask sender) {
        // Only a cancel task with an OK result is handled; other senders and failed results change
        // nothing.
        if (sender instanceof FriendCircleFollowCancleTask && sender.getResultCode() == HttpTask.ResultCode.OK) {
            MyCancleFollowDialog cancleFollowDialog = new MyCancleFollowDialog(this,
                    new MyCancleFollowDialog.OnCustomDialogListener() {
                        @Override
                        public void back(String name) {
                        }
                    });
            cancleFollowDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cancleFollowDialog.show();
            // The list is the same object the adapter holds; a new adapter is set so the removed
            // row disappears from the view.
            userArrayList.remove(pendingCancelUser);
            adapter = new SwipeAdapter(context, userArrayList);
            mUserList.setAdapter(adapter);
        }
    }

    @Override
    public void rightTxtBtnClick(View view) {
        super.rightTxtBtnClick(view);
        Intent intent = new Intent();
        // The right header button, labelled "关注", opens OpenSquareNewActivity.
        intent.setClass(this, OpenSquareNewActivity.class);
        startActivity(intent);

    }

    /**
     * 自定义一个Adapter
     */
    public class SwipeAdapter extends BaseAdapter {
        private Context mContext = null;
        // 关注用户的集合
        private ArrayList<FriendCircleFollowUser> list;

        public SwipeAdapter(Context mContext, ArrayList<FriendCircleFollowUser> list) {
            this.mContext = mContext;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so the ids shift when a row is removed.
            return (long) position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            View v = null;
            final FriendCircleFollowUser followUser = list.get(position);
            // A new row wraps the content view and the slide-out delete view in a SwipeItemLayout
            // and stores the holder as its tag; recycled rows reuse both.
            if (convertView == null) {
                holder = new ViewHolder();

                LayoutInflater mInflater = LayoutInflater.from(mContext);
                holder.content = mInflater.inflate(R.layout.item_follow_user, null);
                // The layout's initial time text is saved so that recycled rows can be reset to
                // it.
                holder.defaultTime = ((TextView) holder.content.findViewById(R.id.time)).getText();
                // 侧滑出的取消关注菜单
                LayoutInflater mDeleteInflater = LayoutInflater.from(mContext);
                View v2 = mDeleteInflater.inflate(R.layout.item_follow_user_delete, null);
                holder.cancleFollow = (TextView) v2.findViewById(R.id.delBtn);
                v = new SwipeItemLayout(holder.content, v2, null, null);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }
            // Row fields are looked up inside the content view, not inside the SwipeItemLayout
            // wrapper.
            View v1 = holder.content;

            /**
             * 使用DisplayImage并设置用户头像
             */
            ImageView ivHeadPic = (ImageView) v1.findViewById(R.id.avatar);
            BaseActivity.DisplayImage(ivHeadPic, followUser.getPhoto());

            ivHeadPic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (followUser.update_status.equals("1")) {
                        followUser.update_status = "0";
                        followUserDAO.update(followUser);
                    }

                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.setClass(mContext, PersonalFriendCircleActivity.class);
                    intent.putExtra("USERID", Integer.valueOf(followUser.getUserid()));
                    mContext.startActivity(intent);

                }
            });

            /**
             * 使用DisplayImage并设置用户头像end
             */
            TextView tvUserName = (TextView) v1.findViewById(R.id.fa_item_userName);
            tvUserName.setText(followUser.getRealname());

            TextView tvTime = (TextView) v1.findViewById(R.id.time);
            // Reset first, because a recycled row may still show the previous user's time, and the
            // branches below leave it alone when update_time is empty or zero.
            tvTime.setText(holder.defaultTime);

            if (!TextUtils.isEmpty(followUser.getUpdate_time())
                    && Long.valueOf(followUser.getUpdate_time()) != 0) {
                long time = System.currentTimeMillis() / 1000;
                // update_time is in seconds, and c is the number of whole minutes elapsed; for
                // example, 7200 seconds ago gives c = 120.
                Long c = (time - (Long.valueOf(followUser.getUpdate_time()))) / 60;

                // Anything under a minute old, or a time in the future, gives c of zero or less.
                if (c <= 0) {
                    tvTime.setText("时间未知");

                } else if (c > 0 && c < 60) {
                    tvTime.setText(c + "分钟前");

                } else if (c >= 60 && c < 1440) {
                    // Integer division: c = 120 and c = 179 both show "2小时前".
                    tvTime.setText(c / 60 + "小时前");

                } else {

                    Calendar cal = Calendar.getInstance();
                    // Minutes since today's midnight plus one day, which is the age of yesterday's
                    // start. At 10:30 it is 630 + 1440 = 2070, so any c from 1440 to 2070 reads as
                    // yesterday.
                    long yesBegin = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE) + 1440;
                    if (c <= yesBegin) {
                        tvTime.setText("昨天");
                    } else {
                        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yy/MM/dd", Locale.getDefault());
                        // Older times are printed as yy/MM/dd, turning the seconds back into
                        // milliseconds.
                        tvTime.setText(mSimpleDateFormat
                                .format(new Date(Long.valueOf(followUser.getUpdate_time()) * 1000)));
                    }

                }
            }

            ImageView redPoint = (ImageView) v1.findViewById(R.id.redpoint);
            // update_status is parsed as a number here, while the click handlers compare it with
            // the string "1".
            if (Integer.valueOf(followUser.update_status) == 1) {
                redPoint.setVisibility(View.VISIBLE);
            } else {
                redPoint.setVisibility(View.INVISIBLE);
            }

            holder.cancleFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user is remembered before sending, so update knows which row to drop
                    // when the task succeeds.
                    pendingCancelUser = followUser;
                    sendHttpTask(new FriendCircleFollowCancleTask(followUser.getUserid()));
                }
            });
            return v;
        }

        /**
         * Holds the row's content view, its cancel button and the layout's default time text.
         */
        class ViewHolder {
            public TextView cancleFollow = null;
            public View content = null;
            public CharSequence defaultTime = null;
        }
    }

}
