/*
 * Shows one friend-circle message in detail and lets the viewer comment, praise, withdraw a praise
 * or delete the message. onCreate first draws any copy cached by the friend-circle DAO, then
 * requests the server copy with GetCircleOneMsgTask. Task results are handled in update, which
 * either redraws through setLayout, fetches the message again after a comment or praise, removes a
 * withdrawn praise locally, or closes the screen. For a non-null message, setLayout runs
 * layoutCommon, then the image grid or link card chosen by msgType, then the praise avatars and
 * comment rows. The server copy is held in circleMessage, which the comment and praise actions
 * also overwrite with the message they act on.
 */
package com.melnetor.swm.discovery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.http.CommentCircleMsgTask;
import com.melnetor.swm.http.DelCircleCommentTask;
import com.melnetor.swm.http.DelCircleMsgTask;
import com.melnetor.swm.http.GetCircleOneMsgTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.mine.activity.ImagePagerActivity;
import com.melnetor.swm.model.CircleComment;
import com.melnetor.swm.model.CircleMessage;
import com.melnetor.swm.model.User;
import com.melnetor.swm.utils.ConfirmDialog;
import com.melnetor.swm.viewadapter.UserAdapter;
import com.melnetor.swm.viewadapter.ViewAdapter;
import com.melnetor.swm.viewadapter.ViewAdapterHelper;
import com.melnetor.swm.widget.EmojiListView;
import com.daltenex.widgets.flowlayout.FlowLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Serves as the click listener for the comment, praise, delete and emoji buttons; image
 * thumbnails, avatars, names and the link card get their own anonymous listeners.
 */
public class FriendCircleMessageActivity extends BaseActivity implements
        OnClickListener {

    private Context context;
    /**
     * Id of the shown message, taken from the MSGID extra with 0 as the default; both the DAO
     * lookup and every GetCircleOneMsgTask use it.
     */
    private long msgID;
    /**
     * Cached copy loaded in onCreate; the delete dialog falls back to it while no server copy has
     * arrived.
     */
    CircleMessage cm;
    LinearLayout commentText;
    /**
     * Author id from the USERID extra; it is only compared with the stored user id to decide
     * whether the delete button appears.
     */
    private int userid;
    View commentBtn;
    View praiseBtn;
    ImageView avatar;
    TextView time;
    /**
     * Rows of the image grid, three thumbnails each; row 0 is the layout's images1, while rows 1
     * and 2 are created on demand and kept here so redraws reuse them.
     */
    private LinearLayout[] imgLayouts = new LinearLayout[3];
    /**
     * Latest server copy, or the message handed to the comment and praise actions; comment() and
     * the comment-deletion branch of update both read it.
     */
    private CircleMessage circleMessage;
    private View commentInput;
    private EditText commentEdit;

    /**
     * Latest fetch task; update matches results to it by task id, so each new fetch replaces the
     * older one as the task whose result is drawn.
     */
    private GetCircleOneMsgTask gcomt;
    /**
     * Id of the praise being withdrawn, kept so update can remove that entry from
     * circleMessage.commentList once the server reports success.
     */
    private long DEL_COMMENT_ID;
    private EmojiListView emojiListView;
    private ImageButton emojiBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_circle_message);
        commentBtn = findViewById(R.id.fcmcomment);
        praiseBtn = findViewById(R.id.fcmpraise);
        avatar = (ImageView) findViewById(R.id.avatar);
        time = (TextView) findViewById(R.id.time);
        context = this;
        setHeaderTitle("详情");

        commentInput = findViewById(R.id.commentInput);
        commentEdit = (EditText) findViewById(R.id.commentEdit);
        emojiListView = (EmojiListView) findViewById(R.id.emojiList);
        emojiListView.bindEdit(commentEdit);
        emojiBtn = (ImageButton) findViewById(R.id.emojiBtn);
        emojiBtn.setOnClickListener(this);

        Intent intent = getIntent();
        msgID = intent.getLongExtra("MSGID", 0);
        userid = intent.getIntExtra("USERID", 0);

        // Draws the cached copy first so the screen has content while loading; the server fetch
        // below runs whether or not a cached copy exists.
        cm = DAOFactory.getInstance().getFriendCircleDao().getMessage(msgID, true);
        if (cm != null) {
            setLayout(cm);
        }
        gcomt = new GetCircleOneMsgTask(msgID);
        sendHttpTask(gcomt);
    }

    @Override
    public void update(HttpTask task) {
        // The progress dialog is cancelled for every finished task, because comment() and
        // FCMAdelete show one before sending.
        super.update(task);
        cancelPd();
        if (gcomt != null && task.getTaskId() == gcomt.getTaskId()) {
            // code 101: the message no longer exists on the server
            if (gcomt.getCode() == 101) {
                // Removes the cached copy as well, so the deleted message is not drawn from the
                // cache when this screen is opened again.
                DAOFactory.getInstance().getFriendCircleDao().deleteMessage(msgID);
                finish();
                toastL("消息已删除");
            } else {
                // Keeps the server copy so that later actions and the comment-deletion branch work
                // on it.
                circleMessage = gcomt.cm;
                setLayout(circleMessage);
            }
        } else if (task instanceof CommentCircleMsgTask) {
            // Comments and praises are both sent as CommentCircleMsgTask; on success the whole
            // message is fetched again instead of being patched locally.
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
              gcomt = new GetCircleOneMsgTask(msgID);
              sendHttpTask(gcomt);
            }
        }  else if (task instanceof DelCircleCommentTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                // Only the first entry whose commid equals DEL_COMMENT_ID is removed; when none
                // matches, the list stays unchanged and the redraw still runs.
                if (circleMessage.commentList.size() > 0) {
                    int size = circleMessage.commentList.size();
                    for (int i = 0; i < size; i++) {
                        long delId = circleMessage.commentList.get(i).commid;
                        if (DEL_COMMENT_ID == delId) {
                            circleMessage.commentList.remove(i);
                            break;
                        }
                    }
                }
                setLayout(circleMessage);
            }
        } else if (task instanceof DelCircleMsgTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                // The message is gone on the server, so the detail screen closes.
                finish();
            }
        }
    }

    private void layoutCommon(CircleMessage cm) {
        // The delete button appears only when the intent's author id equals the stored user id;
        // nothing here hides it again.
        if (userid == PreferenceHelper.getInt("com.veltefen.xuser.userid")) {
            TextView deleteBtn = (TextView) findViewById(R.id.delete);
            deleteBtn.setVisibility(View.VISIBLE);
            deleteBtn.setOnClickListener(this);
        }
        // The message travels in the buttons' tags so onClick can pass it to FCMAshowCommentInput
        // or FCMApraise; layoutPraises clears the praise tag once the viewer has praised.
        commentBtn.setTag(cm);
        praiseBtn.setTag(cm);
        commentBtn.setOnClickListener(this);
        praiseBtn.setOnClickListener(this);
        avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, PersonalFriendCircleActivity.class);
                intent.putExtra("USERID", cm.userid);
                context.startActivity(intent);

            }
        });

        // A message without an avatar URL falls back to the avatar looked up by the author's user
        // id.
        if (!TextUtils.isEmpty(cm.avatar)) {
            DisplayImage(avatar, cm.avatar);
        } else {
            ViewAdapterHelper.DisplayAvatar(this, avatar, cm.userid);
        }

        // cm.time is in seconds, so it is scaled to milliseconds and the difference reduced to
        // whole minutes; an age of 0 minutes or less leaves the text unchanged. Example: 150
        // minutes gives 150 / 60 = 2 and the hours-ago label.
        if (cm.time != 0) {
            long timeDf = System.currentTimeMillis() - cm.time * 1000L;
            timeDf = timeDf / 1000 / 60;
            if (timeDf > 0) {
                if (timeDf > 0 && timeDf < 60) {
                    time.setText(timeDf + "分钟前");
                } else if (timeDf >= 60 && timeDf < 60 * 24) {
                    time.setText(timeDf / (60) + "小时前");
                } else if (timeDf >= 60 * 24) {
                    // Past one day, the cutoff is minutes since today's midnight plus a full day,
                    // which is the start of yesterday. At 09:30 the cutoff is 570 + 1440 = 2010,
                    // so a 1500-minute-old message shows the yesterday label and a 2100-minute-old
                    // one shows its date as yy/MM/dd.
                    Calendar calendar = Calendar.getInstance();
                    long timeNow = calendar.get(Calendar.HOUR_OF_DAY) * 60
                            + calendar.get(Calendar.MINUTE) + 60 * 24;
                    if (timeDf <= timeNow) {
                        time.setText("昨天");
                    } else {
                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "yy/MM/dd");
                        String date = dateFormat
                                .format(new Date(cm.time * 1000L));
                        time.setText(date);
                    }
                }
            }
        }

        TextView nameText = (TextView) findViewById(R.id.name);
        // The name comes from the local user table; when the author is missing there, the name
        // view keeps whatever text it had.
        User user = DAOFactory.getInstance().getUserDAO().getUser(cm.userid);
        if (user != null) {
            String name = user.getDisplayName();
            nameText.setText(name);
        }

        TextView text = (TextView) findViewById(R.id.text);
        if (cm.text != null) {
            text.setVisibility(View.VISIBLE);
            text.setText(cm.text);
            // Removes any ellipsis and line cap so the full text is shown on the detail screen.
            text.setEllipsize(null);
            text.setMaxLines(Integer.MAX_VALUE);
            text.setTag(R.id.view_tag_msgid, cm.msgId);
            text.setTag(R.id.view_tag_userid, cm.userid);
            new CircleObjectMenu((BaseActivity) context, text);
            new CircleObjectMenu(this, text);
        } else {
            // A null text hides the view; an empty string still shows it.
            text.setVisibility(View.GONE);
        }
    }

    private void layoutImages(CircleMessage cm) {

        // An empty image list returns before touching the grid, so nothing is drawn or hidden.
        int size = cm.images.size();
        if (size == 0) {
            return;
        }
        // At most nine thumbnails are shown, three rows of three.
        if (size > 9) {
            size = 9;
        }

        ImageView imageView = (ImageView) findViewById(R.id.image1);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        LinearLayout layout = (LinearLayout) findViewById(R.id.images);
        imgLayouts[0] = (LinearLayout) findViewById(R.id.images1);

        ViewGroup.LayoutParams lpLL = imgLayouts[0].getLayoutParams();

        // Rows 1 and 2 are created only when the count needs them and only if an earlier call has
        // not made them, so redraws reuse them instead of adding new rows.
        if (size > 3) {
            if (imgLayouts[1] == null) {
                imgLayouts[1] = new LinearLayout(this);
                imgLayouts[1].setLayoutParams(lpLL);
                layout.addView(imgLayouts[1]);
            }
        }
        if (size > 6) {
            if (imgLayouts[2] == null) {
                imgLayouts[2] = new LinearLayout(this);
                imgLayouts[2].setLayoutParams(lpLL);
                layout.addView(imgLayouts[2]);
            }
        }

        // A single image gets a fixed 160 by 200 pixel size with FIT_START; with more images,
        // image1 keeps its layout params and the extra thumbnails copy them.
        if (size == 1) {
            lp.width = 160;
            lp.height = 200;
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
        }

        // Image 0 is the layout's own image1; every other image sits at row i / 3 and column i %
        // 3, so i = 4 lands in row 1, column 1. A missing child is created with image1's scale
        // type and params, and an existing one is reused.
        for (int i = 0; i < size; i++) {
            ImageView img = null;
            if (i == 0) {
                img = imageView;
            } else {
                int index = i / 3;
                img = (ImageView) imgLayouts[index].getChildAt(i % 3);
                if (img == null) {
                    img = new ImageView(this);
                    img.setScaleType(imageView.getScaleType());
                    img.setLayoutParams(lp);
                    imgLayouts[index].addView(img);
                }
            }
            CircleMessage.ImgInfo imgInfo = cm.images.get(i);
            // A null entry is skipped, leaving its slot with whatever it showed before.
            if (imgInfo != null) {
                DisplayImage(img, imgInfo.thumb);
                setImageViewClick(img, imgInfo.url, cm.images, i);
                new CircleObjectMenu((BaseActivity) context, img);
                img.setTag(R.id.view_tag_image, imgInfo.url);
                img.setTag(R.id.view_tag_thumb, imgInfo.thumb);
                img.setTag(R.id.view_tag_msgid, cm.msgId);
                img.setTag(R.id.view_tag_userid, cm.userid);
            }
        }
    }

    /**
     * Builds the URL list from every image, not only the nine shown, and opens ImagePagerActivity
     * at this thumbnail's position; tapping the third thumbnail passes offset 2.
     */
    private void setImageViewClick(ImageView imageView, String img,
                                   ArrayList<CircleMessage.ImgInfo> images, final int offset) {
        imageView.setTag(R.id.view_tag_url, img);
        final ArrayList<String> images2 = new ArrayList<String>();
        Iterator<CircleMessage.ImgInfo> iterator = images.iterator();
        while (iterator.hasNext()) {
            images2.add(iterator.next().url);
        }
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImagePagerActivity.class);
                intent.putExtra("image_urls", images2);
                intent.putExtra("image_index", offset);
                startActivity(intent);
            }
        });
    }

    /**
     * Turns the first image row into a link card with the icon on the left, the title taking the
     * remaining width through weight 1, and a share label on the right.
     */
    private void layoutLink(CircleMessage cm) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.images1);
        layout.setBackgroundColor(0xfff1f1f1);
        layout.setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) layout.findViewById(R.id.image1);
        // Without an icon URL the card shows the built-in link drawable.
        if (!TextUtils.isEmpty(cm.icon)) {
            DisplayImage(imageView, cm.icon);
        } else {
            imageView.setImageResource(R.drawable.ic_link);
        }
        LinearLayout.LayoutParams lpIV = (LinearLayout.LayoutParams) imageView
                .getLayoutParams();
        // Margins are in pixels and give the icon space inside the grey card.
        lpIV.setMargins(20, 20, 20, 20);
        imageView.setLayoutParams(lpIV);
        // Removes every child after the icon, so each redraw adds a single title and share label
        // instead of stacking more.
        int count = layout.getChildCount();
        if (count > 1) {
            for (int i = count - 1; i > 0; i--) {
                layout.removeViewAt(i);
            }
        }
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        textView.setText(cm.title);
        textView.setTextColor(0xff666666);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(textView);

        TextView shareTextView = new TextView(context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp2.setMargins(0, 10, 10, 0);
        shareTextView.setText("分享链接");
        shareTextView.setTextColor(0xffc1c1c1);
        shareTextView.setLayoutParams(lp2);
        shareTextView.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.TOP);
        layout.addView(shareTextView);

        // The card only gets a click listener when href is non-empty; the click opens that address
        // in WebViewActivity.
        if (!TextUtils.isEmpty(cm.href)) {
            final String href = cm.href;
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("com.nu.extra.url", href);
                    context.startActivity(intent);
                }
            });
        }
    }

    private void layoutPraisesAndComments(CircleMessage cm) {
        // Praises and comments share commentList, so an empty list hides the whole block.
        int size = cm.commentList.size();
        LinearLayout commentsLinearLayout =
                (LinearLayout)findViewById(R.id.activity_friend_circle_message_all_comment_layout);
        if (size == 0) {
            commentsLinearLayout.setVisibility(View.GONE);
        } else {
            commentsLinearLayout.setVisibility(View.VISIBLE);
            int praiseSize = layoutPraises(cm);
            int replySize = layoutComments(cm);
            View divisionLine = findViewById(R.id.item_friend_circle_division_line);
            // The divider between the praise part and the comment part shows only when both counts
            // are above 0.
            if (praiseSize > 0 && replySize > 0) {
                divisionLine.setVisibility(View.VISIBLE);
            } else {
                divisionLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Counts type 2 entries as praises and adds one 70-pixel round avatar per distinct praising
     * user to the flow layout; the returned count includes repeated praises by the same user.
     */
    private int layoutPraises(CircleMessage cm) {
        LinearLayout praiseLayout = (LinearLayout) findViewById(R.id.praise_name_img_list_layout);
        FlowLayout nameAndImgList = (FlowLayout) findViewById(R.id.praise_name_img_list);
        int praiseSize = 0;
        int userId = PreferenceHelper.getInt("com.veltefen.xuser.userid");
        int commentSize = cm.commentList.size();
        for (int i = 0; i < commentSize; i++) {
            CircleComment comm = cm.commentList.get(i);
            if (comm.type == 2) {
                praiseSize ++;
                // When the stored user is among the praisers, the button switches to its praised
                // look and loses both tag and listener, so it can no longer send a praise.
                if (comm.comm_userid == userId) {
                    TextView praiseTxt = (TextView) praiseBtn
                            .findViewById(R.id.praise_txt);
                    ImageView praiseImg = (ImageView) praiseBtn
                            .findViewById(R.id.praise_img);
                    praiseTxt.setText("已赞");
                    praiseImg.setImageResource(R.drawable.ic_praise2);
                    praiseBtn.setTag(null);
                    praiseBtn.setOnClickListener(null);
                }

                // The flow layout is not cleared between redraws, so each avatar's user id tag is
                // checked to avoid adding the same user twice.
                int count = nameAndImgList.getChildCount();
                boolean check = false;
                for (int index = 0; index < count; index++) {
                    int commUserId = (Integer) nameAndImgList.getChildAt(index).getTag(R.id.view_tag_userid);
                    if (comm.comm_userid == commUserId) {
                        check = true;
                        break;
                    }
                }
                if (!check) {
                    ImageView imageView = new ImageView(context);
                    FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(70, 70);
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    lp.width = 70;
                    lp.height = 70;
                    lp.leftMargin = 4;
                    lp.rightMargin = 4;
                    lp.topMargin = 10;
                    lp.bottomMargin = 10;
                    imageView.setLayoutParams(lp);
                    nameAndImgList.addView(imageView);
                    ViewAdapterHelper.DisplayRoundedAvatar(this, imageView,comm.comm_userid, 70);
                    setOnClick(imageView, comm.comm_userid);
                    imageView.setTag(R.id.view_tag_userid, comm.comm_userid);
                }
            }
        }
        // The praise section is hidden when no type 2 entry exists.
        if (praiseSize == 0) {
            praiseLayout.setVisibility(View.GONE);
        } else {
            praiseLayout.setVisibility(View.VISIBLE);
        }
        return praiseSize;
    }

    /**
     * Opens the given user's PersonalFriendCircleActivity; praise avatars and comment head images
     * and names all use this.
     */
    private void setOnClick(View view, final int userId) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, PersonalFriendCircleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("USERID", userId);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Rebuilds the comment rows from scratch out of type 1 entries and returns their count.
     */
    private int layoutComments(CircleMessage cm) {
        commentText = (LinearLayout) findViewById(R.id.circle_item_reply_layout);
        // Clearing first means a redraw replaces the rows instead of appending duplicates.
        commentText.removeAllViews();

        int size = cm.commentList.size();
        View divLineView = null;
        int commSize = 0;
        for (int i = 0; i < size; i++) {
            final CircleComment comment = cm.commentList.get(i);
            if (comment.type == 1) {
                commSize++;
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_friend_circle_personal_comment, null);
                // UserAdapter passes the commenter's User to onData; the head image and name are
                // filled and made clickable only when that data is non-null.
                new UserAdapter(this, itemView, comment.comm_userid, new ViewAdapter.Listener() {

                    @Override
                    public void onData(BaseActivity context, View view, Object data) {
                        if (data != null) {
                            User user = (User) data;
                            ImageView commentHeadImg = (ImageView) view.findViewById(R.id.headImg);
                            DisplayRoundImage(commentHeadImg, user.avatar, 72);
                            setOnClick(commentHeadImg, user.userId);

                            TextView commentName = (TextView) view.findViewById(R.id.commentName);
                            commentName.setText(user.getDisplayName());
                            setOnClick(commentName, user.userId);
                        }
                    }
                }).commit();

                View icCommentView = itemView.findViewById(R.id.ic_comment);
                // Only the first comment shows the comment icon; later rows use INVISIBLE rather
                // than GONE, so the icon's space stays and the rows line up.
                if (commSize > 1) {
                    icCommentView.setVisibility(View.INVISIBLE);
                }

                TextView timeView = (TextView) itemView.findViewById(R.id.commentTime);
                if (comment.time != 0) {
                    // Same age rules as the header, but computed in seconds: current millis / 1000
                    // minus comment.time, then divided into minutes.
                    long timeDf = System.currentTimeMillis() / 1000 - comment.time;
                    timeDf = timeDf / 60;
                    if (timeDf > 0) {
                        if (timeDf > 0 && timeDf < 60) {
                            timeView.setText(timeDf + "分钟前");
                        } else if (timeDf >= 60 && timeDf < 60 * 24) {
                            timeView.setText(timeDf / (60) + "小时前");
                        } else if (timeDf >= 60 * 24) {
                            Calendar calendar = Calendar.getInstance();
                            long timeNow = calendar.get(Calendar.HOUR_OF_DAY) * 60
                                    + calendar.get(Calendar.MINUTE) + 60 * 24;
                            if (timeDf <= timeNow) {
                                timeView.setText("昨天");
                            } else {
                                SimpleDateFormat dateFormat = new SimpleDateFormat(
                                        "yy/MM/dd", Locale.getDefault());
                                String date = dateFormat
                                        .format(new Date(comment.time * 1000L));
                                timeView.setText(date);
                            }
                        }
                    }
                }

                TextView text = (TextView) itemView.findViewById(R.id.commentContent);
                User reply_user = DAOFactory.getInstance().getUserDAO().getUser(comment.reply_userid);
                // A reply target missing from the local user table shows as placeholder text
                // instead of a name.
                String name = null;
                if (reply_user != null) {
                    name = reply_user.getDisplayName();
                } else {
                    name = "??";
                }
                // A non-zero reply_userid prefixes the text with the reply word, the clickable
                // target name and a colon; name cannot be null at this point.
                if (name != null && comment.reply_userid != 0) {
                    SpannableString spannableString = new SpannableString(name);
                    ClickableSpan clickSpan = new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(context.getResources().getColor(R.color.bg_header));
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent();
                            intent.setClass(context, PersonalFriendCircleActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("USERID", comment.reply_userid);
                            context.startActivity(intent);
                        }
                    };
                    // The span covers the whole name, and tapping it opens that user's
                    // PersonalFriendCircleActivity.
                    spannableString.setSpan(clickSpan, 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    text.append("回复");
                    text.append(spannableString);
                    text.append(": ");
                }

                text.append(comment.text);
                // LinkMovementMethod makes the ClickableSpan in the text respond to taps.
                text.setMovementMethod(LinkMovementMethod.getInstance());
                commentText.addView(itemView);

                // A 2-pixel divider follows each comment; the last one is hidden after the loop so
                // no line trails the list.
                divLineView = new View(context);
                divLineView.setBackgroundColor(0xffeaeaea);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 2);
                divLineView.setLayoutParams(lp);
                commentText.addView(divLineView);

                text.setTag(R.id.view_tag_msgid, cm.msgId);
                text.setTag(R.id.view_tag_userid, cm.userid);
                new CircleObjectMenu(this, text);
            }
        }
        if (divLineView != null) {
            divLineView.setVisibility(View.GONE);
        }
        // The reply layout is hidden when there are only praises.
        if (commSize == 0) {
            commentText.setVisibility(View.GONE);
        } else {
            commentText.setVisibility(View.VISIBLE);
        }
        return commSize;
    }

    /**
     * A null message returns without drawing, which covers both a missing cached copy and a
     * missing server copy.
     */
    public void setLayout(CircleMessage cm) {
        if (cm == null) {
            return;
        }
        layoutCommon(cm);
        // msgType 2 or 12 draws the image grid, 5 or 13 draws the link card, and any other value
        // hides the images block.
        if (cm.msgType == 2 || cm.msgType == 12) {
            layoutImages(cm);
        } else if (cm.msgType == 5 || cm.msgType == 13) {
            layoutLink(cm);
        } else {
            findViewById(R.id.images).setVisibility(View.GONE);
        }

        // isOpen equal to 1 reveals the opentype_mine section; no other value hides it again.
        if (cm.isOpen == 1) {
            LinearLayout opentypeMine = (LinearLayout) findViewById(R.id.opentype_mine);
            opentypeMine.setVisibility(View.VISIBLE);
        }
        layoutPraisesAndComments(cm);
    }

    /**
     * Posts the edited text as a type 1 entry, the type layoutComments shows; the input is hidden
     * and cleared at once, and update fetches the message again on success.
     */
    public void comment(View view) {
        showPd("正在发表评论");
        String text = commentEdit.getText().toString();
        CommentCircleMsgTask task = new CommentCircleMsgTask(
                circleMessage.msgId, 0, 1, text);
        sendHttpTask(task);
        FCMAhideCommentInput();
    }

    /**
     * Stores the message for comment() and opens the input with commentName plus a colon as the
     * hint.
     */
    public void FCMAshowCommentInput(CircleMessage cm, int id,String commentName) {
        circleMessage = cm;
        commentInput.setVisibility(View.VISIBLE);
        commentEdit.requestFocus();
        commentEdit.setHint(commentName+ ":");
        CommonUtils.popSoftInput(this);
    }

    /**
     * Closes the input, clears the text and hides both the keyboard and the emoji list, so the
     * next open starts empty.
     */
    public void FCMAhideCommentInput() {
        commentInput.setVisibility(View.GONE);
        commentEdit.setText("");
        CommonUtils.hideSoftInput(this);
        emojiListView.setVisibility(View.GONE);
    }

    /**
     * Sends an empty type 2 entry, the type layoutPraises counts; update fetches the message again
     * on success.
     */
    public void FCMApraise(CircleMessage cm) {
        circleMessage = cm;
        CommentCircleMsgTask task = new CommentCircleMsgTask(
                circleMessage.msgId, 0, 2, "");
        sendHttpTask(task);
    }

    public void FCMAunPraise(CircleComment comment) {
        // Kept so update knows which entry to remove once the deletion succeeds.
        DEL_COMMENT_ID = comment.commid;
        DelCircleCommentTask task = new DelCircleCommentTask(comment.commid);
        sendHttpTask(task);
    }

    /**
     * A null message returns before the progress dialog is shown; on success update closes the
     * activity.
     */
    public void FCMAdelete(CircleMessage cm) {
        if (cm == null) {
            return;
        }
        showPd("正在删除");
        DelCircleMsgTask task = new DelCircleMsgTask(cm.msgId);
        sendHttpTask(task);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fcmcomment) {
            // The message is read from the tag set in layoutCommon.
            CircleMessage cm = (CircleMessage) v.getTag();
            FCMAshowCommentInput(cm, 0,"评论");
        } else if (v.getId() == R.id.fcmpraise) {
            // The tag is checked because layoutPraises sets it to null once the viewer has
            // praised.
            Object object = v.getTag();
            if (object != null && object instanceof CircleMessage) {
                CircleMessage cm = (CircleMessage) object;
                FCMApraise(cm);
            }
        } else if (v.getId() == R.id.delete) {


          // Deletion runs only after confirmation, and the dialog cannot be dismissed by tapping
          // outside it.
          confirmDialog = new ConfirmDialog(this,new ConfirmDialog.DialogListener() {
              @Override
              public void ok() {
                  confirmDialog.dismiss();
                  // Deletes the server copy once it has arrived, else the cached copy read in
                  // onCreate; FCMAdelete returns without a request when both are null.
                  FCMAdelete(circleMessage != null ? circleMessage : cm);
              }

              @Override
              public void cancle() {
                  confirmDialog.dismiss();
              }
          });

          confirmDialog.setMessage("确定删除吗？");
          confirmDialog.setConfirm("确定");
          confirmDialog.setCancle("取消");
          confirmDialog.setCanceledOnTouchOutside(false);
          confirmDialog.show();

        } else if (v == emojiBtn) {
            // The emoji button switches between the emoji list and the soft keyboard, so only one
            // of them is open at a time.
            if (emojiListView.getVisibility() == View.VISIBLE) {
                CommonUtils.showSoftInput(this, commentEdit);
                emojiListView.setVisibility(View.GONE);
            } else {
                CommonUtils.hideSoftInput(this);
                emojiListView.setVisibility(View.VISIBLE);
            }
        }
    }



}
