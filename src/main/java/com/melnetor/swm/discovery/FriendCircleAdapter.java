package com.melnetor.swm.discovery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.discovery.activity.FriendCircleActivity;
import com.melnetor.swm.model.CircleComment;
import com.melnetor.swm.model.CircleMessage;
import com.melnetor.swm.viewadapter.ViewAdapterHelper;

/**
 * The friend circle timeline: each post is drawn as in the personal timeline, with its author
 * above it and praise, comment and (for the viewer's own posts) delete below it; those actions go
 * to FriendCircleActivity.
 */
public class FriendCircleAdapter extends PersonalFriendCircleAdapter {
    private FriendCircleActivity activity;

    public FriendCircleAdapter(FriendCircleActivity activity) {
        // No timeline owner: posts of today are labelled "今天".
        super(activity, 0);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View post = super.getView(position, null, viewGroup);
        final CircleMessage message = msgList.get(position);
        View view = LayoutInflater.from(activity).inflate(R.layout.item_friend_circle, null);
        ((FrameLayout) view.findViewById(R.id.fc_item_post)).addView(post);

        ImageView avatar = (ImageView) view.findViewById(R.id.fc_item_avatar);
        ViewAdapterHelper.DisplayAvatar(activity, avatar, message.userid);
        TextView name = (TextView) view.findViewById(R.id.fc_item_name);
        name.setText(message.name);

        int selfId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
        CircleComment myPraise = null;
        int praises = 0;
        int comments = 0;
        for (CircleComment cc : message.commentList) {
            if (cc.type == CircleComment.TYPE_PRAISE) {
                praises++;
                if (cc.comm_userid == selfId) {
                    myPraise = cc;
                }
            } else if (cc.type == CircleComment.TYPE_COMMENT) {
                comments++;
            }
        }

        TextView praise = (TextView) view.findViewById(R.id.fc_item_praise);
        final CircleComment praised = myPraise;
        praise.setText((praised != null ? "已赞" : "赞") + (praises > 0 ? " " + praises : ""));
        praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (praised != null) {
                    activity.unPraise(praised);
                } else {
                    activity.praise(message);
                }
            }
        });

        TextView comment = (TextView) view.findViewById(R.id.fc_item_comment);
        comment.setText("评论" + (comments > 0 ? " " + comments : ""));
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showCommentInput(message, 0, "评论");
            }
        });

        TextView delete = (TextView) view.findViewById(R.id.fc_item_delete);
        if (message.userid == selfId) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.delete(message);
                }
            });
        } else {
            delete.setVisibility(View.GONE);
        }
        return view;
    }
}
