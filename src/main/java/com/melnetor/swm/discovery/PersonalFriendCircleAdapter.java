/*
 * Turns a list of circle messages into list rows. Each row's layout depends on the message type:
 * multi-image, single-image, link or plain text. Every getView call inflates a new row and ignores
 * convertView. The row gets a day label that appears only on the first message of each day, and a
 * click handler that opens FriendCircleMessageActivity with the message and user IDs. dataChanged
 * replaces the whole contents and asks the list to redraw.
 */
package com.melnetor.swm.discovery;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.discovery.activity.FriendCircleMessageActivity;
import com.melnetor.swm.discovery.activity.PersonalFriendCircleActivity;
import com.melnetor.swm.model.CircleMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PersonalFriendCircleAdapter extends BaseAdapter {

    /**
     * Holds a copy of the last list given to dataChanged. getView and the click handlers index
     * into it by position.
     */
    protected ArrayList<CircleMessage> msgList = new ArrayList<CircleMessage>();
    private Context context;
    private int userID;
    /**
     * Set only when the context is a PersonalFriendCircleActivity; otherwise it stays null.
     */
    private PersonalFriendCircleActivity pfcActivity;

    public PersonalFriendCircleAdapter(Context context, int userID) {
        this.context = context;
        this.userID = userID;
        if (context instanceof PersonalFriendCircleActivity) {
            pfcActivity = (PersonalFriendCircleActivity) context;
        }
    }

    /**
     * The list is cleared before the copy, so the adapter never shares the caller's list object.
     */
    public void dataChanged(ArrayList<CircleMessage> list) {
        msgList.clear();
        msgList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return msgList.size();
    }

    /**
     * Returns null and ID 0 for every position, so callers cannot get a message through these
     * methods; the click handler reads msgList directly instead.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        CircleMessage message = msgList.get(position);
        View view;
        // Types 2 and 12 are image posts: more than one image uses the four-image grid, otherwise
        // the single-image layout. Types 5 and 13 are links, and everything else is text. For
        // example, type 12 with three images goes to getImage4View. For image types, images is
        // dereferenced here without a null check.
        if (message.msgType == 2 || message.msgType == 12) {
            if (message.images.size() > 1) {
                view = getImage4View(message);
            } else {
                view = getImage1View(message);
            }
        } else if (message.msgType == 5 || message.msgType == 13) {
            view = getLinkView(message);
        } else {
            view = getTextView(message);
        }

        TextView date = (TextView) view.findViewById(R.id.date);
        // Days are compared as formatted strings in the default locale, so two times match when
        // they fall on the same calendar day in the device's time zone.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        // The message time is in seconds; multiplying by 1000L gives milliseconds as a long.
        String dateStr = format.format(new Date(message.time * 1000L));
        if (dateStr.equals(format.format(new Date()))) {
            // For a message from today, the label is blank when the viewed user is the logged-in
            // user, and shows "今天" for anyone else.
            if (userID == PreferenceHelper.getInt("com.veltefen.xuser.userid")) {
                date.setText("");
            } else {
                date.setText("今天");
            }
        } else {
            // substring(5) drops the four-digit year and its slash, so "YYYY/MM/DD" becomes
            // "MM/DD".
            date.setText(dateStr.substring(5));
        }

        // Only the first message of a day shows its date
        if (position > 0) {
            CircleMessage prev = msgList.get(position - 1);
            String prevStr = format.format(new Date(prev.time * 1000L));
            // This overrides the label set above, so it must run after it. Grouping by day works
            // only if messages on the same day are next to each other in the list.
            if (dateStr.equals(prevStr)) {
                date.setText("");
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message is looked up again when the row is clicked, so it reflects msgList
                // at that moment, not when the row was built.
                CircleMessage msg = msgList.get(position);

                Intent intent = new Intent();
                intent.setClass(context, FriendCircleMessageActivity.class);
                intent.putExtra("MSGID", msg.msgId);
                intent.putExtra("USERID", msg.userid);
                context.startActivity(intent);
            }
        });
        return view;
    }

    private View getTextView(CircleMessage message) {
        // Inflated with no parent. The eye icon keeps its layout default visibility unless isOpen
        // is 1.
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_personal_circle_text, null);
        TextView msg = (TextView) convertView.findViewById(R.id.msg);
        ImageView eye = (ImageView) convertView.findViewById(R.id.item_friend_circle_personal_eye);
        if(message.isOpen==1){//是否是开放的
            eye.setVisibility(View.VISIBLE);
        }
        msg.setText(message.text);
        return convertView;
    }

    private View getLinkView(CircleMessage message) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_personal_circle_link, null);
        TextView msg = (TextView) convertView.findViewById(R.id.msg);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        ImageView eye = (ImageView) convertView.findViewById(R.id.item_friend_circle_personal_eye);
        if(message.isOpen==1){//是否是开放的
            eye.setVisibility(View.VISIBLE);
        }

        // Empty or null text hides the message view entirely, leaving no blank gap in the row.
        if (TextUtils.isEmpty(message.text)) {
            msg.setVisibility(View.GONE);
        } else {
            msg.setText(message.text);
        }

        // Links without an icon URL show the built-in link drawable instead.
        if (!TextUtils.isEmpty(message.icon)) {
            BaseActivity.DisplayImage(image,message.icon);
        } else {
            image.setImageResource(R.drawable.ic_link);
        }

        title.setText(message.title);
        return convertView;
    }

    private View getImage1View(CircleMessage message) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_personal_circle_image1, null);
        TextView msg = (TextView) convertView.findViewById(R.id.msg);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        ImageView eye = (ImageView) convertView.findViewById(R.id.item_friend_circle_personal_eye);
        if(message.isOpen==1){//是否是开放的
            eye.setVisibility(View.VISIBLE);
        }

        msg.setText(message.text);

        // Guards against a null or empty image list; in that case the image view keeps its layout
        // default.
        if (message.images != null && message.images.size() > 0) {
            BaseActivity.DisplayImage(image,message.images.get(0).thumb);
        }
        return convertView;
    }

    private View getImage4View(CircleMessage message) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_personal_circle_image4, null);
        TextView msg = (TextView) convertView.findViewById(R.id.msg);
        msg.setText(message.text);
        // This method is reached only when there are more than one image, so indexes 0 and 1
        // always exist. Slots 3 and 4 are filled only if those images exist; images past the
        // fourth are not shown. With three images, image4 keeps its layout default.
        int imgCount = message.images.size();

        ImageView iv1 = (ImageView) convertView.findViewById(R.id.image1);
        BaseActivity.DisplayImage(iv1,message.images.get(0).thumb);
        ImageView iv2 = (ImageView) convertView.findViewById(R.id.image2);
        BaseActivity.DisplayImage(iv2,message.images.get(1).thumb);

        if (imgCount > 2) {
            ImageView iv3 = (ImageView) convertView.findViewById(R.id.image3);
            BaseActivity.DisplayImage(iv3,message.images.get(2).thumb);
        }
        if (imgCount > 3) {
            ImageView iv4 = (ImageView) convertView.findViewById(R.id.image4);
            BaseActivity.DisplayImage(iv4,message.images.get(3).thumb);
        }
        ImageView eye = (ImageView) convertView.findViewById(R.id.item_friend_circle_personal_eye);
        if(message.isOpen==1){//是否是开放的
            eye.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
