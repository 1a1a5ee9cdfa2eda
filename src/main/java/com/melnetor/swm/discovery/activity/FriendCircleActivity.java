/*
 * Shows the signed-in user's friend-circle feed in a pull-to-refresh list, with a header holding
 * the cover image, avatar, name and an unread-comments button, and lets the user post, comment,
 * praise, unpraise, delete and change the cover. Each request is sent with sendHttpTask, and
 * finished tasks are handled in update, which picks a branch by task and edits the shared cmsgList
 * before passing it to the adapter. Paging lives in page and the single reused GetCircleMsgTask
 * gcmt. Comment and praise actions store their target message in commentCm before sending, so the
 * reply can be attached to it. A cover change goes through capture or gallery, then crop (request
 * 103), then upload.
 */
package com.melnetor.swm.discovery.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.activity.ChooseImageActivity;
import com.melnetor.swm.activity.CropImageActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.discovery.FriendCircleAdapter;
import com.melnetor.swm.http.AddFavoriteTask;
import com.melnetor.swm.http.CommentCircleMsgTask;
import com.melnetor.swm.http.DelCircleCommentTask;
import com.melnetor.swm.http.DelCircleMsgTask;
import com.melnetor.swm.http.GetCircleCommentTask;
import com.melnetor.swm.http.GetCircleMsgTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SendCircleMsgTask;
import com.melnetor.swm.http.SetFriendCircleCoverTask;
import com.melnetor.swm.model.CircleComment;
import com.melnetor.swm.model.CircleMessage;
import com.melnetor.swm.viewadapter.ViewAdapterHelper;
import com.melnetor.swm.widget.EmojiListView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.daltenex.widgets.xlistview.XListView;
import com.daltenex.widgets.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;

/**
 * 朋友圈
 */
public class FriendCircleActivity extends ChooseImageActivity implements IXListViewListener, OnClickListener {

    private XListView xListView;
    private FriendCircleAdapter fcAdapter;
    private RoundedImageView headAvator;
    private ImageView headBackground;
    /**
     * Cover URL cached in preferences under "prefs_circle_cover" plus the user id; an empty value
     * also makes onCreate skip the local cache.
     */
    private String headBgUrl;
    private TextView headName;
    /**
     * Header view that is visible only while mUnreadMsgs is non-empty; updateUnreadButton sets
     * this.
     */
    private View unreadButton;
    /**
     * One task object is reused for every page request, so update recognizes its reply by task id.
     * Its coverUrl is also overwritten after a cover upload.
     */
    private GetCircleMsgTask gcmt = new GetCircleMsgTask();
    /**
     * 1-based page number: a page 1 reply replaces cmsgList, while higher pages append to it.
     */
    private int page = 1;
    /**
     * List the adapter shows; every branch of update changes it in place and then hands it to
     * fcAdapter.dataChanged.
     */
    private ArrayList<CircleMessage> cmsgList = new ArrayList<CircleMessage>();
    private View commentInput;
    private EditText commentEdit;
    private ImageButton emojiBtn;
    private EmojiListView emojiListView;

    /**
     * Message that the next CommentCircleMsgTask reply is added to; set by showCommentInput and
     * praise. While it is null, update drops comment replies.
     */
    private CircleMessage commentCm;
    /**
     * comment() resets this to 0 after each send, and praise always sends 0.
     */
    private int replyeUserId = 0; // 评论或回复的用户的id
    /**
     * Id of the comment being unpraised, set by unPraise and read when the delete reply arrives;
     * only the latest request's id is kept.
     */
    private long DEL_COMMENT_ID;
    /**
     * Static, so it is shared by every instance. This class only reads it: its size and its first
     * entry's user drive the unread button.
     */
    public static ArrayList<CircleComment> mUnreadMsgs = new ArrayList<CircleComment>();

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        fcAdapter = new FriendCircleAdapter(this);

        setContentView(R.layout.activity_friend_circle);
        setHeaderTitle(R.string.label_circle);
        setRightBtnImg(R.drawable.ic_send_circle_msg);

        commentInput = findViewById(R.id.commentInput);
        commentEdit = (EditText) findViewById(R.id.commentEdit);

        emojiListView = (EmojiListView) findViewById(R.id.emojiList);
        emojiListView.bindEdit(commentEdit);

        emojiBtn = (ImageButton) findViewById(R.id.emojiBtn);
        emojiBtn.setOnClickListener(this);

        xListView = (XListView) findViewById(R.id.xListView);
        xListView.setXListViewListener(this);
        // Pull-to-load starts on; update turns it off after an empty page.
        xListView.setPullLoadEnable(true);
        // Read before initHeaderView, which shows this cover if it is non-empty.
        headBgUrl = PreferenceHelper.getString("prefs_circle_cover" + CommonUtils.selfInfo.userId);
        initHeaderView();
        xListView.setAdapter(fcAdapter);

        // When there are no new comments or messages and a cover is cached for this user, the
        // first page of 20 is shown from the local cache. onResume fetches from the server in
        // either case.
        if (MainTabActivity.circleCommentCount > 0 || MainTabActivity.hasCircleMsg || TextUtils.isEmpty(headBgUrl)) {
            // Clears the shared counter in MainTabActivity; the list stays empty until the
            // onResume fetch returns.
            MainTabActivity.circleCommentCount = 0;
        } else {
            //show Cache
            int userid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
            // With page still 1 the offset (page - 1) * 20 is 0, so the first 20 cached messages
            // are read, and cmsgList is replaced by the returned list.
            cmsgList = DAOFactory.getInstance().getFriendCircleDao().getMsgs(0, 0L, 0L, (page - 1) * 20, 20, true);
            fcAdapter.dataChanged(cmsgList);
            String cover = PreferenceHelper.getString("prefs_circle_cover" + userid);
            if (!TextUtils.isEmpty(cover)) {
                DisplayImage(headBackground, cover);
            }
        }
        // A touch-down while the comment bar is open closes the bar and consumes the event, so
        // that tap does not also reach a list item. Otherwise returning false leaves the touch to
        // the list.
        xListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (commentInput.getVisibility() == View.VISIBLE && event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideCommentInput();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This fetches page 1 again, so the reply replaces the list rather than appending to it.
        page = 1;
        gcmt.setPage(page, 0);
        sendHttpTask(gcmt);
    }

    private void initHeaderView() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_header_friend_circle, null);

        headBackground = (ImageView) view.findViewById(R.id.circle_background);
        headBackground.setOnClickListener(this);
        // The cached cover is drawn here; each feed reply redraws it from the server's coverUrl.
        if (!TextUtils.isEmpty(headBgUrl)) {
            DisplayImage(headBackground, headBgUrl);
        }

        headAvator = (RoundedImageView) view.findViewById(R.id.circle_avatar);
        headAvator.setOnClickListener(this);
        headAvator.setBorderColor(Color.WHITE);
        headAvator.setBorderWidth(4.0f);
        // A radius of 200 draws the avatar as a circle as long as it is no wider than 400 pixels.
        headAvator.setCornerRadius(200.f);

        headName = (TextView) view.findViewById(R.id.circle_name);


        // The avatar loads only when non-null, while the name is set even if empty.
        if (CommonUtils.getSelfInfo().avatar != null) {
            this.DisplayImage(headAvator, CommonUtils.getSelfInfo().avatar);
        }
        headName.setText(CommonUtils.getSelfInfo().realName);

        RelativeLayout todayBar = (RelativeLayout) view.findViewById(R.id.circle_today);
        todayBar.setVisibility(View.GONE);

        xListView.addHeaderView(view);


        // The unread button lives inside the list header, so it scrolls with the feed; it opens
        // MyCircleCommentActivity.
        unreadButton = view.findViewById(R.id.unreadBtn);
        unreadButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(FriendCircleActivity.this, MyCircleCommentActivity.class);
                startActivity(intent);
            }

        });

        RoundedImageView unreadAvatar = (RoundedImageView) view.findViewById(R.id.unreadAvatar);
        // 24dp is converted to pixels so the rounding matches the screen density.
        unreadAvatar.setCornerRadius(CommonUtils.dip2px(this, 24.0f));
    }

    @Override
    public void update(HttpTask task) {
        super.update(task);
        // The progress dialog is dismissed for every finished task, whether or not a branch below
        // matches.
        cancelPd();
        // The feed reply is matched by comparing task ids with the reused gcmt; every other reply
        // is matched by class.
        if (task.getTaskId() == gcmt.getTaskId()) {
            // The cover is redrawn from every page reply, including load-more pages.
            DisplayImage(headBackground, gcmt.coverUrl);
            if (page == 1) {
                cmsgList.clear();
            }
            // For example, after two full pages of 20 the list holds 40 messages.
            cmsgList.addAll(gcmt.msgList);
            // An empty page is taken as the end of the feed, and pull-to-load stays off until
            // onRefresh turns it back on.
            if (gcmt.msgList.size() == 0) {
                xListView.setPullLoadEnable(false);
            }
            fcAdapter.dataChanged(cmsgList);
            xListView.stopLoadMore();
            xListView.stopRefresh();
        } else if (task instanceof SendCircleMsgTask) {
            // A successful post goes in at index 0, the top of the feed, without refetching.
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                SendCircleMsgTask sendTask = (SendCircleMsgTask) task;
                cmsgList.add(0, sendTask.cm);
                fcAdapter.dataChanged(cmsgList);
            }
        } else if (task instanceof CommentCircleMsgTask) {
            CommentCircleMsgTask commentTask = (CommentCircleMsgTask) task;
            // Success here means code 0. Without a commentCm the reply has no message to attach to
            // and is ignored.
            if (commentTask.getCode() == 0 && commentCm != null) {
                // type 1: comment, type 2: praise
                if (commentTask.comment.type == 1) {
                    // Only a text comment closes the input bar, because praise never opens it.
                    commentCm.commentList.add(commentTask.comment);
                    hideCommentInput();
                } else if (commentTask.comment.type == 2) {
                    commentCm.commentList.add(commentTask.comment);
                }
                fcAdapter.dataChanged(cmsgList);
            }
        } else if (task instanceof DelCircleMsgTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                DelCircleMsgTask delTask = (DelCircleMsgTask) task;
                // Removes only the first message whose msgId matches, then stops.
                for (int i = 0; i < cmsgList.size(); i++) {
                    CircleMessage cm = cmsgList.get(i);
                    if (delTask.msgId == cm.msgId) {
                        cmsgList.remove(i);
                        break;
                    }
                }
                fcAdapter.dataChanged(cmsgList);
            }
        } else if (task instanceof DelCircleCommentTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {

                // Every message is scanned. In each one, the first comment whose commid equals
                // DEL_COMMENT_ID is removed, and only the inner loop breaks, so the scan goes on
                // through the remaining messages.
                for (int i = 0; i < cmsgList.size(); i++) {
                    if (cmsgList.get(i).commentList.size() > 0) {
                        for (int j = 0; j < cmsgList.get(i).commentList.size(); j++) {

                            if (DEL_COMMENT_ID == cmsgList.get(i).commentList.get(j).commid) {
                                cmsgList.get(i).commentList.remove(j);
                                break;
                            }

                        }
                    }
                }
                fcAdapter.dataChanged(cmsgList);
            }
        } else if (task instanceof GetCircleCommentTask) {
            // Reads mUnreadMsgs as it stands; nothing in this class adds to it.
            updateUnreadButton();
        } else if (task instanceof AddFavoriteTask) {
            AddFavoriteTask aft = (AddFavoriteTask) task;
            // Code 0 shows the first toast, and any other code shows the second.
            if (aft.getCode() == 0) {
                toastL("\u6536\u85cf\u6210\u529f");
            } else {
                toastL("\u6536\u85cf\u5931\u8d25");
            }
        }
    }

    private void updateUnreadButton() {
        if (mUnreadMsgs.size() == 0) {
            unreadButton.setVisibility(View.GONE);
        } else {
            unreadButton.setVisibility(View.VISIBLE);
            RoundedImageView unreadAvatar = (RoundedImageView) unreadButton.findViewById(R.id.unreadAvatar);
            TextView unreadTip = (TextView) unreadButton.findViewById(R.id.unreadTip);
            int count = mUnreadMsgs.size();
            // Counts from 1 to 99 are shown as numbers; 100 or more shows a fixed "99+" text, so
            // 150 unread displays as 99+.
            if (count < 100) {
                unreadTip.setText(String.valueOf(count) + "\u6761\u65b0\u6d88\u606f");
            } else {
                unreadTip.setText("99+\u6761\u65b0\u6d88\u606f");
            }
            // The avatar shown is that of the first entry's commenting user.
            ViewAdapterHelper.DisplayAvatar(this, unreadAvatar, mUnreadMsgs.get(0).comm_userid);
        }
    }

    @Override
    public void rightBtnClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new String[]{"\u62cd\u7167", "\u4ece\u624b\u673a\u76f8\u518c\u9009\u62e9", "\u6587\u5b57"}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Items 0 and 1 both open SendCircleImgMsgActivity and differ only in the TYPE
                // extra ("PHOTO" or "PICTURE"); item 2 opens the text-post screen.
                switch (which) {
                    case 0:
                        Intent intent = new Intent();
                        intent.setClass(FriendCircleActivity.this, SendCircleImgMsgActivity.class);
                        intent.putExtra("TYPE", "PHOTO");
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent();
                        intent.setClass(FriendCircleActivity.this, SendCircleImgMsgActivity.class);
                        intent.putExtra("TYPE", "PICTURE");
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent();
                        intent.setClass(FriendCircleActivity.this, SendCircleTxtMsgActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Expects showCommentInput to have set commentCm first. The text is sent as type 1, and the
     * field is cleared only when hideCommentInput runs after a successful reply.
     */
    public void comment(View v) {
        showPd("\u6b63\u5728\u53d1\u8868\u8bc4\u8bba");
        String content = commentEdit.getText().toString();
        sendHttpTask(new CommentCircleMsgTask(commentCm.msgId, this.replyeUserId, 1, content));
        // Resetting here means the next comment has no reply target unless showCommentInput sets
        // one again.
        replyeUserId = 0;
    }


    @Override
    public void onRefresh() {
        // Turns pull-to-load back on, since an earlier empty page may have turned it off, and
        // clears the list at once rather than waiting for the reply.
        xListView.setPullLoadEnable(true);
        cmsgList.clear();
        page = 1;
        gcmt.setPage(page, 0);
        sendHttpTask(gcmt);
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request, so from page 1 this asks for page 2, and update appends
        // that reply.
        page++;
        gcmt.setPage(page, 0);
        sendHttpTask(gcmt);
    }

    /**
     * Stores the target message and reply user for comment(), then opens the bar, focuses the
     * field, shows replyName followed by a colon as the hint, and raises the keyboard.
     */
    public void showCommentInput(CircleMessage cm, int replyee, String replyName) {
        this.commentCm = cm;
        this.replyeUserId = replyee;
        commentInput.setVisibility(View.VISIBLE);
        commentEdit.requestFocus();
        commentEdit.setHint(replyName + ":");
        CommonUtils.popSoftInput(this);
    }

    /**
     * Clears the text and hides the keyboard and emoji panel along with the bar; the touch
     * listener and a successful comment both call this.
     */
    public void hideCommentInput() {
        commentInput.setVisibility(View.GONE);
        commentEdit.setText("");
        CommonUtils.hideSoftInput(this);
        emojiListView.setVisibility(View.GONE);
    }

    public void praise(CircleMessage cm) {
        this.commentCm = cm;
        // Sent as type 2 with no reply user and empty content; commentCm lets update add the
        // praise to this message.
        sendHttpTask(new CommentCircleMsgTask(cm.msgId, 0, 2, ""));
    }

    public void unPraise(CircleComment cc) {
        // 取消点赞
        DEL_COMMENT_ID = cc.commid;

        // The id is saved before sending so update can find the comment to remove when the reply
        // arrives.
        sendHttpTask(new DelCircleCommentTask(cc.commid));
    }

    public void delete(CircleMessage cm) {
        showPd("\u6b63\u5728\u5220\u9664");
        // The progress dialog shows now, but the message leaves the list only after an OK reply
        // reaches update.
        sendHttpTask(new DelCircleMsgTask(cm.msgId));
    }

    @Override
    public void onClick(View v) {
        if (v == headAvator) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), PersonalFriendCircleActivity.class);
            intent.putExtra("USERID", CommonUtils.getSelfInfo().userId);
            startActivity(intent);
        } else if (v == headBackground) {
            getImageWithTitle(v, "\u66f4\u6362\u76f8\u518c\u5c01\u9762");
        } else if (v == emojiBtn) {
            if (emojiListView.getVisibility() == View.VISIBLE) {
                CommonUtils.showSoftInput(this, commentEdit);
                emojiListView.setVisibility(View.GONE);
            } else {
                CommonUtils.hideSoftInput(this);
                emojiListView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void handleCaptureResult(int resultCode, Intent data) {
        // Only a successful capture goes on to cropping; unlike the gallery path,
        // mCurrentPhotoPath is left as it is.
        if (resultCode == Activity.RESULT_OK) {
            toCropImage();
        }
    }

    @Override
    protected void handleGalleryResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Turns the picked content URI into a file path for the crop screen.
            mCurrentPhotoPath = getPath(FriendCircleActivity.this, data.getData());
            toCropImage();
        }
    }

    private void toCropImage() {
        // Crop the chosen image before uploading it as the cover
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("filePath", mCurrentPhotoPath);
        // 103 is the request code onActivityResult matches to handle the crop result.
        startActivityForResult(intent, 103);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 103:
                if (resultCode == RESULT_OK) {

                    // The crop result's thUrl extra becomes the new cover: it is stored in
                    // gcmt.coverUrl, shown at once, then saved with SetFriendCircleCoverTask.
                    String uploadResp = data.getStringExtra("thUrl");
                    gcmt.coverUrl = uploadResp;
                    DisplayImage(headBackground, gcmt.coverUrl);
                    sendHttpTask(new SetFriendCircleCoverTask(gcmt.coverUrl));
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requests comments each time the screen becomes visible; the GetCircleCommentTask branch
        // of update then refreshes the unread button.
        sendHttpTask(new GetCircleCommentTask(-1L, 0, true));
    }

    /**
     * Takes a View so it fits the signature of a layout onClick handler, and opens
     * OpenSquareNewActivity.
     */
    public void clickSearch(View v) {
        Intent intent = new Intent();
        intent.setClass(this, OpenSquareNewActivity.class);
        startActivity(intent);
    }

}
