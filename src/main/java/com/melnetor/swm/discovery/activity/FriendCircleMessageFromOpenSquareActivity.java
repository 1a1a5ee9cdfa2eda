/*
 * Shows one circle message opened from the open square, which is fetched by the id in the
 * launching intent, and lets the user praise it, comment on it, follow its author or delete it.
 * onCreate starts a single-message fetch. update handles finished HTTP tasks and, for a fetched
 * message, calls setLayout. setLayout runs layoutCommon, then the image or link layout, then the
 * praise and comment lists. After a successful comment or praise, the message is fetched again so
 * the page is redrawn from server data; a deleted comment is instead removed from the cached
 * message. The fields circleMessage, isMyFriend and DEL_COMMENT_ID carry state between the click
 * handlers and update.
 */
package com.melnetor.swm.discovery.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.melnetor.swm.database.dao.impl.FriendcircleFollowUserDAOImpl;
import com.melnetor.swm.database.dao.impl.UserDAOImpl;
import com.melnetor.swm.http.CommentCircleMsgTask;
import com.melnetor.swm.http.CommentOpenSquareMsgTask;
import com.melnetor.swm.http.DelCircleCommentTask;
import com.melnetor.swm.http.DelCircleMsgTask;
import com.melnetor.swm.http.FriendCircleFollowTask;
import com.melnetor.swm.http.GetCircleOneMsgTask;
import com.melnetor.swm.http.GetFriendCircleFollowUserTask;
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

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class FriendCircleMessageFromOpenSquareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this activity; listeners and views created later use it to start activities, inflate
     * rows and build views.
     */
    private Context context;

    /**
     * The message on screen. It is replaced by each successful fetch and also by
     * FCMAshowCommentInput and FCMApraise. comment() and the comment-deletion branch of update
     * read it.
     */
    private CircleMessage circleMessage;
    private LinearLayout commentText;
    /**
     * Id of the comment whose deletion request was last sent; update removes the entry with this
     * commid once the DelCircleCommentTask succeeds.
     */
    private long DEL_COMMENT_ID;

    /**
     * Up to three rows of three image cells. Row 0 comes from the layout; rows 1 and 2 are created
     * on demand in layoutImages and kept, so later redraws reuse them.
     */
    private LinearLayout[] imgLayouts = new LinearLayout[3];
    private long msgID;

    /**
     * The latest single-message fetch; update lays out a fetched message only when the finished
     * task's id equals this task's id.
     */
    private GetCircleOneMsgTask gcomt;

    TextView commentBtn;
    View praiseBtn;
    ImageView avatar;
    ImageView praiseImg;
    private View commentInput;
    private EditText commentEdit;
    private ImageButton emojiBtn;
    private EmojiListView emojiListView;

    /**
     * Set by layoutCommon from the local user table. It selects between the friend and open-square
     * variants of the comment and praise tasks and between two icon sets.
     */
    private boolean isMyFriend = false;
    /**
     * Set by layoutCommon according to whether the author appears in the local followed-user
     * table.
     */
    private boolean isMyLike = false;
    private FriendcircleFollowUserDAOImpl followUserDAO = DAOFactory.getInstance().getFriendCircleFollowUserDao();
    private UserDAOImpl userDAO = DAOFactory.getInstance().getUserDAO();
    /**
     * Author id passed in the intent. It is compared with the signed-in user's id to decide
     * whether the delete button shows, and it is sent when following.
     */
    private int userid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_circle_message_from_open_square);
        commentBtn = (TextView) findViewById(R.id.fcmcomment);
        praiseBtn = findViewById(R.id.fcmpraise);
        avatar = (ImageView) findViewById(R.id.avatar);
        praiseImg = (ImageView) findViewById(R.id.praise_img);

        context = this;
        commentInput = findViewById(R.id.commentInput);
        commentEdit = (EditText) findViewById(R.id.commentEdit);
        emojiListView = (EmojiListView) findViewById(R.id.emojiList);
        // Ties the emoji list to the comment box, so the emoji panel works on the same text the
        // comment is read from.
        emojiListView.bindEdit(commentEdit);
        emojiBtn = (ImageButton)findViewById(R.id.emojiBtn);
        emojiBtn.setOnClickListener(this);

        Intent it = getIntent();
        // Both extras default to 0 when they are missing, and the id is passed to the fetch task
        // unchanged.
        msgID = it.getLongExtra("MSGID", 0);
        userid = it.getIntExtra("USERID",0);
        gcomt = new GetCircleOneMsgTask(msgID);
        // Nothing is drawn until this fetch returns and update calls setLayout with the result.
        sendHttpTask(gcomt);
    }

    @Override
    public void update(HttpTask httpTask) {
        super.update(httpTask);
        // The progress dialog is dismissed whichever task finished, including the comment and
        // delete tasks that opened it.
        cancelPd();
        if (gcomt != null && httpTask.getTaskId() == gcomt.getTaskId()) {
            // Result code 101 from the fetch makes the activity remove its local copy of the
            // message and close, so the rest of the handler is skipped.
            if (gcomt.getCode() == 101) {
                DAOFactory.getInstance().getFriendCircleDao().deleteMessage(msgID);
                finish();
                toastL("消息已删除");
                return;
            }
            this.circleMessage = gcomt.cm;
            setLayout(circleMessage);
        } else if (httpTask instanceof CommentOpenSquareMsgTask) {
            // After a successful comment, the whole message is fetched again rather than the new
            // entry being appended, so the redraw reflects the server's copy.
            if (httpTask.getResultCode() == HttpTask.ResultCode.OK) {
                gcomt = new GetCircleOneMsgTask(msgID);
                sendHttpTask(gcomt);
            }
        } else if (httpTask instanceof CommentCircleMsgTask) {
            // Same refetch for the friend variant of the comment and praise task.
            if (httpTask.getResultCode() == HttpTask.ResultCode.OK) {
                gcomt = new GetCircleOneMsgTask(msgID);
                sendHttpTask(gcomt);
            }
        } else if (httpTask instanceof DelCircleCommentTask) {
            if (httpTask.getResultCode() == HttpTask.ResultCode.OK) {
                // Only the first comment whose commid equals DEL_COMMENT_ID is removed. The page
                // is then redrawn from the cached message without another fetch.
                if (circleMessage.commentList.size() > 0) {
                    for (int i = 0; i < circleMessage.commentList.size(); i++) {
                        if (DEL_COMMENT_ID == circleMessage.commentList.get(i).commid) {
                            circleMessage.commentList.remove(i);
                            break;
                        }
                    }
                }
                setLayout(circleMessage);
            }
        } else if (httpTask instanceof FriendCircleFollowTask) {
            if (httpTask.getResultCode() == HttpTask.ResultCode.OK) {
                // Requests the followed-user list with argument 0; the branch below does nothing
                // with its reply.
                sendHttpTask(new GetFriendCircleFollowUserTask(0));
                MyFollowDialog myFollowDialog = new MyFollowDialog(FriendCircleMessageFromOpenSquareActivity.this,
                        new MyFollowDialog.OnCustomDialogListener() {
                            @Override
                            public void back(String name) {

                            }
                        });
                myFollowDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                myFollowDialog.show();
                // The author is now followed, so the follow button in the header is hidden.
                hideRightTxtBtn();
            } else if (httpTask.getResultCode() == HttpTask.ResultCode.ERROR) {
                toastL("关注失败！");
            }
        } else if (httpTask instanceof GetFriendCircleFollowUserTask) {

        } else if (httpTask instanceof DelCircleMsgTask) {
            if (httpTask.getResultCode() == HttpTask.ResultCode.OK) {
                // Closes after the message is deleted; the progress dialog from FCMAdelete was
                // already dismissed at the top of update.
                finish();
            }
        }
    }

    private void layoutCommon(final CircleMessage cm) {
        // The delete button appears only when the author id from the intent equals the signed-in
        // user's id stored in preferences. The message is kept as the button's tag for the confirm
        // dialog in onClick.
        if (userid == PreferenceHelper.getInt("com.veltefen.xuser.userid")) {
            TextView del = (TextView)findViewById(R.id.delete);
            del.setVisibility(View.VISIBLE);
            del.setOnClickListener(this);
            del.setTag(cm);
        }
        // onClick reads the message back from these tags. layoutCommon re-sets them on every
        // redraw, which also restores the praise listener that layoutPraises may have removed.
        commentBtn.setTag(cm);
        praiseBtn.setTag(cm);
        commentBtn.setOnClickListener(this);
        praiseBtn.setOnClickListener(this);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                Intent i = new Intent();
                i.setClass(context, PersonalFriendCircleActivity.class);
                i.putExtra("USERID", cm.userid);
                context.startActivity(i);
            }
        });
        // An avatar url on the message is preferred; otherwise the helper loads the avatar by the
        // author's user id.
        if (!TextUtils.isEmpty(cm.avatar)) {
            DisplayImage(avatar, cm.avatar);
        } else {
            ViewAdapterHelper.DisplayAvatar(this, avatar, cm.userid);
        }
        if (cm.time != 0) {
            TextView time = (TextView) findViewById(R.id.time);
            // Age in whole minutes, since the message time is in seconds. For example, a message
            // 150 seconds old gives 2 and shows "2分钟前". An age under one minute gives 0, and a
            // time in the future gives a negative value; in both cases the text is left as it was.
            long now = (System.currentTimeMillis() / 1000 - cm.time) / 60;
            if (now > 0) {
                // 小于60分钟
                if (now > 0 && now < 60) {
                    int min = (int) now;
                    time.setText(min + "分钟前");
                } else if (now >= 60 && now < 1440) {                    // 大于一小时，小于一天
                    // Ages from 60 to 1439 minutes are shown in whole hours, truncated, so 150
                    // minutes shows "2小时前".
                    int hours = (int) (now / 60);
                    time.setText(hours + "小时前");
                } else if (now >= 1440) {                 // 大于一天
                    // 当前小时分钟加一天看是否能大于now
                    Calendar calendar = Calendar.getInstance();
                    int hours = calendar.get(Calendar.HOUR_OF_DAY);
                    int minutes = calendar.get(Calendar.MINUTE);
                    // Minutes since today's midnight plus one day, which is the number of minutes
                    // back to the start of yesterday. At 10:30 this is 630 + 1440 = 2070. A
                    // message 1800 minutes old (yesterday at 04:30) shows "昨天", while one 2100
                    // minutes old (the day before, at 23:30) shows its date.
                    int sumM = hours * 60 + minutes + 1440;
                    if (now <= sumM) {
                        time.setText("昨天");
                    } else {               //显示时间
                        // The stored seconds are turned into milliseconds and shown as a two-digit
                        // year/month/day.
                        time.setText(new SimpleDateFormat("yy/MM/dd").format(new Date(cm.time * 1000)));
                    }
                }
            }
        }
        // The praise and comment buttons open the same activity: type 2 for praises and type 1 for
        // comments, with the message id passed as a string.
        findViewById(R.id.allPraise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, FriendCircleOpenCommentActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("msgid", "" + cm.msgId);
                context.startActivity(intent);
            }
        });
        findViewById(R.id.allComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, FriendCircleOpenCommentActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("msgid", "" + cm.msgId);
                context.startActivity(intent);
            }
        });
        ((TextView) findViewById(R.id.name)).setText(circleMessage.name);
        // Reads the circleMessage field rather than cm; update assigns the fetched message to that
        // field before calling setLayout.
        setHeaderTitle(circleMessage.name);

        // Friend status picks the icon set here. layoutPraises, comment and FCMApraise read
        // isMyFriend later, so setLayout must run layoutCommon before them.
        if (userDAO.checkIsFriend(cm.userid)) {
            isMyFriend = true;
            praiseImg.setImageResource(R.drawable.ic_praise1);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_comment1);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            commentBtn.setCompoundDrawables(drawable, null, null, null);

        } else {
            isMyFriend = false;
            praiseImg.setImageResource(R.drawable.ic_praise3);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_comment3);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            commentBtn.setCompoundDrawables(drawable, null, null, null);
        }

        // The follow button appears only when the author is not in the local follow table; tapping
        // it reaches rightTxtBtnClick.
        if (followUserDAO.isExist(cm.userid)) {
            isMyLike = true;
            hideRightTxtBtn();
        } else {
            isMyLike = false;
            setRightBtnTxt("添加关注");
        }

        // 长按菜单
        TextView text = (TextView) findViewById(R.id.text);
        // The full text is shown with no line limit or ellipsis, and the long-press menu reads the
        // message and author ids from the view tags.
        if (cm.text != null) {
            text.setVisibility(View.VISIBLE);
            text.setText(cm.text);
            text.setEllipsize(null);
            text.setMaxLines(Integer.MAX_VALUE);
            text.setTag(R.id.view_tag_msgid, cm.msgId);
            text.setTag(R.id.view_tag_userid, cm.userid);
            new CircleObjectMenu((BaseActivity)context, text);
            new CircleObjectMenu(this, text);
        } else {
            text.setVisibility(View.GONE);
        }
    }

    private void layoutImages(CircleMessage cm) {
        ArrayList<CircleMessage.ImgInfo> moments = cm.images;
        // Messages without images leave the grid untouched.
        if (moments == null || moments.size() == 0) {
            return;
        }
        final ArrayList<CircleMessage.ImgInfo> moments1 = moments;
        int n = cm.images.size();
        if (n == 0) {
            return;
        }
        // At most nine cells, three rows of three, are filled. The pager list in setImageViewClick
        // still holds every image.
        if (n > 9) {
            n = 9;
        }
        ImageView imageView = (ImageView) findViewById(R.id.image1);
        ViewGroup.LayoutParams params1 = imageView.getLayoutParams();
        LinearLayout imagesLayout = (LinearLayout) findViewById(R.id.images);
        imgLayouts[0] = (LinearLayout) findViewById(R.id.images1);
        ViewGroup.LayoutParams params = imgLayouts[0].getLayoutParams();
        // Extra rows copy the first row's layout params and are added only once, because
        // imgLayouts keeps them across redraws.
        if (n > 3 && imgLayouts[1] == null) {
            imgLayouts[1] = new LinearLayout(this);
            imgLayouts[1].setLayoutParams(params);
            imagesLayout.addView(imgLayouts[1]);
        }
        if (n > 6 && imgLayouts[2] == null) {
            imgLayouts[2] = new LinearLayout(this);
            imgLayouts[2].setLayoutParams(params);
            imagesLayout.addView(imgLayouts[2]);
        }
        // A single image gets a fixed 160 x 200 size and is drawn aligned to its top-left.
        if (n == 1) {
            params1.width = 160;
            params1.height = 200;
            imageView.setLayoutParams(params1);
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
        }
        // Image i goes into row i / 3, column i % 3, so i = 4 lands in row 1, column 1. Image 0
        // always uses image1. Other cells reuse an existing child, or add a new view that copies
        // image1's scale type and size.
        for (int i = 0; i < n; i++) {
            ImageView view;
            if (i == 0) {
                view = imageView;
            } else {
                LinearLayout ll = imgLayouts[i / 3];
                view = (ImageView) ll.getChildAt(i % 3);
                if (view == null) {
                    view = new ImageView(this);
                    view.setScaleType(imageView.getScaleType());
                    view.setLayoutParams(params1);
                    ll.addView(view);
                }
            }
            CircleMessage.ImgInfo ii = cm.images.get(i);
            // A null entry leaves its cell unfilled, but later images keep their own positions.
            if (ii == null) {
                continue;
            }
            DisplayImage(view, ii.thumb);
            view.setTag(R.id.view_tag_url, ii.url);
            // The index i is the position in the full image list, matching the url list the pager
            // receives.
            setImageViewClick(view, ii.url, moments1, i);
            // The long-press menu uses the url, thumb and id tags set on this view.
            new CircleObjectMenu((BaseActivity) context, view);
            view.setTag(R.id.view_tag_image, ii.url);
            view.setTag(R.id.view_tag_thumb, ii.thumb);
            view.setTag(R.id.view_tag_msgid, cm.msgId);
            view.setTag(R.id.view_tag_userid, cm.userid);
        }
    }

    /**
     * Builds the url list once per view. A null entry in moments gives a null url, so later
     * indexes do not shift.
     */
    private void setImageViewClick(ImageView view, String url, final ArrayList<CircleMessage.ImgInfo> moments, final int offset) {
        view.setTag(R.id.view_tag_url, url);
        final List<String> imageUrls = new ArrayList<String>();
        for (Iterator i = moments.iterator(); i.hasNext(); ) {
            CircleMessage.ImgInfo info = (CircleMessage.ImgInfo) i.next();
            imageUrls.add(info == null ? null : info.url);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ImagePagerActivity.class);
                intent.putExtra("image_urls", (Serializable) imageUrls);
                intent.putExtra("image_index", offset);
                startActivity(intent);
            }
        });
    }

    private void layoutLink(final CircleMessage cm) {
        // A link reuses the first image row as a card instead of the image grid.
        LinearLayout links = (LinearLayout) findViewById(R.id.images1);
        links.setBackgroundColor(0xFFF1F1F1);
        links.setVisibility(View.VISIBLE);

        ImageView image = (ImageView) links.findViewById(R.id.image1);

        if (!TextUtils.isEmpty(cm.icon)) {
            DisplayImage(image, cm.icon);
        } else {
            image.setImageResource(R.drawable.ic_link);
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) image.getLayoutParams();
        // Gives the icon a 20-pixel margin on each side inside the card.
        lp.setMargins(20, 20, 20, 20);
        image.setLayoutParams(lp);

        // Removes every child after index 0, from the end back, so the icon stays and a redraw
        // does not stack a second title and label. Going from the end keeps the remaining indexes
        // valid.
        int n = links.getChildCount();
        if (n > 1) {
            for (int i = n - 1; i > 0; i--) {
                links.removeViewAt(i);
            }
        }

        TextView txt = new TextView(context);
        // Width 0 with weight 1 makes the title take whatever width is left after the icon and the
        // label.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        lp1.weight = 1.0f;
        txt.setText(cm.title);
        txt.setTextColor(0xFF666666);
        txt.setLayoutParams(lp1);
        txt.setGravity(Gravity.CENTER_VERTICAL);
        links.addView(txt);

        txt = new TextView(context);
        lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp1.setMargins(0, 10, 10, 0);
        txt.setText("分享链接");
        txt.setTextColor(0xFFC1C1C1);
        txt.setLayoutParams(lp1);
        txt.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        links.addView(txt);

        // The card becomes clickable only when the message has a non-empty href, which opens in
        // WebViewActivity.
        if (!TextUtils.isEmpty(cm.href)) {
            final String href = cm.href;
            links.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("com.nu.extra.url", href);
                    context.startActivity(intent);
                }
            });
        }
    }

    private void layoutPraisesAndComments(CircleMessage cm) {
        // commentList holds praises and comments together, so an empty list hides the whole block
        // and skips both layouts.
        int total = cm.commentList.size();
        LinearLayout all_comment_layout = (LinearLayout) findViewById(R.id.activity_friend_circle_message_all_comment_layout);

        if (total == 0) { //没有评论，隐藏LinearLayout
            all_comment_layout.setVisibility(View.GONE);
            return;
        } else {
            all_comment_layout.setVisibility(View.VISIBLE);
        }
        int praises = layoutPraises(cm);
        int comments = layoutComments(cm);

        View divisionLine = findViewById(R.id.item_friend_circle_division_line);

        // The divider between praises and comments shows only when both kinds are present.
        if (praises > 0 && comments > 0) {          //赞和评论都存在
            divisionLine.setVisibility(View.VISIBLE);
        } else {
            divisionLine.setVisibility(View.GONE);
        }
    }

    private int layoutPraises(CircleMessage cm) {
        LinearLayout praise_name_img_list_layout = (LinearLayout) findViewById(R.id.praise_name_img_list_layout);

        ImageView praiseImg1 = (ImageView) findViewById(R.id.praise_name_img_list_layout_leftimg);

        FlowLayout layout = (FlowLayout) findViewById(R.id.praise_name_img_list);
        // Signed-in user's id, used to spot the user's own praise.
        int myUserId = PreferenceHelper.getInt("com.veltefen.xuser.userid");

        int praise_count = 0;
        int len = cm.commentList.size();
        for (int i = 0; i < len; i++) {
            CircleComment comment = cm.commentList.get(i);
            if (comment.type == 2) { // 赞
                praise_count++;
                // When the user's own praise is found, the button shows "已赞" with the praised
                // icon, and its tag and listener are cleared so taps do nothing until the next
                // redraw re-sets them.
                if (comment.comm_userid == myUserId) {
                    TextView poText = (TextView) praiseBtn.findViewById(R.id.praise_txt);
                    ImageView poImg = (ImageView) praiseBtn.findViewById(R.id.praise_img);
                    poText.setText("已赞");
                    if (isMyFriend) {
                        poImg.setImageResource(R.drawable.ic_praise2);
                    } else {
                        poImg.setImageResource(R.drawable.ic_praise4);
                    }
                    praiseBtn.setTag(null);
                    praiseBtn.setOnClickListener(null);
                }
                // The flow layout is not cleared between redraws; avatars are deduplicated by the
                // user-id tag, so a redraw or a repeat praise adds no second avatar. praise_count
                // still counts every praise entry.
                boolean exists = false;
                for (int j = 0, jn = layout.getChildCount(); j < jn; j++) {
                    int tag = (int) layout.getChildAt(j).getTag(R.id.view_tag_userid);
                    if (comment.comm_userid == tag) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    ImageView iv = new ImageView(context);
                    // Each avatar is 70 x 70 pixels with small margins and is loaded rounded at
                    // the same size.
                    FlowLayout.LayoutParams lpp = new FlowLayout.LayoutParams(70, 70);
                    lpp.gravity = Gravity.CENTER_VERTICAL;
                    lpp.width = 70;
                    lpp.height = 70;
                    lpp.leftMargin = 4;
                    lpp.rightMargin = 4;
                    lpp.topMargin = 10;
                    lpp.bottomMargin = 10;
                    iv.setLayoutParams(lpp);
                    layout.addView(iv);

                    ViewAdapterHelper.DisplayRoundedAvatar(this, iv, comment.comm_userid, 70);
                    setOnClick(iv, comment.comm_userid);
                    iv.setTag(R.id.view_tag_userid, comment.comm_userid);
                }
            }
        }
        // The praise row, with its icon chosen by friend status, shows only when at least one
        // praise exists.
        if (praise_count == 0) {
            praise_name_img_list_layout.setVisibility(View.GONE);
        } else {
            praise_name_img_list_layout.setVisibility(View.VISIBLE);
            if (isMyFriend) {
                praiseImg1.setImageResource(R.drawable.ic_praise2);
            } else {
                praiseImg1.setImageResource(R.drawable.ic_praise4);
            }
        }
        return praise_count;
    }

    /**
     * Opens the personal circle page of the given user; the NEW_TASK flag lets the start work from
     * any context.
     */
    private void setOnClick(View view, final int userid) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, PersonalFriendCircleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("USERID", userid);
                context.startActivity(intent);
            }
        });
    }

    private int layoutComments(CircleMessage cm) {
        commentText = (LinearLayout) findViewById(R.id.circle_item_reply_layout);
        // The reply container is emptied first, so comment rows are rebuilt on every redraw,
        // unlike the praise avatars.
        commentText.removeAllViews();
        int comment_count = 0;
        int len = cm.commentList.size();
        View line = null;
        for (int i = 0; i < len; i++) {
            final CircleComment comment = cm.commentList.get(i);
            // Entries of type 1 are comments; praises of type 2 were handled by layoutPraises.
            if (comment.type == 1) { // 评论
                comment_count++;
                View v = LayoutInflater.from(context).inflate(R.layout.item_friend_circle_personal_comment, null);
                // UserAdapter fills the avatar and name once the commenter's user data arrives;
                // with null data, the row keeps its inflated defaults.
                new UserAdapter(this, v, comment.comm_userid, new ViewAdapter.Listener() {
                    @Override
                    public void onData(BaseActivity activity, View view, Object data) {
                        if (data != null) {
                            User user = (User) data;
                            ImageView head = (ImageView) view.findViewById(R.id.headImg);
                            DisplayRoundImage(head, user.avatar, 72);
                            setOnClick(head, user.userId);
                            TextView name = (TextView) view.findViewById(R.id.commentName);
                            name.setText(user.getDisplayName());
                            setOnClick(name, user.userId);
                        }
                    }
                }).commit();
                View commentic = v.findViewById(R.id.ic_comment);
                // Only the first comment row shows the comment icon; later rows use INVISIBLE
                // rather than GONE, so the icon's space keeps the rows aligned.
                if (comment_count > 1)
                    commentic.setVisibility(View.INVISIBLE);
                TextView commentTime = ((TextView) v.findViewById(R.id.commentTime));
                if (comment.time != 0) {
                    // The same age rule as in layoutCommon, here with the date formatted in the
                    // default locale.
                    long now = (System.currentTimeMillis() / 1000 - comment.time) / 60;
                    if (now > 0) {
                        // 小于60分钟
                        if (now > 0 && now < 60) {
                            int min = (int) now;
                            commentTime.setText(min + "分钟前");
                        } else if (now >= 60 && now < 1440) {                    // 大于一小时，小于一天
                            int hours = (int) (now / 60);
                            commentTime.setText(hours + "小时前");
                        } else if (now >= 1440) {                 // 大于一天
                            // 当前小时分钟加一天看是否能大于now
                            Calendar calendar = Calendar.getInstance();
                            int hours = calendar.get(Calendar.HOUR_OF_DAY);
                            int minutes = calendar.get(Calendar.MINUTE);
                            int sumM = hours * 60 + minutes + 1440;
                            if (now <= sumM) {
                                commentTime.setText("昨天");
                            } else {               //显示时间
                                commentTime.setText(new SimpleDateFormat("yy/MM/dd", Locale.getDefault()).format(new Date(comment.time * 1000)));
                            }
                        }
                    }
                }
                TextView commentContent = (TextView) v.findViewById(R.id.commentContent);
                // The reply target is looked up in the local user table, and an unknown user shows
                // as "??". The "回复 name: " prefix is added only when reply_userid is non-zero.
                User user1 = DAOFactory.getInstance().getUserDAO().getUser(comment.reply_userid);
                String renm = "??";
                if (user1 != null)
                    renm = user1.getDisplayName();
                if (renm != null && comment.reply_userid != 0) {
                    SpannableString ss = new SpannableString(renm);
                    // The name is drawn in the header colour without an underline, and tapping it
                    // opens that user's page.
                    ss.setSpan(new ClickableSpan() {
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
                    }, 0, renm.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    commentContent.append("回复");
                    commentContent.append(ss);
                    commentContent.append(": ");
                }
                commentContent.append(comment.text);
                // Without LinkMovementMethod, the ClickableSpan in the reply prefix would not
                // receive taps.
                commentContent.setMovementMethod(LinkMovementMethod.getInstance());
                commentText.addView(v);
                // A thin divider is added after each row; the last one is hidden after the loop,
                // so no divider trails the list.
                line = new View(context);
                line.setBackgroundColor(0xFFeaeaea);
                line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
                commentText.addView(line);
                // 长按菜单
                commentContent.setTag(R.id.view_tag_msgid, cm.msgId);
                commentContent.setTag(R.id.view_tag_userid, cm.userid);
                new CircleObjectMenu(this, commentContent);
            }
        }
        if (line != null) {
            line.setVisibility(View.GONE);
        }
        if (comment_count == 0) {
            commentText.setVisibility(View.GONE);
        } else {
            commentText.setVisibility(View.VISIBLE);
        }
        return comment_count;
    }

    public void setLayout(CircleMessage cm) {
        // A null message, such as a failed fetch, leaves the screen unchanged.
        if (cm == null) return;
        layoutCommon(cm);
        // Per the inline notes, types 2 and 12 are images and types 5 and 13 are links; any other
        // type hides the image container.
        if (cm.msgType == 2 || cm.msgType == 12) {       // 图片
            layoutImages(cm);
        } else if (cm.msgType == 5 || cm.msgType == 13) {      // 链接
            layoutLink(cm);
        } else {
            findViewById(R.id.images).setVisibility(View.GONE);
        }

        // The open-square marker shows when isOpen is 1 and is not hidden again on later redraws.
        if (cm.isOpen == 1) {   //用来区分开放广场的数据
            LinearLayout openTypeMine = (LinearLayout) findViewById(R.id.opentype_mine);
            openTypeMine.setVisibility(View.VISIBLE);
        }
        layoutPraisesAndComments(cm);
    }

    public void comment(View view) {
        // The progress dialog is dismissed at the top of update when the task finishes.
        showPd("正在发表评论");
        // The text is read before FCMAhideCommentInput clears the box. The third task argument is
        // 1 here and 2 in FCMApraise, the same values layoutComments and layoutPraises read from
        // comment.type.
        String str = commentEdit.getText().toString();
        if(isMyFriend){
            sendHttpTask(new CommentCircleMsgTask(circleMessage.msgId, 0, 1, str));

        }else{
            sendHttpTask(new CommentOpenSquareMsgTask(circleMessage.msgId, 0, 1, str));
        }

        FCMAhideCommentInput();
    }


    public void FCMAshowCommentInput(CircleMessage cm, int userId, String hintStr) {
        // Stores the message the comment will target, then opens the input with a colon-terminated
        // hint and pops up the keyboard.
        circleMessage = cm;
        commentInput.setVisibility(View.VISIBLE);
        commentEdit.requestFocus();
        commentEdit.setHint(hintStr + ":");
        CommonUtils.popSoftInput(this);
    }

    public void FCMAhideCommentInput() {
        // Empties the box and hides the keyboard and the emoji panel, so the next opening starts
        // blank.
        commentInput.setVisibility(View.GONE);
        commentEdit.setText("");
        CommonUtils.hideSoftInput(this);
        emojiListView.setVisibility(View.GONE);
    }

    public void FCMApraise(CircleMessage cm) {
        // The praise is sent as an entry with empty text; on success, update refetches the message
        // and the button switches to "已赞".
        circleMessage = cm;
        if(isMyFriend){
            sendHttpTask(new CommentCircleMsgTask(circleMessage.msgId, 0, 2, ""));
        }else{
            sendHttpTask(new CommentOpenSquareMsgTask(circleMessage.msgId, 0, 2, ""));
        }

    }

    public void FCMAunPraise(CircleComment circleComment) {
        // Remembers the id so update can remove the entry locally once the server confirms.
        DEL_COMMENT_ID = circleComment.commid;
        sendHttpTask(new DelCircleCommentTask(circleComment.commid));
    }

    public void FCMAdelete(CircleMessage cm) {
        // Shows progress; on success update closes the activity.
        showPd("正在删除");
        sendHttpTask(new DelCircleMsgTask(cm.msgId));
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.fcmcomment) {    //评论
            // The tag is the message set in layoutCommon.
            FCMAshowCommentInput((CircleMessage) v.getTag(), 0, "评论");

        }else if(v.getId() == R.id.fcmpraise){      //点赞，已赞时不再响应点击
            // After the user's own praise the tag is null, so this check ignores the tap.
            Object obj = v.getTag();
            if(obj != null && obj instanceof CircleMessage){
                FCMApraise((CircleMessage)obj);
            }
        } else if (v.getId() == R.id.delete) { //删除
            // The clicked view is captured, and the message is read from its tag only when the
            // user confirms.
            confirmDialog = new ConfirmDialog(this, new ConfirmDialog.DialogListener() {
                @Override
                public void ok() {
                    confirmDialog.dismiss();
                    CircleMessage cm = (CircleMessage) v.getTag();
                    FCMAdelete(cm);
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
        }else if (v==emojiBtn){
            // Toggles between the emoji panel and the keyboard, so only one of them is shown below
            // the input at a time.
            if (emojiListView.getVisibility()==View.VISIBLE){
                CommonUtils.showSoftInput(FriendCircleMessageFromOpenSquareActivity.this,commentEdit);
                emojiListView.setVisibility(View.GONE);
            } else {
                CommonUtils.hideSoftInput(FriendCircleMessageFromOpenSquareActivity.this);
                emojiListView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void rightTxtBtnClick(View v) {
        super.rightTxtBtnClick(v);
        // Follows the author id from the intent, sent as a string; update shows a dialog on
        // success or a toast on error.
        FriendCircleFollowTask task = new FriendCircleFollowTask(String.valueOf(userid));
        sendHttpTask(task);
    }
}
