/*
 * Runs one conversation screen: a single chat with a user (category 1) or a meeting-room chat
 * (category 2). onCreate finds the peer or room in the intent, the local database or an HTTP task
 * answered in update(). onUserOrGroupObjReady then wires the views once, and initData loads
 * msgList (all messages) and msgList2 (messages from the room's guest ids), each shown by its own
 * adapter. Outgoing messages are appended to msgList, saved, then sent by SendMsgTask or
 * MultiMediaSender, and handleSendMsg writes their status back. Incoming ones arrive through
 * DataReceiver broadcasts or PushTask. Emoji, recording and attachment panels share space with the
 * keyboard, and doLayout resizes both lists to fit.
 */
package com.melnetor.swm.discovery.HealthMeetingRoom;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.XApp;
import com.melnetor.swm.activity.ChooseImageActivity;
import com.melnetor.swm.activity.SelectContactActivity;
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.activity.pickImages.PickImageMainAcitivity;
import com.melnetor.swm.audio.MicPlayer;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.Const;
import com.melnetor.swm.common.ContactActivityHelper;
import com.melnetor.swm.common.FileResManager;
import com.melnetor.swm.common.GalleryHelper;
import com.melnetor.swm.common.LinkMovementClickMethod;
import com.melnetor.swm.common.MultiMediaSender;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.common.UserDataContainer;
import com.melnetor.swm.contact.activity.AddFriendMsgActivity;
import com.melnetor.swm.contact.activity.UserInfoActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.MsgDAOImpl;
import com.melnetor.swm.database.dao.impl.MsgDraftDAOImpl;
import com.melnetor.swm.http.AddFavoriteTask;
import com.melnetor.swm.http.DelMeetingRoomTask;
import com.melnetor.swm.http.ExitMeetingRoomTask;
import com.melnetor.swm.http.GetGroupNoticeTask;
import com.melnetor.swm.http.GetGroupUsersTask;
import com.melnetor.swm.http.GetHealthMeetingRoomInfoTask;
import com.melnetor.swm.http.GetHealthMeetingRoomListMineTask;
import com.melnetor.swm.http.GetUserInfoTask;
import com.melnetor.swm.http.GroupSettingTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.LoginHelper;
import com.melnetor.swm.http.LoginPwdHelper;
import com.melnetor.swm.http.PushTask;
import com.melnetor.swm.http.SendMsgTask;
import com.melnetor.swm.http.UpdateGroupNoticeTask;
import com.melnetor.swm.http.UploadTask;
import com.melnetor.swm.message.activity.ChatActivity;
import com.melnetor.swm.message.activity.ChatActivityLayout;
import com.melnetor.swm.message.activity.DocLibFromChatActivity;
import com.melnetor.swm.message.activity.DoctorAcceptActivity;
import com.melnetor.swm.message.activity.GroupNoticeViewActivity;
import com.melnetor.swm.message.activity.HintSelectUserActivity;
import com.melnetor.swm.message.activity.QuickReplyActivity;
import com.melnetor.swm.message.activity.SingleChatInfoActivity;
import com.melnetor.swm.mine.activity.FavoriteActivity;
import com.melnetor.swm.mine.activity.ImagePagerActivity;
import com.melnetor.swm.mine.activity.SelectLocalFileToSendActivity;
import com.melnetor.swm.mine.activity.SelectRoomFileToSendActivity;
import com.melnetor.swm.model.ContactInfo;
import com.melnetor.swm.model.DocLibDoc;
import com.melnetor.swm.model.MeetingRoom;
import com.melnetor.swm.model.MessageDraft;
import com.melnetor.swm.model.MsgAudio;
import com.melnetor.swm.model.MsgBase;
import com.melnetor.swm.model.MsgCalendar;
import com.melnetor.swm.model.MsgDiaryReply;
import com.melnetor.swm.model.MsgDoctorAccept;
import com.melnetor.swm.model.MsgFactory;
import com.melnetor.swm.model.MsgHtml;
import com.melnetor.swm.model.MsgImage;
import com.melnetor.swm.model.MsgRevoke;
import com.melnetor.swm.model.MsgText;
import com.melnetor.swm.model.MsgVCard;
import com.melnetor.swm.model.NotifyAcceptGroupInvite;
import com.melnetor.swm.model.NotifyLeaveGroup;
import com.melnetor.swm.model.QuickReplyMsg;
import com.melnetor.swm.model.User;
import com.melnetor.swm.utils.ConfirmDialog;
import com.melnetor.swm.widget.EmojiListView;
import com.melnetor.swm.widget.SoundRecordArea;
import com.daltenex.utils.DateUtils;
import com.daltenex.utils.image.BitmapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements its own click, item-click, touch, recording and sensor callbacks, so a single onClick
 * and a single onItemClick serve many views and tell them apart by comparing the view with stored
 * fields.
 */
public class HealthMeetingRoomChatActivity extends ChooseImageActivity implements OnClickListener, OnItemClickListener, SoundRecordArea.RecordListener,
		OnTouchListener, SensorEventListener {
	/**
	 * Shared by delChat, showGroupKickDialog and needAuth. Each of them replaces it, and their
	 * listeners dismiss whatever dialog the field holds when the button is pressed.
	 */
	private ConfirmDialog confirmDialog;
	private LinearLayout realLayout;
	/**
	 * Set to true just before code shows or hides the keyboard, so doLayout skips resizing while
	 * the window height is changing. The ChatActivityLayout keyboard callbacks set it back to
	 * false.
	 */
	private boolean kbShowingOrHiding = false;
	private ChatAdapter mChatAdapter;
	private ChatAdapter2 mChatAdapter2;
	/**
	 * Messages of the All tab, in display order. New outgoing and incoming messages are appended
	 * here, and ChatAdapter takes a fresh copy on each dataChanged.
	 */
	private ArrayList<MsgBase> msgList = new ArrayList<MsgBase>();
	/**
	 * Messages of the Mine tab, loaded with idList as a filter on sender ids.
	 */
	private ArrayList<MsgBase> msgList2 = new ArrayList<MsgBase>();
	private EditText chatEdit;
	/**
	 * True while the text input is showing. The record toggle flips it after switching panels, and
	 * onTouch on the list resets it from chatEdit's visibility.
	 */
	private boolean isText = true;
	private View btnEmoji, btnChatAdd, btnForward, btnFavorite, btnDel;
	private EmojiListView emojiView;
	private SoundRecordArea soundRecordView;
	/**
	 * Messages picked in edit mode or by a long-press menu item. forward, favorite and delChat
	 * read it, and toReadMode empties it.
	 */
	private ArrayList<MsgBase> selectedList = new ArrayList<MsgBase>();
	private ChatActivityLayout rootLayout;
	/**
	 * Usable root height for doLayout. It comes from rootLayout on the first layout pass and from
	 * the keyboard callbacks after that.
	 */
	private int viewHeight = 0;
	protected GridView addArea;
	private LinearLayout chatArea;
	private View moreArea;
	private ListView mChatListView;
	private ListView mChatListView2;
	private ImageButton soundBtn;
	private ImageButton recBtn;
	private RelativeLayout unReadHintLayout;
	private View headerBar;
	private SensorManager sensorManager;
	private AudioManager audioManager;
	private boolean isEditMode;
	/**
	 * Icons for the attachment grid of ordinary users. They pair by index with chatAddTextsUser,
	 * and onItemClick dispatches on that same index.
	 */
	protected int[] chatAddImgResIdsUser = { R.drawable.ic_chat_add_image, R.drawable.ic_chat_add_camera, R.drawable.ic_chat_add_vcard,
			R.drawable.ic_chat_add_favorite, R.drawable.ic_chat_add_my_file, R.drawable.ic_chat_add_room_file };

	/**
	 * Eight-entry set that AddAdapter uses when the role preference or myid is 4. Grid positions 6
	 * and 7 lead to openQuickReply and openDocs.
	 */
	protected int[] chatAddImgResIdsDoct = { R.drawable.ic_chat_add_image, R.drawable.ic_chat_add_camera, R.drawable.ic_chat_add_vcard,
			R.drawable.ic_chat_add_favorite, R.drawable.ic_chat_add_quickreply, R.drawable.ic_chat_add_docs, R.drawable.ic_chat_add_my_file,
			R.drawable.ic_chat_add_room_file };

	protected String[] chatAddTextsUser = { "照片", "拍摄", "名片", "收藏", "我的文件", "会议文件" };

	protected String[] chatAddTextsDoct = { "照片", "拍摄", "名片", "收藏", "我的文件", "会议文件", "快捷回复", "资料" };

	private AddAdapter chatAddAdapter = new AddAdapter();
	private float f_proximiny;
	private Sensor mProximiny;

	private RadioGroup radioGroup;
	private TextView unReadHintTxt;

	private MsgDAOImpl msgDao = DAOFactory.getInstance().getMsgDAO();
	private MsgDraftDAOImpl msgDraftDao = DAOFactory.getInstance().getMsgDraftDao();
	/**
	 * Page index passed to every getMsgBySrcId call. Nothing in this class changes it from 0.
	 */
	private int page = 0;
	private MicPlayer micPlayer = MicPlayer.getPlayer();

	/**
	 * 1 for a single chat, 2 for a room. It is compared with msgCategory of incoming messages to
	 * drop those meant for another kind of session, and it picks how srcId is set on outgoing
	 * ones.
	 */
	private int category = 1;
	/**
	 * Create time of the last message given a time label. Both adapters' dataChanged share it.
	 */
	private long lastTimeTag = -1;

	private UserDataContainer udc = UserDataContainer.getInstance();
	private GetUserListener gul = new GetUserListener();
	/**
	 * Widest a text bubble may grow. onCreate sets it to the screen width minus dip2px of 130, and
	 * getTextItemView caps wide text at it.
	 */
	private int maxItemWidth;
	private TextView noticeTxt;

	protected MeetingRoom room;
	private User user;
	/**
	 * User id in a single chat, group id in a room chat. It is the key for loading messages,
	 * marking them read, filtering pushes and addressing outgoing messages.
	 */
	private int sessionId;
	/**
	 * Raised by OnMsgLongClickListener so the text view's touch handler can swallow the ACTION_UP
	 * that ends the long press.
	 */
	boolean isLongClick = false;
	private View noticeBar;

	/**
	 * Last non-empty text of chatEdit. The @-picker result (request 205) is appended to it.
	 */
	private String saveEdit;
	/**
	 * Makes onUserOrGroupObjReady run once, whether it is reached from onCreate or from update().
	 */
	private boolean userOrGroupReady = false;
	private DataReceiver dataReceiver;
	private ClipboardManager clipboard;

	/**
	 * True when the last edit inserted no characters. A trailing @ left behind by deleting text
	 * then does not reopen the member picker.
	 */
	private boolean isDelete = false;
	private int flag = 0;
	private String fromPage = "";

	/**
	 * Set when the unread banner is tapped. From then on, the row at list size minus unReadCnt
	 * shows the unread divider instead of its time.
	 */
	private boolean isUnReadHintLayoutClicked;
	/**
	 * Unread count from the intent. Above 9 it shows the banner, and it fixes where the unread
	 * divider goes.
	 */
	private int unReadCnt = 0;
	private int myid = 0;

	/**
	 * Guest user ids parsed from room.roomGuestID by initData. They filter msgList2 and pushes on
	 * the Mine tab.
	 */
	private ArrayList<Integer> idList = new ArrayList<Integer>();
	public JSONArray atList;
	/**
	 * User ids, as strings, mentioned with @ in the current text. sendTxtMsg prunes them and
	 * writes them into the message's atList.
	 */
	public ArrayList<String> atListArray;

	/**
	 * Icon view and message of the clip now playing, so a new play or a completion callback can
	 * stop it first.
	 */
	private ImageView lastAudioView;

	private MsgBase lastAudioMsg;

	/**
	 * Builds the screen and works out who the conversation is with. If the intent carries a User
	 * or MeetingRoom, setup finishes at once through onUserOrGroupObjReady. Otherwise category and
	 * session id come from extras. A single chat tries the local user table and falls back to
	 * GetUserInfoTask. A room always asks GetHealthMeetingRoomInfoTask, and update() finishes
	 * setup when the task returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		finishActivity(ChatActivity.class.getName());
		super.onCreate(savedInstanceState);
		// The content layout is wrapped in ChatActivityLayout, which reports keyboard show and
		// hide together with the remaining height. The keyboard callbacks and isKBShow used later
		// depend on this wrapper.
		realLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.activity_chat_meeting_room, null);
		rootLayout = new ChatActivityLayout(this);
		rootLayout.addView(realLayout);
		setContentView(rootLayout);
		showRightBtn();
		myid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
		udc.addUserObserver(gul);
		clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		maxItemWidth = CommonUtils.getWidth(this) - CommonUtils.dip2px(this, 130);
		// Completion and error callbacks of the shared player go to playListener, which resets the
		// icon and status of the clip that was playing.
		micPlayer.setPlayListener(playListener);

		noticeBar = findViewById(R.id.noticeBar);
		noticeTxt = (TextView)noticeBar.findViewById(R.id.textNotice);
		radioGroup = (RadioGroup)realLayout.findViewById(R.id.radiogroup);
		// Switching tabs reloads that tab's list straight from the database. It hides the other
		// list with INVISIBLE rather than GONE, so both keep the height doLayout gave them.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.all_radio_button:
					mChatListView.setVisibility(View.VISIBLE);
					mChatListView2.setVisibility(View.INVISIBLE);
					// The All tab re-reads the first page of this session and replaces msgList;
					// the adapter is refreshed without forcing a scroll.
					msgList = msgDao.getMsgBySrcId(sessionId, category, page);
					if (msgList != null && mChatAdapter != null) {
						mChatAdapter.dataChanged(msgList, false);
					}
					break;
				case R.id.mine_radio_button:
					mChatListView.setVisibility(View.INVISIBLE);
					mChatListView2.setVisibility(View.VISIBLE);
					// With no guest ids, the Mine tab is emptied in place rather than queried.
					if (idList.size() > 0) {
						msgList2 = msgDao.getMsgBySrcId(sessionId, category, page, idList);
						if (msgList2 != null && mChatAdapter != null) {
							mChatAdapter2.dataChanged(msgList2, false);
						}
					} else {
						msgList2.clear();
						mChatAdapter2.dataChanged(msgList2, false);
					}

					break;
				default:
					break;
				}
			}
		});

		unReadHintLayout = (RelativeLayout)realLayout.findViewById(R.id.unReadHintLayout);
		unReadHintLayout.setOnClickListener(HealthMeetingRoomChatActivity.this);
		unReadHintTxt = (TextView)realLayout.findViewById(R.id.unReadHintTxt);
		atListArray = new ArrayList<>();

		fromPage = getIntent().getStringExtra("com.nu.extra.from.page");
		user = (User)getIntent().getSerializableExtra("com.nu.extra.user");
		room = (MeetingRoom)getIntent().getSerializableExtra("com.nu.extra.room");
		flag = getIntent().getIntExtra("FLAG", 0);
		unReadCnt = getIntent().getIntExtra("UNREADCNT", 0);

		// More than 9 unread messages slides the banner in over 900 ms. For example, 12 unread
		// shows it and 9 does not.
		if (unReadCnt > 9) {
			unReadHintLayout.setVisibility(View.VISIBLE);
			Animation slideInAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.in_slide_right);
			slideInAnimation.setDuration(900);
			unReadHintLayout.startAnimation(slideInAnimation);
			unReadHintTxt.setText(unReadCnt + "条新消息");
		} else {
			unReadHintLayout.setVisibility(View.INVISIBLE);

		}

		// A User or MeetingRoom extra wins. Only when neither is present are the category and
		// session id extras read.
		if (user == null && room == null) {
			category = getIntent().getIntExtra("com.nu.extra.msgcategory", 0);
			sessionId = getIntent().getIntExtra("com.nu.extra.sessionid", 0);
			// The category extra defaults to 0, in which case neither branch runs and nothing is
			// loaded.
			if (category == 1) {
				user = DAOFactory.getInstance().getUserDAO().getUser(sessionId);
				if (user != null) {
					onUserOrGroupObjReady();
				} else {
					// A session id of 0 or less skips the fetch, so no progress dialog appears and
					// setup is not reached.
					if (sessionId > 0) {
						final User u = new User();
						u.userId = sessionId;
						sendHttpTask(new GetUserInfoTask(u));
						showPd("获取用户信息");
					}
				}
			} else if (category == 2) {
				sendHttpTask(new GetHealthMeetingRoomInfoTask(sessionId));
				showPd("获取群信息");
			}
		} else {
			onUserOrGroupObjReady();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Before closing, stores the typed text as this conversation's draft. An empty box, or one
	 * holding either mute placeholder that initData writes, deletes any saved draft instead. When
	 * the screen was opened from WebViewActivity, MainTabActivity is started first. It reads user
	 * or room to match the category, so one of them must be set.
	 */
	@Override
	public void leftBtnClick(View v) {
		if (fromPage != null) {
			if (fromPage.equals("WebViewActivity")) {
				startActivity(new Intent(this, MainTabActivity.class));
			}
		}
		if (chatEdit.getText() != null && chatEdit.getText().toString().length() > 0
				&& !chatEdit.getText().toString().equals("您正在被禁言中") && !chatEdit.getText().toString().equals("全员禁言中")) {
			String content = chatEdit.getText().toString();
			MessageDraft msgDraft = new MessageDraft();
			// The draft is keyed by peer or group id, owner and category, the same three values
			// onUserOrGroupObjReady uses to read it back.
			if (category == 1) {
				msgDraft.m_dst_id = user.userId;
			} else if (category == 2) {
				msgDraft.m_dst_id = room.groupId;

			}
			msgDraft.m_owner_id = myid;
			msgDraft.m_content = content;
			msgDraft.m_time = String.valueOf(System.currentTimeMillis());
			msgDraft.m_single_or_group = category;
			msgDraft.m_msg_or_diaryreply = 1;
			msgDraftDao.saveOrUpdate(msgDraft);
		} else {
			if (category == 1) {
				msgDraftDao.deleteMessageDraft(user.userId, myid, category);
			} else if (category == 2) {
				msgDraftDao.deleteMessageDraft(room.groupId, myid, category);
			}
		}

		this.finish();
	}

	/**
	 * Runs once, after user or room is known. It fixes sessionId and category from whichever is
	 * set, titles the header, marks the conversation read and wires both lists, the input bar and
	 * the panels. It then loads messages through initData, restores a saved draft and installs the
	 * layout hooks. chatEdit, recBtn, the adapters and the panels exist only after this, so
	 * earlier code has to null-check them.
	 */
	private void onUserOrGroupObjReady() {
		if (userOrGroupReady) {
			return;
		}
		userOrGroupReady = true;
		// A LastMsg extra may set category, but the user or room branch below always overrides it.
		MsgDAOImpl.LastMsg msg = (MsgDAOImpl.LastMsg)getIntent().getSerializableExtra("com.veltefen.extra.msg");
		if (msg != null) {
			category = msg.type;
		}
		if (user != null) {
			sessionId = user.userId;
			category = 1;
			setHeaderTitle(user.getDisplayName());
			setRightBtnImg(R.drawable.ic_chat_info);
		} else if (room != null) {
			sessionId = room.groupId;
			category = 2;

			// The member count from the local table goes in brackets. A room with 8 members reads
			// name(8); with 0 only the name is shown.
			int memberCount = DAOFactory.getInstance().getMeetingRoomDAO().getGroupUserCount(sessionId);
			if (memberCount > 0) {
				setHeaderTitle(room.groupName + "(" + memberCount + ")");
			} else {
				setHeaderTitle(room.groupName);
			}
			setRightBtnImg(R.drawable.ic_room_chat_info);
			if (!TextUtils.isEmpty(room.notice)) {
				noticeBar.setVisibility(View.VISIBLE);
				noticeTxt.setText(room.notice);
			}
		}

		msgDao.updateUnread2read_user(sessionId, category);
		headerBar = this.findViewById(R.id.header);

		soundRecordView = (SoundRecordArea)this.findViewById(R.id.soundRecordArea);
		soundRecordView.setRecordListener(this);
		mChatListView = (ListView)this.findViewById(R.id.chatList);
		mChatAdapter = new ChatAdapter(this);
		mChatListView.setAdapter(mChatAdapter);
		mChatListView.setOnItemClickListener(this);
		mChatListView.setOnTouchListener(this);
		mChatListView2 = (ListView)this.findViewById(R.id.chatList2);
		mChatAdapter2 = new ChatAdapter2(this);
		mChatListView2.setAdapter(mChatAdapter2);
		mChatListView2.setOnItemClickListener(this);
		mChatListView2.setOnTouchListener(this);
		// Slides the banner out once the rows from the first visible one to the end number at
		// least unReadCnt. For example, 50 rows with row 35 first visible and 12 unread gives 15
		// >= 12, so the banner hides.
		mChatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				if (unReadHintLayout.getVisibility() == View.VISIBLE) {
					if (totalItemCount - firstVisibleItem >= unReadCnt) {
						Animation slideOutAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.out_slide_right);
						slideOutAnimation.setDuration(900);
						unReadHintLayout.startAnimation(slideOutAnimation);
						slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								unReadHintLayout.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});

					}
				}

			}

		});
		// Same rule for the Mine list, using the same unReadCnt.
		mChatListView2.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				if (unReadHintLayout.getVisibility() == View.VISIBLE) {
					if (totalItemCount - firstVisibleItem >= unReadCnt) {
						Animation slideOutAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.out_slide_right);
						slideOutAnimation.setDuration(900);
						unReadHintLayout.startAnimation(slideOutAnimation);
						slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								unReadHintLayout.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});

					}
				}

			}

		});

		initChatAddArea();
		// msgList may still be empty here. This call sets always-scroll transcript mode; the
		// dataChanged calls in initData pass false and set normal mode again, so the final jump to
		// the end comes from the setSelection calls below.
		mChatAdapter.dataChanged(msgList, true);

		recBtn = (ImageButton)findViewById(R.id.recBtn);
		soundBtn = (ImageButton)this.findViewById(R.id.soundBtn);

		chatEdit = (EditText)this.findViewById(R.id.chatEdit);

		chatEdit.setOnTouchListener(this);
		recBtn.setOnClickListener(this);
		soundBtn.setOnClickListener(this);
		chatArea = (LinearLayout)findViewById(R.id.chatArea);
		moreArea = findViewById(R.id.moreArea);
		btnForward = findViewById(R.id.btnForward);
		btnFavorite = findViewById(R.id.btnFavorite);
		btnSend = (Button)findViewById(R.id.sendBtn);

		btnDel = findViewById(R.id.btnDel);
		btnEmoji = findViewById(R.id.emojiBtn);
		btnChatAdd = findViewById(R.id.chatAddBtn);
		emojiView = (EmojiListView)findViewById(R.id.emojiSwitcher);

		emojiView.bindEdit(chatEdit);

		btnForward.setOnClickListener(this);
		btnFavorite.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnEmoji.setOnClickListener(this);
		btnChatAdd.setOnClickListener(this);

		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		chatEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count is the number of characters just inserted, so 0 means the change only
				// removed text.
				if (count == 0) {
					isDelete = true;
				} else {
					isDelete = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty box shows the attach button; any text shows Send instead.
				if (TextUtils.isEmpty(s)) {
					btnChatAdd.setVisibility(View.VISIBLE);
					btnSend.setVisibility(View.GONE);
				} else {
					btnChatAdd.setVisibility(View.GONE);
					btnSend.setVisibility(View.VISIBLE);

					saveEdit = s.toString();
					// Only in a room, and only when a character was added, does a trailing @ open
					// HintSelectUserActivity as request 205. For example, typing "hi @" stores
					// saveEdit "hi @". Picking Ann then sets "hi @Ann ", whose last character is a
					// space, so the picker does not reopen.
					if (category == 2 && !isDelete) {
						if (s.toString().substring(s.toString().length() - 1).equals("@")) {
							Intent intent = new Intent(HealthMeetingRoomChatActivity.this, HintSelectUserActivity.class);
							intent.putExtra("GROUPID", room.groupId);
							startActivityForResult(intent, 205);
						}
					}

				}
			}
		});

		// Loads messages now that the adapters exist. onResume calls it again right after.
		initData();

		// Jumps to the last row of each list; an empty list passes -1.
		mChatListView.setSelection(msgList.size() - 1);
		mChatListView2.setSelection(msgList2.size() - 1);
		// queryMessage may return null, which the check below covers. A draft is put back only
		// when it has content.
		MessageDraft msgDraft = new MessageDraft();
		if (category == 1) {
			if (user != null) {
				msgDraft = msgDraftDao.queryMessage(user.userId, myid, category);
			}
		} else if (category == 2) {
			if (room != null) {
				msgDraft = msgDraftDao.queryMessage(room.groupId, myid, category);
			}
		}

		if (msgDraft != null) {
			if (!(TextUtils.isEmpty(msgDraft.m_content))) {
				chatEdit.setText(msgDraft.m_content);
			}
		}

		// doLayout runs after every global layout pass, so list heights follow panel and keyboard
		// changes.
		this.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				doLayout();
			}
		});

		// The keyboard callbacks supply the new root height and clear kbShowingOrHiding, so the
		// next doLayout resizes the lists.
		rootLayout.setOnLayoutCallback(new ChatActivityLayout.OnLayoutCallback() {
			@Override
			public void onKeyboardShow(int height, int width) {
				viewHeight = height;

				kbShowingOrHiding = false;
			}

			@Override
			public void onKeyboardHide(int height) {
				viewHeight = height;

				kbShowingOrHiding = false;
			}
		});
	}

	private boolean isVisible(View v) {
		return (v.getVisibility() == View.VISIBLE);
	}

	/**
	 * Hiding the record panel gives the volume keys back to the music stream. The check makes this
	 * happen only when the panel was actually visible.
	 */
	private void hide(View v) {
		if (v == soundRecordView) {
			if (v.getVisibility() == View.VISIBLE) {
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
			}
		}
		v.setVisibility(View.GONE);
	}

	/**
	 * Showing the record panel sends the volume keys to the voice-call stream, matching earpiece
	 * playback.
	 */
	private void show(View v) {
		if (v == soundRecordView) {
			if (v.getVisibility() != View.VISIBLE) {
				setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			}
		}
		v.setVisibility(View.VISIBLE);
	}

	public void closeNoticeBar(View v) {
		findViewById(R.id.noticeBar).setVisibility(View.GONE);
	}

	/**
	 * Opens the full notice of the current room. It reads room, so it only works in a room chat.
	 */
	public void showNotice(View v) {
		Intent intent = new Intent(this, GroupNoticeViewActivity.class);
		intent.putExtra("com.veltefen.extra.msg", room.notice);
		intent.putExtra("com.nu.extra.groupid", room.groupId);
		startActivity(intent);
	}

	/**
	 * Gives each list the height left after the header, the input bar and whichever panel is open.
	 * For example, viewHeight 1800, header 150, input bar 130 and emoji panel 600 leave 920 px.
	 * Heights of 100 or less are not applied, so a list keeps its previous size. Nothing changes
	 * while kbShowingOrHiding is set, because the height is then out of date.
	 */
	private void doLayout() {
		// On the first pass no keyboard callback has arrived yet, so the root's own height is
		// used.
		if (viewHeight == 0) {
			viewHeight = rootLayout.getHeight();
		}
		if (kbShowingOrHiding == true) {
			return;
		}
		int headerHeight = headerBar.getHeight();
		int inputLayoutHeight = chatArea.getHeight();
		int listViewHeight = viewHeight - headerHeight - inputLayoutHeight;
		if (isVisible(addArea)) {
			listViewHeight -= addArea.getHeight();
		}
		if (isVisible(soundRecordView)) {
			listViewHeight -= soundRecordView.getHeight();
		}
		if (isVisible(emojiView)) {
			listViewHeight -= emojiView.getHeight();

		}
		// never go below zero
		if (listViewHeight < 0) {
			listViewHeight = 0;
		}

		ViewGroup.LayoutParams lp = mChatListView.getLayoutParams();
		if (listViewHeight != lp.height && listViewHeight > 100) {
			lp.height = listViewHeight;
			mChatListView.setLayoutParams(lp);
		}
		ViewGroup.LayoutParams lp2 = mChatListView2.getLayoutParams();
		if (listViewHeight != lp2.height && listViewHeight > 100) {
			lp2.height = listViewHeight;
			mChatListView2.setLayoutParams(lp2);
		}
	}

	/**
	 * Each return to the screen checks the IM connection by the login mode kept in preferences. It
	 * fetches the audio and sensor services that playback uses, registers for new-message
	 * broadcasts and reloads both lists, so messages saved while away appear.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// The connection check has a matching variant for code and password logins; any other
		// stored mode skips it.
		if (PreferenceHelper.getString("code_or_pwd").equals("code")) {
			LoginHelper.checkIMConn(20);
		} else if (PreferenceHelper.getString("code_or_pwd").equals("pwd")) {
			LoginPwdHelper.checkIMConn(20);
		}

		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		mProximiny = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		registerReceiver();
		initData();
	}

	/**
	 * Unregistering here pairs with registerReceiver in onResume, so broadcasts are only handled
	 * while the screen is in front.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unRegisterReceiver();
	}

	private InputMethodManager imm;
	private Button btnSend;

	private void initChatAddArea() {
		addArea = (GridView)findViewById(R.id.addArea);
		addArea.setAdapter(chatAddAdapter);
		addArea.setOnItemClickListener(this);
	}

	/**
	 * Refreshes room state and reloads both lists from the database. For a room it reapplies the
	 * notice, the mute state and the guest id list before querying, because msgList2 is filtered
	 * by idList.
	 */
	protected void initData() {
		// Cleared first so repeated calls from onResume and request 112 do not pile up duplicate
		// ids.
		idList.clear();

		if (room != null) {
			setHeaderTitle(room.groupName);
			if (!TextUtils.isEmpty(room.notice)) {
				noticeBar.setVisibility(View.VISIBLE);
				noticeTxt.setText(room.notice);
			}

			// Room-wide mute: everyone except the creator and the listed guests gets a disabled
			// input holding a placeholder. Guests are found by text search for the quoted id, so
			// roomGuestID ["12","34"] lets user 34 through because it contains "34" in quotes.
			if (room.roomForbid == 1) {
				if (PreferenceHelper.getInt("com.veltefen.xuser.userid") != room.createUserId
						&& !room.roomGuestID.contains("\"" + PreferenceHelper.getInt("com.veltefen.xuser.userid") + "\"")) {
					chatEdit.setFocusable(false);
					chatEdit.setText("全员禁言中");
					chatEdit.setEnabled(false);
					recBtn.setEnabled(false);
				} else {
					chatEdit.clearComposingText();
					chatEdit.setEnabled(true);
					recBtn.setEnabled(true);
				}
			} else {
				// Without a room-wide mute, the per-user forbid list in the local room table
				// decides.
				if (DAOFactory.getInstance().getMeetingRoomDAO().checkForbidUser(room.groupId, myid)) {
					chatEdit.setFocusable(false);
					chatEdit.setText("您正在被禁言中");
					chatEdit.setEnabled(false);
					recBtn.setEnabled(false);
				} else {
					chatEdit.setEnabled(true);
					recBtn.setEnabled(true);
				}
			}

			// A length above 2 skips an empty array written as []. A JSONException stops parsing
			// and keeps the ids already added.
			if (!TextUtils.isEmpty(room.roomGuestID) && room.roomGuestID.length() > 2) {
				JSONArray ids = null;
				try {
					ids = new JSONArray(room.roomGuestID);
					for (int i = 0; i < ids.length(); i++) {
						int id = Integer.valueOf(ids.get(i).toString());
						idList.add(id);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		msgList = msgDao.getMsgBySrcId(sessionId, category, page);

		msgList2 = msgDao.getMsgBySrcId(sessionId, category, page, idList);

		// In a single chat every loaded message gets the peer User, so rows can draw role signs
		// without another lookup.
		if (category == 1 && user != null) {
			for (int i = 0; i < msgList.size(); i++) {
				msgList.get(i).user = user;
			}
		}
		// The adapter is null until onUserOrGroupObjReady has run, for example when onResume comes
		// while the room is still being fetched.
		if (msgList != null && mChatAdapter != null) {
			mChatAdapter.dataChanged(msgList, false);
		}
		if (msgList2 != null && mChatAdapter != null) {
			mChatAdapter2.dataChanged(msgList2, false);
		}

	}

	private static final int EXT_STORAGE_REQ_CODE = 5;

	/**
	 * Request 2 is the microphone request made by the record toggle in onClick. When granted, this
	 * branch switches panels exactly as onClick does when the permission already exists, so the
	 * two copies have to be kept alike. Request 5 comes from openGalleryMore and opens the image
	 * picker for up to 9 images as request 101.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		final int SND_IN_REQ_CODE = 2;

		if (requestCode == SND_IN_REQ_CODE) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				chatEdit.setVisibility(isText ? View.GONE : View.VISIBLE);
				soundBtn.setVisibility(isText ? View.VISIBLE : View.GONE);

				if (isText) {
					// show sound view
					recBtn.setBackgroundResource(R.drawable.ic_toggle_input);
					show(soundRecordView);
					hide(addArea);
					hide(emojiView);
					btnChatAdd.setVisibility(View.VISIBLE);
					btnSend.setVisibility(View.GONE);
					soundBtn.setImageResource(R.drawable.ic_sound_arrow_down);
					if (rootLayout.isKBShow()) {
						CommonUtils.hideSoftInput(this, chatEdit);
						kbShowingOrHiding = true;
					}
				} else {
					// show text view
					recBtn.setBackgroundResource(R.drawable.ic_toggle_audio);
					hide(soundRecordView);
					hide(addArea);
					hide(emojiView);
					btnChatAdd.setVisibility(View.GONE);
					btnSend.setVisibility(View.VISIBLE);
					chatEdit.requestFocus();
					if (rootLayout.isKBShow() == false) {
						kbShowingOrHiding = true;
						CommonUtils.showSoftInput(this, chatEdit);
					}
				}
				// Flipped last, because the panel switch above used the old value.
				isText = !isText;
			} else {
				toast("请打开标准化体重管理录音权限");
			}
			return;
		} else if (requestCode == EXT_STORAGE_REQ_CODE) {
			Intent intent = new Intent(getBaseContext(), PickImageMainAcitivity.class);
			intent.putExtra("CurrentNum", 0);
			intent.putExtra("MaxImages", 9);
			startActivityForResult(intent, 101);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Single dispatcher for the input bar, the edit-mode bottom buttons and the unread banner.
	 */
	@Override
	public void onClick(View v) {

		if (v == recBtn) {

			final int SND_IN_REQ_CODE = 2;

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO }, SND_IN_REQ_CODE);
			} else {

				// In text mode (isText true) this shows the voice bar: chatEdit hides and soundBtn
				// appears. Leaving voice mode does the reverse.
				chatEdit.setVisibility(isText ? View.GONE : View.VISIBLE);
				soundBtn.setVisibility(isText ? View.VISIBLE : View.GONE);

				if (isText) {
					// show sound view
					recBtn.setBackgroundResource(R.drawable.ic_toggle_input);
					show(soundRecordView);
					hide(addArea);
					hide(emojiView);
					btnChatAdd.setVisibility(View.VISIBLE);
					btnSend.setVisibility(View.GONE);
					soundBtn.setImageResource(R.drawable.ic_sound_arrow_down);
					// Setting kbShowingOrHiding makes doLayout wait for the keyboard callback
					// before resizing.
					if (rootLayout.isKBShow()) {
						CommonUtils.hideSoftInput(this, chatEdit);
						kbShowingOrHiding = true;
					}
				} else {
					// show text view
					recBtn.setBackgroundResource(R.drawable.ic_toggle_audio);
					hide(soundRecordView);
					hide(addArea);
					hide(emojiView);
					btnChatAdd.setVisibility(View.GONE);
					btnSend.setVisibility(View.VISIBLE);
					chatEdit.requestFocus();
					if (rootLayout.isKBShow() == false) {
						kbShowingOrHiding = true;
						CommonUtils.showSoftInput(this, chatEdit);
					}
				}
				isText = !isText;
			}
		} else if (v == soundBtn) {
			// The arrow button next to the voice bar only collapses or expands the record panel.
			startSound();
		} else if (v == btnForward) {
			forward();
		} else if (v == btnDel) {
			if (user != null) {
				delChat(selectedList);
			} else if (room != null) {
				delChat(selectedList);
			}
		} else if (v == btnFavorite) {
			favorite();
		} else if (v == btnSend) {
			sendTxtMsg(null);
		} else if (v == btnChatAdd) {
			// Toggles the attachment grid. Opening it hides the keyboard and the other panels;
			// closing it gives focus and the keyboard back to chatEdit.
			soundBtn.setVisibility(View.GONE);
			chatEdit.setVisibility(View.VISIBLE);
			show(chatEdit);
			hide(soundBtn);
			if (isVisible(addArea) == false) {
				imm.hideSoftInputFromWindow(chatEdit.getWindowToken(), 0);
				show(addArea);
				hide(soundRecordView);
				hide(emojiView);
			} else {
				chatEdit.requestFocus();
				hide(addArea);
				hide(soundRecordView);
				hide(emojiView);
				kbShowingOrHiding = true;
				CommonUtils.showSoftInput(this, chatEdit);
			}
		} else if (v == btnEmoji) {
			// Toggles the emoji panel in the same way and always leaves the text input visible.
			show(chatEdit);
			hide(soundBtn);
			recBtn.setBackgroundResource(R.drawable.ic_toggle_audio);
			isText = !isText;
			if (isVisible(emojiView)) {
				chatEdit.requestFocus();
				hide(addArea);
				hide(soundRecordView);
				hide(emojiView);
				kbShowingOrHiding = true;
				CommonUtils.showSoftInput(this, chatEdit);
			} else {
				imm.hideSoftInputFromWindow(chatEdit.getWindowToken(), 0);
				hide(addArea);
				hide(soundRecordView);
				show(emojiView);
			}
		} else if (v == unReadHintLayout) {
			// Jumps to the first unread row and labels it. For example, 40 loaded messages with 12
			// unread give index 28. That row gets showTime, and the adapters, seeing
			// isUnReadHintLayoutClicked, draw the unread divider there. If unReadCnt exceeds the
			// list size, no row is labelled.
			isUnReadHintLayoutClicked = true;
			if (msgList.size() - unReadCnt >= 0) {
				msgList.get(msgList.size() - unReadCnt).showTime = true;
			}
			if (msgList2.size() - unReadCnt >= 0) {
				msgList2.get(msgList2.size() - unReadCnt).showTime = true;
			}
			mChatListView.setSelection(msgList.size() - unReadCnt);
			mChatListView2.setSelection(msgList2.size() - unReadCnt);
			Animation slideOutAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.out_slide_right);
			unReadHintLayout.startAnimation(slideOutAnimation);
			unReadHintLayout.setVisibility(View.INVISIBLE);

		}

	}

	/**
	 * Checks run in order: under a second, then an empty file (taken as a blocked microphone).
	 * Only a recording not flagged as below the minimum length is sent.
	 */
	@Override
	public void recordFinish(String filePath, int durationSec, long fileSize, boolean isLessThanMinDuration) {
		if (durationSec < 1) {
			toast("录音时间太短");
		} else if (fileSize == 0) {
			toast("录音失败,请检查录音权限是否被禁用");
		} else if (isLessThanMinDuration == false) {
			sendAudioMsg(filePath, fileSize, durationSec);
		}
	}

	/**
	 * Passes the selection to ContactActivityHelper only if every selected message has status 2.
	 * Any other status aborts with a toast and keeps the selection; a successful forward ends in
	 * read mode, which clears it.
	 */
	private void forward() {
		if (selectedList.size() == 0) {
			return;
		}
		for (MsgBase msg : selectedList) {
			if (msg.status != 2) {
				toastL("转发失败：选中消息包含一条未发送成功的消息。");
				return;
			}
		}

		ContactActivityHelper.forward(this, selectedList, 1);
		toReadMode();
	}

	/**
	 * Opens the contact picker and registers the selection listener right after starting it. Each
	 * chosen contact found in the local user table becomes a business card message that is shown,
	 * saved and sent one at a time. Contacts missing from the local table are skipped silently.
	 */
	private void openContact() {
		Intent intent = new Intent(this, SelectContactActivity.class);
		SelectContactActivity.filter(true, false);
		SelectContactActivity.enableSelf();
		startActivity(intent);
		SelectContactActivity.setListener(0, new SelectContactActivity.SelectContactListener() {
			@Override
			public boolean onCancel(SelectContactActivity activity) {
				return false;
			}

			@Override
			public boolean onOK(SelectContactActivity activity, ArrayList<ContactInfo> selectedList) {
				for (ContactInfo info : selectedList) {
					MsgVCard card = (MsgVCard)MsgFactory.newMsg(category, 7);
					card.setDstId(sessionId);
					User user = DAOFactory.getInstance().getUserDAO().getUser(info.id);
					if (user == null) {
						continue;
					} else {
						card.setUser(user);
					}
					card.status = 0;
					card.createTime = System.currentTimeMillis();
					card.createId = myid;
					card.srcType = category;
					// The source id is the sender in a single chat and the group in a room. Every
					// send method here follows this rule.
					if (category == 1) {
						card.createType = 1;
						card.srcId = myid;
					} else if (category == 2) {
						card.createType = 1;
						card.srcId = sessionId;
					}
					msgList.add(card);

					if (msgList != null) {
						mChatAdapter.dataChanged(msgList, false);
					}
					msgDao.save(card);
					sendHttpTask(new SendMsgTask(card));
				}
				return false;
			}
		});
	}

	/**
	 * Adds each selected message to favorites through AddFavoriteTask, credited to its sender:
	 * srcId in a single chat, createId in a room. Link messages are copied into a fresh MsgHtml
	 * with encurl set, carrying over only url, title, intro and icon. A sender missing from the
	 * local table gives a failure toast for that message alone. The success toast comes later from
	 * update().
	 */
	private void favorite() {
		for (int i = 0; i < selectedList.size(); i++) {
			MsgBase msg = selectedList.get(i);
			User fusr = null;
			if (category == 1) {
				fusr = DAOFactory.getInstance().getUserDAO().getUser(msg.srcId);
			} else if (category == 2) {
				fusr = DAOFactory.getInstance().getUserDAO().getUser(msg.createId);
			}
			if (msg.msgType == 5) {
				MsgHtml m = (MsgHtml)MsgFactory.newMsg(msg.msgCategory, 5);
				MsgHtml msghtml = (MsgHtml)msg;
				m.encurl = true;
				m.url = msghtml.url;
				m.title = msghtml.title;
				m.intro = msghtml.intro;
				m.icon = msghtml.icon;
				if (fusr != null) {
					sendHttpTask(new AddFavoriteTask(m, fusr));
				} else {
					toast("收藏失败");
				}
			} else {
				if (fusr != null) {
					sendHttpTask(new AddFavoriteTask(msg, fusr));
				} else {
					toast("收藏失败");
				}
			}
		}

		toReadMode();
	}

	/**
	 * Collapses or expands the record panel and flips the arrow image to match; the attachment
	 * grid is always closed.
	 */
	private void startSound() {
		addArea.setVisibility(View.GONE);
		if (soundRecordView.getVisibility() == View.VISIBLE) {
			hide(soundRecordView);
			imm.hideSoftInputFromWindow(chatEdit.getWindowToken(), 0);
			soundBtn.setImageResource(R.drawable.ic_sound_arrow_up);
		} else {
			soundBtn.setImageResource(R.drawable.ic_sound_arrow_down);
			show(soundRecordView);
		}
	}

	/**
	 * Opens the chat or room info screen as request 112. On return, onActivityResult reloads user
	 * or room and calls initData, so renames and mute or guest changes show.
	 */
	@Override
	public void rightBtnClick(View v) {
		Intent intent = new Intent();
		if (category == 1) {
			intent.putExtra("com.nu.extra.user", user);
			intent.setClass(this, SingleChatInfoActivity.class);
		} else if (category == 2) {
			intent.putExtra("com.nu.extra.groupid", room.groupId);
			intent.setClass(this, HealthMeetingRoomChatInfoActivity.class);
		}
		startActivityForResult(intent, 112);
	}

	/**
	 * Handles two grids: rows of the All list while in edit mode, and the attachment grid. Taps on
	 * Mine list rows reach this method too but match neither branch.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (parent == mChatListView) {
			if (isEditMode) {
				if (msgList.get(position) instanceof MsgDiaryReply) {
					final AlertDialog dialog = new AlertDialog.Builder(this).create();
					dialog.show();
					dialog.setCanceledOnTouchOutside(false);
					Window window = dialog.getWindow();
					window.setContentView(R.layout.dialog_cannot_be_zf_and_sc);
					Button ok = (Button)window.findViewById(R.id.OK);
					ok.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
				// At most 5 messages can be selected, while unticking is always allowed. Only
				// types accepted by canFavorite can be ticked; others get an explanatory dialog.
				CheckBox chk = (CheckBox)view.findViewById(R.id.chk);
				if (!chk.isChecked() && selectedList.size() >= 5) {
					toast("一次选中数量过多");
					return;
				}
				if (canFavorite(msgList.get(position)) == false) {
					final AlertDialog dialog = new AlertDialog.Builder(this).create();
					dialog.show();
					dialog.setCanceledOnTouchOutside(false);
					Window window = dialog.getWindow();
					window.setContentView(R.layout.dialog_cannot_be_shoucang);
					Button ok = (Button)window.findViewById(R.id.OK);
					ok.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				} else {
					chk.setChecked(!chk.isChecked());
					if (chk.isChecked()) {
						selectedList.add(msgList.get(position));
					} else {
						selectedList.remove(msgList.get(position));
					}
				}
				// The bottom buttons stay enabled only while something is selected.
				enableMoreMenu(!selectedList.isEmpty());
			}
		} else if (parent == addArea) {
			// Positions follow the order of the text arrays; 6 and 7 exist only in the doctor
			// grid.
			switch (position) {
			case 0:
				openGalleryMore();
				break;
			case 1:
				openCamera();
				break;
			case 2:
				openContact();
				break;
			case 3:
				openFavorite();
				break;
			case 4:
				openLocalFile();
				break;
			case 5:
				openRoomFile();
				break;
			case 6:
				openQuickReply();
				break;
			case 7:
				openDocs();
				break;
			}
		}

	}

	/**
	 * Long-press menu for text. The recall item appears only when isShowRevoke is true and the
	 * message is the user's own, which shifts the later item indexes, so each branch has its own
	 * switch. Copy, favorite, forward and delete act at once. The last item adds the message to
	 * the selection and enters edit mode.
	 */
	private void createTxtMsgMenu(final MsgBase msg, boolean isShowRevoke) {
		if (isShowRevoke && msg.createId == PreferenceHelper.getInt("com.veltefen.xuser.userid")) {
			final String[] items = new String[] { "复制", "收藏", "转发", "撤回", "删除", "更多" };
			new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0: // 复制
						clipboard.setText(msg.getText());
						break;
					case 1: // 收藏
						selectedList.add(msg);
						favorite();
						break;
					case 2: // 转发
						selectedList.add(msg);
						forward();
						break;
					case 3:
						revokeMsg(msg);
						break;
					case 4:
						selectedList.add(msg);
						delChat(selectedList);
						break;
					case 5:
						selectedList.add(msg);
						enableMoreMenu(true);
						toEditMode();
						break;

					}
				}
			}).create().show();
		} else {
			final String[] items = new String[] { "复制", "收藏", "转发", "删除", "更多" };
			new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0: // 复制
						clipboard.setText(msg.getText());
						break;
					case 1: // 收藏
						selectedList.add(msg);
						favorite();
						break;
					case 2: // 转发
						selectedList.add(msg);
						forward();
						break;
					case 3:
						selectedList.add(msg);
						delChat(selectedList);
						break;
					case 4:
						selectedList.add(msg);
						enableMoreMenu(true);
						toEditMode();
						break;

					}
				}
			}).create().show();
		}
	}

	/**
	 * Sends a recall request as a type 14 message with flags 2 to the original's destination, its
	 * body naming the original msgId. The request is neither added to msgList nor saved locally;
	 * rows change only when handleSendMsg or handlePushMsg processes a type 14 message.
	 */
	private void revokeMsg(MsgBase msg) {
		MsgRevoke revoke = new MsgRevoke();
		revoke.setMsgid(msg.msgId);
		MsgBase msgBase = new MsgBase() {
			@Override
			protected void onClone(MsgBase ret) {

			}
		};
		msgBase.setDstId(msg.getDstId());
		msgBase.msgCategory = msg.msgCategory;
		msgBase.msgType = 14;
		msgBase.flags = 2;
		msgBase.setBody(revoke.getBody());
		sendHttpTask(new SendMsgTask(msgBase));

	}

	/**
	 * Types 1, 2, 3 and 5 (text, image, audio and link, going by the casts elsewhere) are the only
	 * ones that can be favorited or ticked in edit mode.
	 */
	private boolean canFavorite(MsgBase msg) {
		return msg.msgType == 1 || msg.msgType == 2 || msg.msgType == 3 || msg.msgType == 5;
	}

	/**
	 * Calendar messages only offer delete, plus recall for the user's own sent messages still
	 * inside the recall window.
	 */
	private void createCalMsgMenu(final MsgBase msg, boolean isShowRevoke) {
		if (isShowRevoke && msg.createId == PreferenceHelper.getInt("com.veltefen.xuser.userid")) {
			final String[] items = new String[] { "删除", "撤回" };
			new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0: // 删除
						selectedList.add(msg);
						delChat(selectedList);
						break;
					case 1: // 撤回
						revokeMsg(msg);
						break;
					}
				}
			}).create().show();
		} else {
			final String[] items = new String[] { "删除" };
			new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0: // 删除
						selectedList.add(msg);
						delChat(selectedList);
						break;
					case 1: // 批量管理
						selectedList.add(msg);
						enableMoreMenu(true);
						toEditMode();
						break;
					}
				}
			}).create().show();
		}
	}

	/**
	 * Builds the menu by type. Images, audio, links and cards get forward, optional recall, delete
	 * and more. Diary replies and doctor-accept messages (types 10 and 11) get delete and optional
	 * recall. Other types also get favorite, and images add save to gallery. The handler acts on
	 * the label rather than the index, so optional items never shift an action.
	 */
	private void createMultiMediaMenu(final MsgBase msg, boolean isShowRevoke) {
		ArrayList<String> names = new ArrayList<String>();
		if (msg.msgType == 2 || msg.msgType == 3 || msg.msgType == 5 || msg.msgType == 7) {
			names.add("转发");
			if (isShowRevoke && msg.createId == PreferenceHelper.getInt("com.veltefen.xuser.userid")) {
				names.add("撤回");
			}
			names.add("删除");
			names.add("更多");
		} else if (msg.msgType == 10 || msg.msgType == 11) {
			names.add("删除");
			if (isShowRevoke && msg.createId == PreferenceHelper.getInt("com.veltefen.xuser.userid")) {
				names.add("撤回");
			}
		} else {
			names.add("转发");
			names.add("收藏");
			if (isShowRevoke && msg.createId == PreferenceHelper.getInt("com.veltefen.xuser.userid")) {
				names.add("撤回");
			}
			names.add("删除");
			names.add("更多");
		}
		if (msg.msgType == 2) {
			names.add("保存到相册");
		}
		final String[] itemLabels = new String[names.size()];
		for (int i = 0, len = itemLabels.length; i < len; i++) {
			itemLabels[i] = names.get(i);
		}
		new AlertDialog.Builder(this).setItems(itemLabels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String label = itemLabels[which];
				// Every message, business cards (type 7) included, is added to selectedList.
				selectedList.add(msg);
				if (label.equals("删除")) {
					delChat(selectedList);
				} else if (label.equals("转发")) {
					forward();
				} else if (label.equals("收藏")) {
					favorite();
				} else if (label.equals("更多")) {
					enableMoreMenu(true);
					toEditMode();
				} else if (label.equals("撤回")) {
					revokeMsg(msg);
				} else if (label.equals("保存到相册")) {
					// Only type 2 shows this item, so the cast holds. An image without a local
					// file cannot be saved.
					MsgImage imgMsg = (MsgImage)msg;
					if (TextUtils.isEmpty(imgMsg.filePath)) {
						toast("保存失败");
						return;
					}
					if (new GalleryHelper().saveImage2Gallery(imgMsg.filePath, null, "会话图片")) {
						toast("保存成功");
					} else {
						toast("保存失败");
					}
				}
			}
		}).create().show();
	}

	/**
	 * Picks a saved favorite. Result 110 rebuilds it as a new message in this session.
	 */
	private void openFavorite() {
		Intent intent = new Intent(this, FavoriteActivity.class);
		intent.putExtra("com.nu.extra.from.page", ChatActivity.class.getSimpleName());
		intent.putExtra("com.nu.extra.msgcategory", category);
		intent.putExtra("com.nu.extra.sessionid", sessionId);
		startActivityForResult(intent, 110);
	}

	/**
	 * Starts browsing in the Download folder of external storage. Result 121 is sent as a link
	 * message with the file's size.
	 */
	private void openLocalFile() {
		Intent it = new Intent(this, SelectLocalFileToSendActivity.class);
		it.putExtra("path", Environment.getExternalStorageDirectory() + "/Download");
		startActivityForResult(it, 121);
	}

	/**
	 * Room files start at folder id 0 and need room to be set. Result 122 is sent like a local
	 * file.
	 */
	private void openRoomFile() {
		Intent it = new Intent(this, SelectRoomFileToSendActivity.class);
		it.putExtra("com.nu.extra.groupid", room.groupId);
		it.putExtra("pid", 0);
		startActivityForResult(it, 122);
	}

	/**
	 * Result 114 puts the chosen reply into the input rather than sending it.
	 */
	private void openQuickReply() {
		Intent intent = new Intent(this, QuickReplyActivity.class);
		intent.putExtra("com.nu.extra.from.page", ChatActivity.class.getSimpleName());
		startActivityForResult(intent, 114);
	}

	/**
	 * Result 117 sends the chosen library document as a link card.
	 */
	private void openDocs() {
		Intent intent = new Intent(this, DocLibFromChatActivity.class);
		intent.putExtra("com.nu.extra.from.page", ChatActivity.class.getSimpleName());
		startActivityForResult(intent, 117);
	}

	/**
	 * Asks for confirmation, then removes the messages from msgList, refreshes, and deletes them
	 * in the database with the single or group variant. It then empties delList, which callers
	 * pass as selectedList itself. Only msgList is edited; msgList2 changes on its next reload.
	 */
	private void delChat(final ArrayList<MsgBase> delList) {
		confirmDialog = new ConfirmDialog(this, new ConfirmDialog.DialogListener() {
			@Override
			public void ok() {
				confirmDialog.dismiss();
				for (MsgBase msg : delList) {
					msgList.remove(msg);
				}
				enableMoreMenu(false);
				if (msgList != null) {
					mChatAdapter.dataChanged(msgList, false);
				}

				toast("删除成功");

				if (category == 1) {// 单聊删除
					msgDao.delSingleMsgs(delList);
				} else if (category == 2) {// 群聊删除
					msgDao.delGroupMsgs(delList);
				}
				delList.clear();
				toReadMode();
			}

			@Override
			public void cancle() {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.setMessage("确定删除消息？");
		confirmDialog.setConfirm("确定");
		confirmDialog.setCancle("取消");
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.show();
	}

	/**
	 * Swaps the input bar for the forward, favorite and delete bar and redraws the All rows so
	 * their checkboxes appear.
	 */
	private void toEditMode() {
		isEditMode = true;
		chatArea.setVisibility(View.GONE);
		moreArea.setVisibility(View.VISIBLE);
		mChatAdapter.notifyDataSetChanged();
		setLeftBtnTxt("取消");
	}

	/**
	 * Reverse of toEditMode. It also drops the selection, and every bulk action ends by calling
	 * it.
	 */
	private void toReadMode() {
		isEditMode = false;
		selectedList.clear();
		chatArea.setVisibility(View.VISIBLE);
		moreArea.setVisibility(View.GONE);
		mChatAdapter.notifyDataSetChanged();
		setLeftBtnTxt("返回");
	}

	/**
	 * The three bottom actions are enabled or disabled together.
	 */
	private void enableMoreMenu(boolean enable) {
		btnForward.setEnabled(enable);
		btnFavorite.setEnabled(enable);
		btnDel.setEnabled(enable);
	}

	/**
	 * Without storage permission it asks first as request 5, which onRequestPermissionsResult
	 * continues. Otherwise it opens the picker directly with a limit of 9 images.
	 */
	@Override
	public void openGalleryMore() {

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, EXT_STORAGE_REQ_CODE);
		} else {
			Intent intent = new Intent(getBaseContext(), PickImageMainAcitivity.class);
			intent.putExtra("CurrentNum", 0);
			intent.putExtra("MaxImages", 9);
			startActivityForResult(intent, 101);
		}
	}

	/**
	 * Each picked path is shrunk with CommonUtils.ShrinkJpg to 720 by 1280 and sent with both the
	 * original and the shrunk path. Empty paths and failed shrinks are skipped one by one; a
	 * missing or empty list sends nothing.
	 */
	@Override
	protected void handleGalleryResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			final ArrayList<String> list = data.getStringArrayListExtra("ImgList");
			if (list == null || list.size() == 0) {
				return;
			}
			for (String path : list) {
				if (TextUtils.isEmpty(path)) {
					continue;
				}
				String dstPath = CommonUtils.ShrinkJpg(path, 720, 1280);
				if (TextUtils.isEmpty(dstPath)) {
					continue;
				}
				sendImgMsg(path, dstPath);
			}
		}
	}

	/**
	 * After super has handled the result, sends the photo whose paths the superclass keeps in
	 * mCurrentPhotoPath and mCurrScaledPhotoPath.
	 */
	@Override
	protected void handleCaptureResult(int resultCode, Intent data) {
		super.handleCaptureResult(resultCode, data);
		if (resultCode == RESULT_OK) {
			sendImgMsg();
		}
	}

	/**
	 * Creates an image message and shows it at once with status 0. It is then saved and handed to
	 * MultiMediaSender for upload. fileSize is the original file's length cast to int.
	 */
	private void sendImgMsg(String filePath, String scaledFile) {
		MsgImage img = (MsgImage)MsgFactory.newMsg(category, 2);
		img.msgType = 2;
		img.setDstId(sessionId);
		img.msgCategory = category;
		img.status = 0;
		img.flags = 0;
		img.filePath = filePath;
		img.scaledFile = scaledFile;
		// Any error while reading the size leaves fileSize at its default and the message is still
		// sent.
		try {
			img.fileSize = (int)new File(img.filePath).length();
		} catch (Exception e) {
		}
		img.createTime = System.currentTimeMillis();
		img.createId = myid;
		img.srcType = category;
		if (category == 1) {
			img.createType = 1;
			img.srcId = myid;
		} else if (category == 2) {
			img.createType = 1;
			img.srcId = sessionId;
		}
		msgList.add(img);

		if (msgList != null) {
			mChatAdapter.dataChanged(msgList, false);
		}

		msgDao.save(img);
		MultiMediaSender.newInstance().sendMsg(img);
	}

	private void sendImgMsg() {
		sendImgMsg(mCurrentPhotoPath, mCurrScaledPhotoPath);
	}

	/**
	 * Sends str, or the trimmed input when str is null or empty; blank text sends nothing.
	 * Mentions kept in atListArray go out as a JSON array of id strings in atList, for example
	 * ["12","34"]. The input is cleared before the message is shown, saved and sent.
	 */
	private void sendTxtMsg(String str) {
		if (str == null || str.length() == 0) {
			str = chatEdit.getText().toString().trim();
		}
		if (TextUtils.isEmpty(str)) {
			return;
		}
		MsgText txtMsg = (MsgText)MsgFactory.newMsg(category, 1);
		txtMsg.setDstId(sessionId);
		txtMsg.status = 0;
		txtMsg.flags = 0;
		// drop mentioned users whose names are no longer in the text
		for (int i = 0; i < atListArray.size(); i++) {
			String id = atListArray.get(i);
			User user = DAOFactory.getInstance().getUserDAO().getUser(Integer.valueOf(id));
			if (!str.contains(user.getRealName())) {
				// Stepping i back keeps the index on the element that moved into the removed slot.
				atListArray.remove(i);
				i--;
			}
		}
		// atList is rebuilt from scratch on each send. atListArray itself is not emptied here.
		atList = new JSONArray();
		for (int i = 0; i < atListArray.size(); i++) {
			atList.put(atListArray.get(i));
		}
		txtMsg.atList = atList.toString();
		txtMsg.setBody(str);
		txtMsg.msgCategory = category;
		txtMsg.createTime = System.currentTimeMillis();
		txtMsg.createId = myid;
		txtMsg.srcType = category;
		if (category == 1) {
			txtMsg.createType = 1;
			txtMsg.srcId = myid;
		} else if (category == 2) {
			txtMsg.createType = 1;
			txtMsg.srcId = sessionId;
		}
		chatEdit.setText("");

		msgList.add(txtMsg);
		if (msgList != null) {
			mChatAdapter.dataChanged(msgList, false);
		}
		msgDao.save(txtMsg);
		sendHttpTask(new SendMsgTask(txtMsg));
	}

	/**
	 * Same flow as sendImgMsg for a recording: shown, saved and uploaded by MultiMediaSender. The
	 * duration is in seconds and the size is cast to int.
	 */
	private void sendAudioMsg(String filePath, long fileSize, int durationSec) {
		MsgAudio audioMsg = (MsgAudio)MsgFactory.newMsg(category, 3);
		audioMsg.flags = 0;
		audioMsg.setDstId(sessionId);
		audioMsg.status = 0;
		audioMsg.duration = durationSec;
		audioMsg.filePath = filePath;
		audioMsg.msgCategory = category;
		audioMsg.createTime = System.currentTimeMillis();
		audioMsg.createId = myid;
		audioMsg.srcType = category;
		audioMsg.filesize = (int)fileSize;
		if (category == 1) {
			audioMsg.createType = 1;
			audioMsg.srcId = myid;
		} else if (category == 2) {
			audioMsg.createType = 1;
			audioMsg.srcId = sessionId;
		}
		msgList.add(audioMsg);
		if (msgList != null) {
			mChatAdapter.dataChanged(msgList, false);
		}
		msgDao.save(audioMsg);
		MultiMediaSender.newInstance().sendMsg(audioMsg);
	}

	/**
	 * Sends a link card; without a url nothing is sent. The factory is always asked for category
	 * 1, type 5, and msgCategory is then set to the real category. size is -1 for library docs and
	 * the file length for picked files. getHtmlView uses size above 0 to choose a file-type icon
	 * instead of the icon url.
	 */
	private void sendHtmlMsg(String icon, String title, String intro, String url, long size) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		MsgHtml htmlMgr = (MsgHtml)MsgFactory.newMsg(1, 5);
		htmlMgr.setDstId(sessionId);
		htmlMgr.status = 0;
		htmlMgr.flags = 0;
		htmlMgr.msgCategory = category;
		htmlMgr.createTime = System.currentTimeMillis();
		htmlMgr.createId = myid;
		htmlMgr.srcType = category;
		if (category == 1) {
			htmlMgr.createType = 1;
			htmlMgr.srcId = myid;
		} else if (category == 2) {
			htmlMgr.createType = 1;
			htmlMgr.srcId = sessionId;
		}
		htmlMgr.setUrl(url);
		htmlMgr.setTitle(title);
		htmlMgr.setIcon(icon);
		htmlMgr.setIntro(intro);
		htmlMgr.setSize(size);
		msgList.add(htmlMgr);
		if (msgList != null) {
			mChatAdapter.dataChanged(msgList, false);
		}

		msgDao.save(htmlMgr);
		sendHttpTask(new SendMsgTask(htmlMgr));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = newConfig.orientation;
	}

	/**
	 * In edit mode the left text button cancels the selection instead of closing the screen.
	 */
	@Override
	public void leftTxtBtnClick(View v) {
		if (isEditMode) {
			toReadMode();
		} else {
			finish();
		}
	}

	/**
	 * Back leaves edit mode first; only a press outside edit mode reaches the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && isEditMode) {
			toReadMode();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Releases the shared player and unregisters gul from UserDataContainer, undoing the setup
	 * done in onCreate.
	 */
	@Override
	protected void onDestroy() {
		if (micPlayer != null) {
			micPlayer.release();
		}
		if (udc != null) {
			udc.release(gul);
		}
		super.onDestroy();
	}

	private MicPlayer.PlayListener playListener = new MicPlayer.PlayListener() {

		// When the finished path belongs to a loaded message, the current clip is stopped so its
		// icon and status reset. setData refreshes the adapter's copy without telling the list.
		@Override
		public void onCompletion(String path) {
			if (TextUtils.isEmpty(path)) {
				return;
			}
			for (int i = 0; i < msgList.size(); i++) {
				MsgBase msg = msgList.get(i);
				String curPath = msg.filePath;
				if (path.equals(curPath)) {
					stopAudio(lastAudioView, lastAudioMsg);
					mChatAdapter.setData(msgList);
					break;
				}
			}

		}

		// For a received clip whose playback failed, deletes the file, clears filePath and sets
		// status 7, so the row shows the failed icon. getAudioItemView does not download a status
		// 7 message again; the re-receive item in showMsgStatus sets status 1 so the next redraw
		// fetches it. The user's own recordings are left alone.
		@Override
		public void onException(String path) {
			for (MsgBase msg : msgList) {
				if (msg instanceof MsgAudio) {
					MsgAudio amsg = (MsgAudio)msg;
					if (amsg.createId != myid) {
						String etpah = amsg.filePath;
						if (path.equals(etpah)) {
							stopAudio(lastAudioView, lastAudioMsg);
							File smrfile = new File(amsg.filePath);
							smrfile.delete();
							amsg.filePath = "";
							amsg.status = 7;
							msgDao.update(amsg);
							mChatAdapter.setData(msgList);
							mChatAdapter.notifyDataSetChanged();
							toast("音频受损，播放失败");
							break;
						}

					}
				}
			}
		}
	};

	/**
	 * Attachment grid. The doctor set is used when the role preference is 4 or myid is 4,
	 * otherwise the user set. getCount and getView make the same test, so counts and labels agree.
	 * Each cell is inflated fresh.
	 */
	private class AddAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (PreferenceHelper.getInt("com.veltefen.xuser.role") != 4 && myid != 4) {
				return chatAddTextsUser.length;
			} else {
				return chatAddTextsDoct.length;
			}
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
			LayoutInflater inflater = LayoutInflater.from(getBaseContext());
			View view = inflater.inflate(R.layout.item_chat_add, null);
			ImageView imgView = (ImageView)view.findViewById(R.id.image);
			TextView textView = (TextView)view.findViewById(R.id.text);
			if (PreferenceHelper.getInt("com.veltefen.xuser.role") != 4 && myid != 4) {
				imgView.setImageResource(chatAddImgResIdsUser[position]);
				textView.setText(chatAddTextsUser[position]);
			} else {
				imgView.setImageResource(chatAddImgResIdsDoct[position]);
				textView.setText(chatAddTextsDoct[position]);
			}
			return view;
		}
	}

	/**
	 * A proximity reading below a tenth of the sensor's maximum range counts as near and routes
	 * playback to the earpiece; otherwise the speaker is used. For example, a maximum of 5 gives a
	 * threshold of 0.5, so a reading of 0 switches to the earpiece. The listener is registered
	 * only while a clip plays.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		f_proximiny = event.values[0];
		if (f_proximiny < mProximiny.getMaximumRange() / 10) {
			setSpeakerphoneOn(false);
		} else {
			setSpeakerphoneOn(true);
		}
	}

	/**
	 * For the earpiece it turns off the speaker, resets routing through
	 * android.media.AudioSystem.setForceUse reached by reflection, and then enters
	 * MODE_IN_COMMUNICATION. The method is looked up before either branch, so if the lookup fails
	 * the speaker is not switched on either. Errors are printed and the remaining steps are
	 * skipped.
	 */
	private void setSpeakerphoneOn(boolean on) {
		try {
			Class clz = Class.forName("android.media.AudioSystem");
			Method setForceUse = clz.getMethod("setForceUse", new Class[] { int.class, int.class });
			if (on) {
				audioManager.setMicrophoneMute(false);
				audioManager.setSpeakerphoneOn(true);
				audioManager.setMode(AudioManager.MODE_NORMAL);
			} else {
				audioManager.setSpeakerphoneOn(false);
				audioManager.setMode(AudioManager.MODE_NORMAL);
				setForceUse.invoke(null, /* FOR_COMMUNICATION */0, /* FORCE_NONE */0);
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Opens the content of a tapped message by type. Types without a case do nothing.
	 */
	private class OnMsgClickListener implements OnClickListener {
		private MsgBase msg;

		public OnMsgClickListener(MsgBase msg) {
			this.msg = msg;
		}

		@Override
		public void onClick(View v) {
			switch (msg.msgType) {
			case 2:
				MsgImage sMsg = (MsgImage)msg;
				ArrayList<String> imgs = new ArrayList<String>();
				int idx = 0;
				int pos = 0;
				for (MsgBase msgBase : msgList) {
					if (msgBase.msgType != 2) {
						continue;
					}

					MsgImage msgImg = (MsgImage)msgBase;
					new String();
					String imgF = "file://"; // local file
					if (TextUtils.isEmpty(msgImg.url)) {
						imgF += msgImg.filePath;
					} else {
						imgF = msgImg.url;
					}
					imgs.add(imgF);
					if (sMsg.msgId == msgBase.msgId) {
						pos = idx;
						continue;
					}
					idx++;
				}
				Intent bintent = new Intent(XApp.getInstance(), ImagePagerActivity.class);
				bintent.putExtra("image_urls", imgs);
				bintent.putExtra("image_index", pos);
				startActivity(bintent);
				break;

			case 5: {
				MsgHtml shtmlMsg = (MsgHtml)msg;
				Intent intentToWeb = new Intent();
				intentToWeb.setClass(getBaseContext(), WebViewActivity.class);
				intentToWeb.putExtra("SIZE", shtmlMsg.size);
				intentToWeb.putExtra("TITLE", shtmlMsg.title);
				intentToWeb.putExtra("com.nu.extra.url", CommonUtils.getAddedUrl(shtmlMsg.url));
				startActivity(intentToWeb);
			}
				break;

			case 7: {
				MsgVCard sMsgVcard = (MsgVCard)msg;
				User usr = DAOFactory.getInstance().getUserDAO().getUser(sMsgVcard.getUserId());
				Intent intentUserInfo = new Intent(getBaseContext(), UserInfoActivity.class);
				intentUserInfo.putExtra("com.nu.extra.userid", sMsgVcard.getUserId());
				if (usr != null) {
					intentUserInfo.putExtra("com.nu.extra.user", usr);
				}
				startActivity(intentUserInfo);
			}
				break;

			case 9: {
				MsgCalendar calendarMsg = (MsgCalendar)msg;
				Intent intentToWeb = new Intent();
				intentToWeb.setClass(getBaseContext(), WebViewActivity.class);
				intentToWeb.putExtra("com.nu.extra.title", "日程提醒内容");

				// The calendar detail page is the constant url with the message's calendar_id as a
				// query parameter.
				intentToWeb.putExtra("com.nu.extra.url", CommonUtils.getAddedUrl(Const.CALENDAR_DETAIL_URL + "?calendar_id=" + calendarMsg.calendar_id));
				startActivity(intentToWeb);

			}
				break;

			case 10: {
				MsgDiaryReply diaryReply = (MsgDiaryReply)msg;
				Intent intentToWeb = new Intent();
				intentToWeb.setClass(getBaseContext(), WebViewActivity.class);
				intentToWeb.putExtra("com.nu.extra.title", diaryReply.title);
				intentToWeb.putExtra("com.nu.extra.url", diaryReply.href);
				startActivity(intentToWeb);
			}
				break;

			case 11: {
				Intent intentToAccept = new Intent(getBaseContext(), DoctorAcceptActivity.class);
				// Passes the raw body from genMsgBody to DoctorAcceptActivity.
				intentToAccept.putExtra("com.veltefen.extra.msg", msg.genMsgBody());
				startActivity(intentToAccept);
			}
				break;
			}
		}
	}

	/**
	 * Picks the long-press menu by type. Recall is offered only for status 2 messages that also
	 * pass isShowRevoke. It returns true, so no click follows the long press.
	 */
	private class OnMsgLongClickListener implements OnLongClickListener {
		private MsgBase msg;

		public OnMsgLongClickListener(MsgBase msg) {
			this.msg = msg;
		}

		@Override
		public boolean onLongClick(View v) {
			// Lets the text view's touch handler drop the ACTION_UP that ends this press.
			isLongClick = true;
			switch (msg.msgType) {
			case 1:
				if (msg.status != 2) {
					createTxtMsgMenu(msg, false);
				} else {
					createTxtMsgMenu(msg, isShowRevoke(msg));
				}
				break;
			case 9:
				if (msg.status != 2) {
					createCalMsgMenu(msg, false);
				} else {
					createCalMsgMenu(msg, isShowRevoke(msg));
				}
				break;
			default:
				if (msg.status != 2) {
					createMultiMediaMenu(msg, false);
				} else {
					createMultiMediaMenu(msg, isShowRevoke(msg));
				}
				break;
			}
			return true;
		}
	}

	/**
	 * The recall window is 2 minutes, 120000 ms. A message created 90 s ago passes and one created
	 * 121 s ago does not; a createTime in the future gives a negative elapse and also passes.
	 */
	private boolean isShowRevoke(MsgBase msg) {
		long elapse = System.currentTimeMillis() - msg.createTime;
		return elapse <= 2 * 60 * 1000;
	}

	/**
	 * Registered with UserDataContainer in onCreate and released in onDestroy. Its callback
	 * ignores results.
	 */
	private class GetUserListener implements UserDataContainer.UserObserver {
		@Override
		public void getFinish(User u) {

		}
	}

	/**
	 * Appends broadcast messages created by sessionId in the current category and marks their row
	 * read by local id. All others are ignored, and msgList2 is not updated here.
	 */
	private class DataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.veltefen.xuser.extra.new.msg".equals(intent.getAction())) {
				MsgBase msg = (MsgBase)intent.getSerializableExtra("com.veltefen.extra.msg");
				if (msg.createId != sessionId) {
					return;
				}
				if (category != msg.msgCategory) {
					return;
				}

				msgDao.updateUnread2read_rowid(msg.id, category);
				msgList.add(msg);
				if (msgList != null) {
					mChatAdapter.dataChanged(msgList, false);
				}

			}
		}
	}

	/**
	 * Status 4 is the playing state set by playAudio, so tapping the playing clip stops it and any
	 * other tap plays.
	 */
	private void onAudioClick(ImageView iv, MsgBase msg) {
		if (msg.status == 4) {
			stopAudio(iv, msg);
		} else {
			playAudio(iv, msg);
		}
	}

	/**
	 * Stops the previous clip first so only one plays and one icon animates. It then marks this
	 * message as playing, starts the left or right animated icon, registers the proximity sensor
	 * for earpiece switching and plays the file. A missing file only shows a toast.
	 */
	private void playAudio(ImageView iv, MsgBase msg) {
		File fil = new File(msg.filePath);
		if (!fil.exists()) {
			toast("音频受损，播放失败");
			return;
		}

		stopAudio(lastAudioView, lastAudioMsg);
		lastAudioMsg = msg;
		lastAudioView = iv;

		msg.status = 4;
		if (myid != msg.createId) {
			iv.setImageResource(R.drawable.left_audio_play);
		} else {
			iv.setImageResource(R.drawable.right_audio_play);
		}
		AnimationDrawable drawable = (AnimationDrawable)iv.getDrawable();
		drawable.start();

		sensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);// 注册距离监听器，设定语音的播放渠道。

		micPlayer.play(msg.filePath);

	}

	/**
	 * Does nothing unless both view and message are given and the message is in playing status 4.
	 * It then sets status 2, stops the animation (errors ignored) and, in finally, restores the
	 * still icon, unregisters the sensor and stops the player.
	 */
	private void stopAudio(ImageView iv, MsgBase msg) {
		if (iv == null) {
			return;
		}

		if (msg == null) {
			return;
		}
		if (msg.status != 4) {
			return;
		}

		msg.status = 2;
		try {
			AnimationDrawable drawable = (AnimationDrawable)iv.getDrawable();
			drawable.stop();

		} catch (Exception e) {

		} finally {
			if (myid == msg.createId) {
				iv.setImageResource(R.drawable.ic_chat_in_audio);
			} else {
				iv.setImageResource(R.drawable.ic_chat_out_audio);
			}
			sensorManager.unregisterListener(this);// 注销距离监听器。
			micPlayer.stop();
		}
	}

	/**
	 * The null check makes repeated calls harmless.
	 */
	private void registerReceiver() {
		if (dataReceiver == null) {
			this.dataReceiver = new DataReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.veltefen.xuser.extra.new.msg");
			registerReceiver(dataReceiver, filter);
		}
	}

	/**
	 * The field is reset to null so the next onResume registers again.
	 */
	private void unRegisterReceiver() {
		if (dataReceiver != null) {
			this.unregisterReceiver(dataReceiver);
			dataReceiver = null;
		}
	}

	/**
	 * Handles results of screens started here, by request code: 110 favorite, 112 info screen,
	 * 113, 114 quick reply, 117 library doc, 121 local file, 122 room file and 205 @ picker.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 110:
			if (resultCode == RESULT_OK) {
				MsgBase favMsg = (MsgBase)data.getSerializableExtra("com.veltefen.extra.msg");
				if (favMsg == null) {
					break;
				}
				// A favorite is resent as a new message of the same type, with its body copied and
				// parsed again. A type the factory cannot build is dropped.
				MsgBase newMsg = MsgFactory.newMsg(category, favMsg.msgType);
				if (newMsg == null) {
					break;
				}
				newMsg.setDstId(sessionId);
				newMsg.setBody(favMsg.getBody());
				newMsg.parseMsgBody();
				newMsg.status = 0;
				newMsg.flags = 0;
				newMsg.msgCategory = category;
				newMsg.createTime = System.currentTimeMillis();
				newMsg.createId = myid;
				newMsg.srcType = category;
				newMsg.ownerId = myid;
				// msgId is the current millis plus a random int from the full signed range, so it
				// can land up to about two billion above or below now. This makes it unlikely to
				// match the favorite's original id.
				newMsg.msgId = System.currentTimeMillis();
				newMsg.msgId += (long)new Random().nextInt();
				if (category == 1) {
					newMsg.createType = 1;
					newMsg.srcId = myid;
				} else if (category == 2) {
					newMsg.createType = 1;
					newMsg.srcId = sessionId;
				}
				chatEdit.setText("");
				msgList.add(newMsg);
				if (msgList != null) {
					mChatAdapter.dataChanged(msgList, false);
				}
				msgDao.save(newMsg);
				sendHttpTask(new SendMsgTask(newMsg));
			}
			break;
		// Reloads user or room from the local tables, since the info screen may have changed them,
		// and then reloads messages.
		case 112:
			if (user != null && user.userId > 0) {
				user = DAOFactory.getInstance().getUserDAO().getUser(user.userId);
			}
			if (room != null) {
				room = DAOFactory.getInstance().getMeetingRoomDAO().getGroup(room.groupId);
			}
			initData();
			break;
		case 113:
			if (resultCode == RESULT_OK) {
				toReadMode();
			}
			break;
		case 114:
			if (resultCode == RESULT_OK) {
				// A reply with content fills the input and moves the cursor to the end. It closes
				// the panels and toggles the keyboard with hideFlags 2 (HIDE_NOT_ALWAYS), then
				// records the use through useQuickReply.
				QuickReplyMsg reply = (QuickReplyMsg)data.getSerializableExtra("com.veltefen.extra.msg");
				if (reply.content.length() > 0) {
					chatEdit.setText(reply.content);
					kbShowingOrHiding = true;
					hide(addArea);
					hide(soundRecordView);
					hide(emojiView);
					chatEdit.requestFocus();
					chatEdit.setSelection(chatEdit.getText().length());
					imm.toggleSoftInput(0, 2);
					msgDao.useQuickReply(reply.svr_id, reply.type);
				}
			}
			break;
		case 117:
			if (resultCode == RESULT_OK) {
				DocLibDoc doc = (DocLibDoc)data.getSerializableExtra("com.veltefen.extra.msg");
				// Library docs are sent as links with size -1, so their own icon is shown.
				sendHtmlMsg(doc.icon, doc.title, doc.desc, doc.url, -1);
			}
			break;
		case 121:
			if (resultCode == RESULT_OK) {
				// Picked files report their size, defaulting to 0. A size above 0 makes
				// getHtmlView pick an icon by file extension.
				long size = data.getLongExtra("size", 0);
				sendHtmlMsg("", data.getStringExtra("title"), data.getStringExtra("desc"), data.getStringExtra("url"), size);
			}
			break;
		case 122:
			if (resultCode == RESULT_OK) {
				long size = data.getLongExtra("size", 0);
				sendHtmlMsg("", data.getStringExtra("title"), data.getStringExtra("desc"), data.getStringExtra("url"), size);
			}
			break;
		case 205:
			if (resultCode == RESULT_OK) {
				// Appends the picked name to the text saved when @ was typed and records the id
				// once for sendTxtMsg.
				String name = data.getStringExtra("NAME");
				String id = data.getStringExtra("ID");
				chatEdit.setText(saveEdit + name + " ");
				chatEdit.setSelection(chatEdit.getText().length());
				if (!TextUtils.isEmpty(id) && !atListArray.contains(id)) {
					atListArray.add(id);
				}
				imm.toggleSoftInput(0, 2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Receives every finished HttpTask and branches by task type. The user and room branches only
	 * apply while the conversation's user or room is still missing.
	 */
	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof SendMsgTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				handleSendMsg((SendMsgTask)task);
			} else {
				toast(task.getErrorMsg());
			}
		} else if (task instanceof GetUserInfoTask && user == null && category == 1) {
			// Finishes a deferred single-chat setup from the user the task has just stored. If the
			// user is still missing, the screen closes.
			cancelPd();
			user = DAOFactory.getInstance().getUserDAO().getUser(sessionId);
			if (user != null) {
				onUserOrGroupObjReady();
			}
			if (user == null) {
				toastL("用户信息获取失败");
				finish();
			}
		} else if (task instanceof GetHealthMeetingRoomListMineTask && room == null && category == 2) {
			// An empty room list means the user has left the room: the conversation's last-message
			// entry is deleted before closing.
			cancelPd();
			room = DAOFactory.getInstance().getMeetingRoomDAO().getGroup(sessionId);
			if (room != null) {
				onUserOrGroupObjReady();
			}
			if (room == null) {
				if (((GetHealthMeetingRoomListMineTask)task).roomList.size() == 0) {
					toastL("你已经不在这个会议室里了");
					msgDao.delLastMessage(sessionId, 2);
				} else {
					toastL("会议室信息获取失败");
				}
				finish();
			}
		} else if (task instanceof GetHealthMeetingRoomInfoTask && room == null && category == 2) {
			cancelPd();
			room = DAOFactory.getInstance().getMeetingRoomDAO().getGroup(sessionId);
			if (room != null) {
				onUserOrGroupObjReady();
			} else {
				toastL("你已经不在这个会议室里了");
				msgDao.delLastMessage(sessionId, 2);
				finish();
			}
		} else if (task instanceof PushTask) {
			// A kick notice opens a dialog whose only button closes the chat.
			PushTask pushTask = (PushTask)task;
			if (pushTask.msg != null) {
				handlePushMsg(pushTask.msg);
			}
			if (pushTask.isGroupKick) {
				showGroupKickDialog(pushTask.groupKickMsg);
			}
		} else if (task instanceof UploadTask) {
			// A failed upload just redraws the All list.
			if (task.getResultCode() != HttpTask.ResultCode.OK) {
				if (msgList != null) {
					mChatAdapter.dataChanged(msgList, false);
				}
			}
		} else if (task instanceof DelMeetingRoomTask || task instanceof ExitMeetingRoomTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				finish();
			}
		} else if (task instanceof AddFavoriteTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				toast("收藏成功");
			}
		} else if (task instanceof GetGroupNoticeTask) {
			GetGroupNoticeTask noticeTask = (GetGroupNoticeTask)task;
			// Notice text is refreshed only for this room, only with code 0, and only while the
			// bar is visible.
			if (room != null && room.groupId == noticeTask.groupid && noticeTask.getCode() == 0 && noticeBar.getVisibility() == View.VISIBLE) {
				noticeTxt.setText(noticeTask.notice);
			}
		} else if (task instanceof UpdateGroupNoticeTask) {
			UpdateGroupNoticeTask noticeTask = (UpdateGroupNoticeTask)task;
			if (room != null && room.groupId == noticeTask.groupid && noticeTask.getCode() == 0 && noticeBar.getVisibility() == View.VISIBLE) {
				noticeTxt.setText(noticeTask.mNotice);
			}
		} else if (task instanceof GetGroupUsersTask) {
			GetGroupUsersTask usersTask = (GetGroupUsersTask)task;
			// A positive member count from the server replaces the header title.
			if (usersTask.count > 0 && room != null) {
				setHeaderTitle(room.groupName + "(" + usersTask.count + ")");
			}
		} else if (room != null && task instanceof GroupSettingTask) {
			// A changed nickname is copied onto the room object.
			GroupSettingTask settingTask = (GroupSettingTask)task;
			if (settingTask.nickname != null) {
				room.mynick = settingTask.nickname;
			}
		}
	}

	/**
	 * Cancel does nothing and taps outside are ignored, so the user can only confirm and leave.
	 */
	private void showGroupKickDialog(String message) {
		confirmDialog = new ConfirmDialog(this, new ConfirmDialog.DialogListener() {
			@Override
			public void ok() {
				confirmDialog.dismiss();
				finish();
			}

			@Override
			public void cancle() {
			}
		});
		confirmDialog.setMessage(message);
		confirmDialog.setConfirm("确定");
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.show();
	}

	/**
	 * Copies the sent message's status and server msgId onto the row with the same local id and
	 * saves it. For a recall (type 14), every row with that msgId becomes type 14, and if it is
	 * the last row the conversation's last-message entry is updated too. Result code 8, unless the
	 * status is 5, asks the user to add the peer as a friend.
	 */
	private void handleSendMsg(SendMsgTask task) {
		MsgBase sent = task.msg;
		for (MsgBase msg : msgList) {
			if (msg.id != sent.id) {
				continue;
			}
			msg.status = sent.status;
			msg.msgId = sent.msgId;
			msgDao.update(msg);
		}
		if (sent.msgType == 14) {
			for (int i = 0; i < msgList.size(); i++) {
				if (msgList.get(i).msgId == sent.msgId) {
					MsgBase msg = msgList.get(i);
					msg.msgType = sent.msgType;
					msgDao.update(msg);
					if (i == msgList.size() - 1) {
						msgDao.updateLastMessage(msg);
					}
				}
			}
		}
		if (msgList != null) {
			mChatAdapter.dataChanged(msgList, false);
		}
		if (task.getResultCode().getCode() == 8 && sent.status != 5) {
			needAuth();
		}
	}

	/**
	 * Single chat only: in a room user is null and nothing is shown.
	 */
	private void needAuth() {
		if (user == null) {
			return;
		}
		confirmDialog = new ConfirmDialog(this, new ConfirmDialog.DialogListener() {
			@Override
			public void ok() {
				confirmDialog.dismiss();
				Intent intent = new Intent(getBaseContext(), AddFriendMsgActivity.class);
				intent.putExtra("com.nu.extra.userid", user.userId);
				startActivity(intent);
			}

			@Override
			public void cancle() {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.setMessage(user.realName + "开启了好友验证请求，你还不是对方的好友，请先发送好友验证请求，对方通过后，才能聊天。是否加对方为好友?");
		confirmDialog.setConfirm("添加");
		confirmDialog.setCancle("取消");
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.show();
	}

	/**
	 * Sends a pushed message to the list of the selected tab.
	 */
	private void handlePushMsg(MsgBase msg) {
		if (radioGroup.getCheckedRadioButtonId() == R.id.all_radio_button) {
			int size = msgList.size();
			// skip messages already among the latest ones
			for (int i = 1; i < 10 && size >= i; i++) {
				// At most the last 9 rows are compared: with size 3 it checks indexes 2, 1 and 0;
				// with size 20 it checks 19 down to 11.
				if (msgList.get(size - i).msgId == msg.msgId) {
					return;
				}
			}
			if (mChatAdapter == null || category != msg.msgCategory) {
				return;
			}
			msgDao.updateUnread2read_user(sessionId, category);
			if (msg.msgCategory == 1) {
				// In a chat with oneself only messages from and to myid match. Otherwise the
				// message must come from the peer or go to the peer.
				if ((myid == sessionId && msg.getDstId() == myid && msg.createId == myid)
						|| (myid != sessionId && (msg.createId == sessionId || msg.getDstId() == sessionId))) {
					// A recall names the original message in its JSON body under msgid. That row's
					// type becomes 14 and, if it is the last row, the stored last message is
					// updated. The recall itself is not appended.
					if (msg.msgType == 14) {
						for (int i = 0; i < msgList.size(); i++) {
							try {
								if (msgList.get(i).msgId == new JSONObject(msg.getBody()).getLong("msgid")) {
									msgList.get(i).msgType = msg.msgType;
									if (i == msgList.size() - 1) {
										MsgBase last = msgList.get(i);
										last.msgType = msg.msgType;
										msgDao.updateLastMessage(last);
									}
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (msgList != null) {
							mChatAdapter.dataChanged(msgList, false);
						}
						return;
					}
					msgList.add(msg);
					if (msgList != null) {
						mChatAdapter.dataChanged(msgList, false);
					}
				}
			} else if (msg.msgCategory == 2 && msg.srcId == sessionId) {
				if (msg.msgType == 14) {
					for (int i = 0; i < msgList.size(); i++) {
						try {
							if (msgList.get(i).msgId == new JSONObject(msg.getBody()).getLong("msgid")) {
								msgList.get(i).msgType = msg.msgType;
								if (i == msgList.size() - 1) {
									MsgBase last = msgList.get(i);
									last.msgType = msg.msgType;
									msgDao.updateLastMessage(last);
								}
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (msgList != null) {
						mChatAdapter.dataChanged(msgList, false);
					}
					return;
				}
				msgList.add(msg);
				if (msgList != null) {
					mChatAdapter.dataChanged(msgList, false);
				}
			} else if (msg.msgCategory == 0 && category == 2 && msg.srcId == sessionId
					&& (msg instanceof NotifyAcceptGroupInvite || msg instanceof NotifyLeaveGroup)) {
				// System notices (category 0) are shown in a room only for accepted invites and
				// members leaving.
				msgList.add(msg);
				if (msgList != null) {
					mChatAdapter.dataChanged(msgList, false);
				}
			}
		} else if (radioGroup.getCheckedRadioButtonId() == R.id.mine_radio_button) {
			// The Mine tab keeps only room messages whose sender is in idList. msgList is not
			// touched on this path.
			int size = msgList2.size();
			for (int i = 1; i < 10 && size >= i; i++) {
				if (msgList2.get(size - i).msgId == msg.msgId) {
					return;
				}
			}
			if (mChatAdapter2 != null && category == msg.msgCategory) {
				msgDao.updateUnread2read_user(sessionId, category);
				if (msg.msgCategory == 2 && msg.srcId == sessionId && idList.contains(msg.createId)) {
					msgList2.add(msg);
					if (msgList2 != null) {
						mChatAdapter2.dataChanged(msgList2, false);
					}
				}
			}
		}
	}

	/**
	 * Today's messages show only HH:mm; others get the full date. For example, a message from
	 * today at 09:05 prints 09:05, while one from an earlier day prints year, month and day before
	 * 09:05.
	 */
	private String formatDate(long time) {
		Calendar cal = Calendar.getInstance();
		int nowYear = cal.get(Calendar.YEAR);
		int nowMonth = cal.get(Calendar.MONTH);
		int nowDay = cal.get(Calendar.DAY_OF_MONTH);
		cal.setTimeInMillis(time);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		if (nowYear == year && nowMonth == month && nowDay == day) {
			return DateUtils.dateFormat(new Date(time), "HH:mm");
		}
		return DateUtils.dateFormat(new Date(time), "yyyy年M月d日 HH:mm");
	}

	/**
	 * Touching the list closes the keyboard and all panels and resets isText. Touching the input
	 * closes the panels and flags the coming keyboard show. It returns false, so scrolling, clicks
	 * and cursor placement still happen.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == mChatListView) {
			imm.hideSoftInputFromWindow(chatEdit.getWindowToken(), 0);
			hide(addArea);
			hide(soundRecordView);
			hide(emojiView);
			isText = isVisible(chatEdit);
		} else if (v == chatEdit) {
			kbShowingOrHiding = true;
			hide(addArea);
			hide(soundRecordView);
			hide(emojiView);
		}
		return false;
	}

	/**
	 * Adapter of the Mine list. getCount and getView read the activity's msgList2 directly. The
	 * private copy filled by dataChanged and setData is used only to set time labels on the shared
	 * message objects.
	 */
	public class ChatAdapter2 extends BaseAdapter {
		private Context context;
		private ArrayList<MsgBase> msgList = new ArrayList<MsgBase>();

		public ChatAdapter2(Context context) {
			this.context = context;
		}

		/**
		 * Labels the first message and each one at least 5 minutes after the last labelled one.
		 * For example, 10:00, 10:03, 10:06 and 10:12 label 10:00, 10:06 and 10:12. showTime is
		 * only ever set to true here, and lastTimeTag is shared with ChatAdapter.
		 */
		public void dataChanged(ArrayList<MsgBase> list, boolean scrollToBottom) {
			msgList.clear();
			msgList.addAll(list);
			if (scrollToBottom) {
				mChatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			} else {
				mChatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
			}
			for (int i = 0; i < msgList.size(); i++) {
				MsgBase msg = msgList.get(i);
				if (i == 0) {
					lastTimeTag = msg.createTime;
					msg.showTime = true;
				} else {
					if (msg.createTime - lastTimeTag >= 5 * 60 * 1000) {
						lastTimeTag = msg.createTime;
						msg.showTime = true;
					}
				}
			}
			notifyDataSetChanged();
		}

		public void setData(ArrayList<MsgBase> newList) {
			msgList.clear();
			msgList.addAll(newList);
		}

		@Override
		public int getCount() {
			return msgList2.size();
		}

		@Override
		public Object getItem(int idx) {
			return null;
		}

		@Override
		public long getItemId(int idx) {
			return 0;
		}

		/**
		 * Builds Mine rows with the same steps as ChatAdapter.getView. The avatar click reads
		 * room.groupId with no fallback, relying on this tab being used in rooms.
		 */
		@Override
		public View getView(int idx, View convertView, ViewGroup parent) {
			MsgBase msg = msgList2.get(idx);

			User fromUser = null;
			if (category == 1) {
				fromUser = DAOFactory.getInstance().getUserDAO().getUser(msg.srcId);
			} else if (category == 2) {
				fromUser = DAOFactory.getInstance().getUserDAO().getUser(msg.createId);
			}

			if (msg.msgCategory == 0) {
				return getNoticeView(msg);
			}

			if (fromUser != null) {
				msg.user = fromUser;
			}

			if (msg.createId != myid) {
				if (fromUser == null) {
					if (category == 1) {
						udc.getUser(msg.createId);
					} else if (category == 2) {
						udc.getUser(msg.createId);
					}
				}
			}

			View view = null;
			if (msg.msgType == 14) {
				view = getRevokeView(msg, null);
			} else {
				view = getItemView(msg);

				TextView userName = (TextView)view.findViewById(R.id.username);
				if (msg.msgCategory == 2) {
					if (room != null && room.show_name == true) {
						if (userName != null && fromUser != null) {
							userName.setVisibility(View.VISIBLE);
							if (fromUser.sex == 1) {
								userName.setTextColor(0xff21aeba);
							} else if (fromUser.sex == 2) {
								userName.setTextColor(0xfffb008a);
							} else if (fromUser.sex == 3) {
								userName.setTextColor(0xff7a7a7a);
							}
							userName.setText(fromUser.getDisplayName());
						}
					} else {
						if (userName != null) {
							userName.setVisibility(View.GONE);
						}
					}

				}
				view.setTag(new Long(msg.msgId));

				if (idx == msgList2.size() - unReadCnt && isUnReadHintLayoutClicked == true) {
					showMsgUnreadhint(view, msg);
				} else {
					showMsgTime(view, msg);
				}

				ImageView avatar = (ImageView)view.findViewById(R.id.avatar);
				setAvatar(avatar, msg);
				if (msg.msgCategory == 2) {
					if (msg.createId != myid) {
						User u = fromUser;
						avatar.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (u != null) {
									int index = chatEdit.getSelectionStart();
									Editable et = chatEdit.getText();
									et.insert(index, " @" + u.getRealName() + " ");
									chatEdit.setSelection(chatEdit.getText().length());
									if (!atListArray.contains(String.valueOf(u.userId))) {
										atListArray.add(String.valueOf(u.userId));
									}
								}
								return true;
							}
						});
					}
				}
				final CheckBox chk = (CheckBox)view.findViewById(R.id.chk);
				if (isEditMode) {
					chk.setVisibility(View.VISIBLE);
					chk.setChecked(false);
					for (MsgBase m : selectedList) {
						if (m.id == msg.id && canFavorite(msg)) {
							chk.setChecked(true);
							break;
						}
					}
					avatar.setOnClickListener(null);
				} else {
					chk.setVisibility(View.GONE);
					final User user = fromUser;
					setClickListener(avatar, new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getBaseContext(), HealthMeetingRoomUserInfoActivity.class);
							if (myid == msg.createId) {
								intent.putExtra("com.nu.extra.groupid", room.groupId);
								intent.putExtra("com.nu.extra.userid", msg.createId);
								intent.putExtra("com.nu.extra.user", CommonUtils.getSelfInfo());
								startActivity(intent);
							} else if (user != null) {
								intent.putExtra("com.nu.extra.groupid", room.groupId);
								intent.putExtra("com.nu.extra.userid", msg.createId);
								intent.putExtra("com.nu.extra.user", user);
								startActivity(intent);
							}
						}
					});
					setDBClickListener(avatar, new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (user != null) {
								chatEdit.append("@" + user.getDisplayName() + " ");
								chatEdit.requestFocus();
								chatEdit.setSelection(chatEdit.getText().length());
							}
						}
					});
				}
				showMsgStatus(view, msg);
			}

			return view;
		}
	}

	/**
	 * Adapter of the All list, working on its own copy of msgList made by dataChanged or setData.
	 * setData alone does not tell the list to redraw.
	 */
	public class ChatAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<MsgBase> msgList = new ArrayList<MsgBase>();

		public ChatAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Same time-label rule as ChatAdapter2: the first message, then each at least 5 minutes
		 * after the last labelled one.
		 */
		public void dataChanged(ArrayList<MsgBase> list, boolean scrollToBottom) {
			msgList.clear();
			msgList.addAll(list);
			if (scrollToBottom) {
				mChatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			} else {
				mChatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
			}
			for (int i = 0; i < msgList.size(); i++) {
				MsgBase msg = msgList.get(i);
				if (i == 0) {
					lastTimeTag = msg.createTime;
					msg.showTime = true;
				} else {
					if (msg.createTime - lastTimeTag >= 5 * 60 * 1000) {
						lastTimeTag = msg.createTime;
						msg.showTime = true;
					}
				}
			}
			notifyDataSetChanged();
		}

		public void setData(ArrayList<MsgBase> newList) {
			msgList.clear();
			msgList.addAll(newList);
		}

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int idx) {
			return null;
		}

		@Override
		public long getItemId(int idx) {
			return 0;
		}

		/**
		 * Builds a fresh row on each call and ignores convertView. Category 0 messages become
		 * notice rows and type 14 becomes recall rows. Other rows get a typed view, then the
		 * sender name, time or unread label, avatar with @-mention and info-screen listeners, the
		 * edit-mode checkbox and the send status.
		 */
		@Override
		public View getView(int idx, View convertView, ViewGroup parent) {
			MsgBase msg = msgList.get(idx);

			User fromUser = null;
			if (category == 1) {
				fromUser = DAOFactory.getInstance().getUserDAO().getUser(msg.srcId);
			} else if (category == 2) {
				fromUser = DAOFactory.getInstance().getUserDAO().getUser(msg.createId);
			}

			if (msg.msgCategory == 0) {
				return getNoticeView(msg);
			}

			if (fromUser != null) {
				msg.user = fromUser;
			}

			// An unknown sender is requested from UserDataContainer, and the row is drawn without
			// that user for now.
			if (msg.createId != myid) {
				if (fromUser == null) {
					if (category == 1) {
						udc.getUser(msg.createId);
					} else if (category == 2) {
						udc.getUser(msg.createId);
					}
				}
			}

			View view = null;
			if (msg.msgType == 14) {
				view = getRevokeView(msg, null);
			} else {
				view = getItemView(msg);

				TextView userName = (TextView)view.findViewById(R.id.username);
				if (msg.msgCategory == 2) {
					if (room != null && room.show_name == true) {
						if (userName != null && fromUser != null) {
							userName.setVisibility(View.VISIBLE);
							// Name colour comes from sex values 1, 2 or 3; any other value keeps
							// the layout's colour.
							if (fromUser.sex == 1) {
								userName.setTextColor(0xff21aeba);
							} else if (fromUser.sex == 2) {
								userName.setTextColor(0xfffb008a);
							} else if (fromUser.sex == 3) {
								userName.setTextColor(0xff7a7a7a);
							}
							userName.setText(fromUser.getDisplayName());
						}
					} else {
						if (userName != null) {
							userName.setVisibility(View.GONE);
						}
					}

				}
				view.setTag(new Long(msg.msgId));

				// Only after the banner has been tapped does the row at size minus unReadCnt carry
				// the unread divider, for example row 28 of 40 with 12 unread.
				if (idx == msgList.size() - unReadCnt && isUnReadHintLayoutClicked == true) {
					showMsgUnreadhint(view, msg);
				} else {
					showMsgTime(view, msg);
				}

				ImageView avatar = (ImageView)view.findViewById(R.id.avatar);
				setAvatar(avatar, msg);
				if (msg.msgCategory == 2) {
					if (msg.createId != myid) {
						User u = fromUser;
						// Long-pressing another member's avatar inserts " @name " at the cursor
						// and records that member's id once for sendTxtMsg.
						avatar.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (u != null) {
									int index = chatEdit.getSelectionStart();
									Editable et = chatEdit.getText();
									et.insert(index, " @" + u.getRealName() + " ");
									chatEdit.setSelection(chatEdit.getText().length());
									if (!atListArray.contains(String.valueOf(u.userId))) {
										atListArray.add(String.valueOf(u.userId));
									}
								}
								return true;
							}
						});
					}
				}
				final CheckBox chk = (CheckBox)view.findViewById(R.id.chk);
				if (isEditMode) {
					chk.setVisibility(View.VISIBLE);
					chk.setChecked(false);
					for (MsgBase m : selectedList) {
						// A row is ticked when its local id is in selectedList and its type can be
						// favorited.
						if (m.id == msg.id && canFavorite(msg)) {
							chk.setChecked(true);
							break;
						}
					}
					avatar.setOnClickListener(null);
				} else {
					chk.setVisibility(View.GONE);
					final User user = fromUser;
					setClickListener(avatar, new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getBaseContext(), HealthMeetingRoomUserInfoActivity.class);
							if (myid == msg.createId) {
								// room is null in a single chat, so the group id falls back to 0.
								intent.putExtra("com.nu.extra.groupid", room == null ? 0 : room.groupId);
								intent.putExtra("com.nu.extra.userid", msg.createId);
								intent.putExtra("com.nu.extra.user", CommonUtils.getSelfInfo());
								startActivity(intent);
							} else if (user != null) {
								intent.putExtra("com.nu.extra.groupid", room == null ? 0 : room.groupId);
								intent.putExtra("com.nu.extra.userid", msg.createId);
								intent.putExtra("com.nu.extra.user", user);
								startActivity(intent);
							}
						}
					});
					setDBClickListener(avatar, new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (user != null) {
								chatEdit.append("@" + user.getDisplayName() + " ");
								chatEdit.requestFocus();
								chatEdit.setSelection(chatEdit.getText().length());
							}
						}
					});
				}
				showMsgStatus(view, msg);
			}

			return view;
		}
	}

	/**
	 * Recall notice text depends on who recalled: the user, the peer, or a named group member.
	 */
	private View getRevokeView(MsgBase msg, View view) {
		if (view == null) {
			view = LayoutInflater.from(this).inflate(R.layout.item_revoke, null);
		}

		TextView revoke = (TextView)view.findViewById(R.id.revoke);
		if (msg.msgCategory == 1) {
			if (msg.createId == myid) {
				revoke.setText("我撤回了一条消息");
			} else {
				revoke.setText("对方撤回了一条消息");
			}
		} else if (msg.msgCategory == 2) {
			if (msg.createId == myid) {
				revoke.setText("我撤回了一条消息");
			} else {
				if (DAOFactory.getInstance().getUserDAO().getUser(msg.createId) != null) {
					User user = DAOFactory.getInstance().getUserDAO().getUser(msg.createId);
					revoke.setText("\"" + user.getRealName() + "\"撤回了一条消息");
				} else {
					// Group members missing from the local table are shown by their id.
					revoke.setText("用户[" + msg.createId + "]撤回了一条消息");
				}
			}
		}
		return view;
	}

	private void showMsgTime(View view, MsgBase msg) {
		if (msg.showTime) {
			TextView timeTip = (TextView)view.findViewById(R.id.timeTip);
			timeTip.setVisibility(View.VISIBLE);
			timeTip.setText(formatDate(msg.createTime));
		}
	}

	/**
	 * The divider replaces the time label, and only on a row whose showTime is set; the banner tap
	 * sets it on that row.
	 */
	private void showMsgUnreadhint(View view, MsgBase msg) {
		if (msg.showTime) {
			TextView timeTip = (TextView)view.findViewById(R.id.timeTip);
			timeTip.setVisibility(View.VISIBLE);
			timeTip.setText("------ 以下为未读消息 ------");
		}
	}

	/**
	 * Statuses 0 and 3 show the spinner. Statuses 1, 5, 6 and 7 show the failed icon with a retry
	 * menu. Status 2 hides both. Incoming text, card and calendar messages addressed to myid end
	 * with both hidden whatever their status.
	 */
	private void showMsgStatus(View view, final MsgBase msg) {
		View loading = view.findViewById(R.id.loading);
		View failed = view.findViewById(R.id.failedIcon);

		if (msg.status == 3 || msg.status == 0) {
			loading.setVisibility(View.VISIBLE);
			failed.setVisibility(View.GONE);

		} else if (msg.status == 5 || msg.status == 7 || msg.status == 1 || msg.status == 6) {
			loading.setVisibility(View.GONE);
			failed.setVisibility(View.VISIBLE);

			failed.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// For the user's own message, status 6 goes back through MultiMediaSender and
					// any other status through SendMsgTask, after being reset to 0.
					if (myid == msg.createId) {
						String[] items = new String[] { "重发", "取消" };
						new AlertDialog.Builder(HealthMeetingRoomChatActivity.this).setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									if (msgList != null) {
										mChatAdapter.dataChanged(msgList, false);
									}
									if (msg.status == 6) {
										msg.status = 0;
										MultiMediaSender.newInstance().sendMsg(msg);
									} else {
										msg.status = 0;
										sendHttpTask(new SendMsgTask(msg));
									}
								}
							}
						}).show();
					} else {
						String[] items = new String[] { "重收", "取消" };
						new AlertDialog.Builder(HealthMeetingRoomChatActivity.this).setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									// For received media, status 1 is neither 3 nor 7, so the next
									// redraw of an image or audio row starts its download again.
									msg.status = 1;
									if (msgList != null) {
										mChatAdapter.dataChanged(msgList, false);
									}
								}
							}
						}).show();
					}
				}
			});

		} else if (msg.status == 2) {
			loading.setVisibility(View.GONE);
			failed.setVisibility(View.GONE);
		}
		if (msg.getDstId() == myid) {
			switch (msg.msgType) {
			case 1:
			case 7:
			case 9:
				loading.setVisibility(View.GONE);
				failed.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * The user's own avatar comes from CommonUtils.getSelfInfo, others from the local user table.
	 * Without a url the view keeps its layout image.
	 */
	private void setAvatar(ImageView view, MsgBase msg) {
		if (msg.createId == myid) {
			String url = CommonUtils.getSelfInfo().avatar;
			if (!TextUtils.isEmpty(url)) {
				DisplayImage(view, url);
			}
		} else {
			User user = DAOFactory.getInstance().getUserDAO().getUser(msg.createId);
			if (user != null) {
				String url = user.avatar;
				if (!TextUtils.isEmpty(url)) {
					DisplayImage(view, url);
				}
			}
		}
	}

	/**
	 * Maps the type to a row builder. Type 1 and any type not listed fall back to the text row.
	 */
	private View getItemView(MsgBase msg) {
		View view = null;
		switch (msg.msgType) {
		case 2:
			view = getImgItemView(msg, null);
			break;
		case 3:
			view = getAudioItemView(msg, null);
			break;
		case 5:
			view = getHtmlView(msg, null);
			break;
		case 7:
			view = getCvfView(msg, null);
			break;
		case 9:
			view = getCalendarView(msg, null);
			break;
		case 10:
			view = getDiaryReplyView(msg, null);
			break;
		case 11:
			view = getDoctorAcceptView(msg, null);
			break;
		default:
			view = getTextItemView(msg, null);
			break;
		}
		return view;
	}

	private View getNoticeView(MsgBase msg) {
		View view = LayoutInflater.from(this).inflate(R.layout.item_chat_notice, null);
		TextView noticeTxt = (TextView)view.findViewById(R.id.noticeTxt);
		noticeTxt.setText(msg.getText());
		return view;
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	/**
	 * The user's own messages use the right-hand layout, others the left. Status 7 shows the
	 * failed icon; status 5 also shows a refusal note below the bubble.
	 */
	private View getTextItemView(MsgBase msg, View view) {
		if (view == null) {
			if (msg.createId == myid) {
				view = LayoutInflater.from(this).inflate(R.layout.item_chat_right, null);
			} else {
				view = LayoutInflater.from(this).inflate(R.layout.item_chat_left, null);
			}
		}

		if (msg.status == 7) {
			view.findViewById(R.id.failedIcon).setVisibility(View.VISIBLE);
		} else if (msg.status == 5) {
			view.findViewById(R.id.failedIcon).setVisibility(View.VISIBLE);
			TextView bottomTip = (TextView)view.findViewById(R.id.bottomTip);
			bottomTip.setVisibility(View.VISIBLE);
			bottomTip.setText("对方拒绝接收你发的消息");
		}

		View textAreaLayout = view.findViewById(R.id.txtArea);
		TextView textView = (TextView)view.findViewById(R.id.text);

		View avatarLayout = view.findViewById(R.id.avatarWithSign);
		ImageView icon = (ImageView)avatarLayout.findViewById(R.id.roleSign);

		// Role 3 gets the VIP sign when noteCustomerType is 1. Otherwise it gets the support sign
		// when the first entry of the JSON tag list has tag_id "80". Roles 4 and 5 have their own
		// signs. Most row builders repeat this block.
		if (msg.user != null) {
			switch (msg.user.userRole) {
			case 3:
				if (msg.user.noteCustomerType == 1) {
					icon.setImageResource(R.drawable.ic_role_sing_vip_small);
				} else {
					if (msg.user.tagId != null && msg.user.tagId.length() > 2) {
						try {
							JSONArray jsonArray = new JSONArray(msg.user.tagId);
							if (jsonArray.length() > 0) {
								if (jsonArray.getJSONObject(0).getString("tag_id").equals("80")) {
									icon.setImageResource(R.drawable.ic_role_sing_support_small);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 4:
				icon.setImageResource(R.drawable.ic_role_sing_dietitian_small);
				break;
			case 5:
				icon.setImageResource(R.drawable.ic_role_sing_doctor_small);
				break;
			default:
				break;
			}
		}

		// In edit mode links and long presses are off, so a tap only toggles the row's checkbox.
		if (isEditMode) {
			textView.setFocusable(false);
			textView.setMovementMethod(null);
			textView.setClickable(false);
		} else {
			textView.setFocusable(true);
			textView.setMovementMethod(LinkMovementClickMethod.getInstance());
			OnMsgLongClickListener longClickListener = new OnMsgLongClickListener(msg);
			textAreaLayout.setOnLongClickListener(longClickListener);
			textView.setOnLongClickListener(longClickListener);
			// After a long press, the next ACTION_UP is consumed so the link handler does not act
			// as well. ACTION_DOWN clears the flag for a new gesture.
			textView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP && isLongClick) {
						isLongClick = false;
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						isLongClick = false;
					}
					return v.onTouchEvent(event);
				}
			});
		}
		textView.setText(msg.getBody());

		// Text measured wider than maxItemWidth fixes the bubble at that width, so the text wraps
		// instead of widening it.
		if (textView.getPaint().measureText(msg.getBody()) > maxItemWidth) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)textAreaLayout.getLayoutParams();
			params.width = maxItemWidth;
			textAreaLayout.setLayoutParams(params);
		}

		return view;
	}

	/**
	 * Always uses the left layout. The date prints as yy/MM/dd HH:mm in the default locale.
	 */
	private View getCalendarView(MsgBase msg, View view) {
		MsgCalendar calendarMsg = (MsgCalendar)msg;
		if (view == null) {
			view = LayoutInflater.from(this).inflate(R.layout.item_chat_left_calendar, null);
		}

		View calendar_Layout = view.findViewById(R.id.calendarArea);
		TextView title = (TextView)view.findViewById(R.id.title);
		title.setText(calendarMsg.title);
		TextView time = (TextView)view.findViewById(R.id.fa_item_time);
		time.setText(new SimpleDateFormat("yy/MM/dd HH:mm", Locale.getDefault()).format(calendarMsg.date));
		TextView content = (TextView)view.findViewById(R.id.text);
		content.setText(calendarMsg.content);
		ImageView image = (ImageView)view.findViewById(R.id.image);
		String img = calendarMsg.img;
		if (!TextUtils.isEmpty(img)) {
			DisplayImage(image, img);
		}

		View avatarLayout = view.findViewById(R.id.avatarWithSign);
		ImageView icon = (ImageView)avatarLayout.findViewById(R.id.roleSign);

		if (msg.user != null) {
			switch (msg.user.userRole) {
			case 3:
				if (msg.user.noteCustomerType == 1) {
					icon.setImageResource(R.drawable.ic_role_sing_vip_small);
				} else {
					if (msg.user.tagId != null && msg.user.tagId.length() > 2) {
						try {
							JSONArray jsonArray = new JSONArray(msg.user.tagId);
							if (jsonArray.length() > 0) {
								if (jsonArray.getJSONObject(0).getString("tag_id").equals("80")) {
									icon.setImageResource(R.drawable.ic_role_sing_support_small);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 4:
				icon.setImageResource(R.drawable.ic_role_sing_dietitian_small);
				break;
			case 5:
				icon.setImageResource(R.drawable.ic_role_sing_doctor_small);
				break;
			default:
				break;
			}
		}

		if (isEditMode) {
			calendar_Layout.setClickable(false);
		} else {
			calendar_Layout.setOnClickListener(new OnMsgClickListener(msg));
			calendar_Layout.setOnLongClickListener(new OnMsgLongClickListener(msg));
		}
		return view;
	}

	/**
	 * Card row with two signs: the sender's role by the shared rule, and the carded user's role
	 * from cvfMsg.roleId (3, 4 or 5).
	 */
	private View getCvfView(MsgBase msg, View view) {
		if (view == null) {
			if (myid != msg.createId) {
				view = LayoutInflater.from(this).inflate(R.layout.item_chat_left_cvf, null);
			} else {
				view = LayoutInflater.from(this).inflate(R.layout.item_chat_right_cvf, null);
			}
		}
		View cvfLayout = view.findViewById(R.id.cvfArea);
		MsgVCard cvfMsg = (MsgVCard)msg;
		ImageView photo = (ImageView)cvfLayout.findViewById(R.id.cvfAvatar);
		TextView uname = (TextView)cvfLayout.findViewById(R.id.name);
		TextView healthId = (TextView)cvfLayout.findViewById(R.id.roleName);

		View avatarLayout = view.findViewById(R.id.avatarWithSign);
		ImageView icon = (ImageView)avatarLayout.findViewById(R.id.roleSign);

		ImageView cvfRoleIcon = (ImageView)view.findViewById(R.id.cvfAvatarWithSign).findViewById(R.id.cvfAvatarRoleSign);

		if (msg.user != null) {
			switch (msg.user.userRole) {
			case 3:
				if (msg.user.noteCustomerType == 1) {
					icon.setImageResource(R.drawable.ic_role_sing_vip_small);
				} else {
					if (msg.user.tagId != null && msg.user.tagId.length() > 2) {
						try {
							JSONArray jsonArray = new JSONArray(msg.user.tagId);
							if (jsonArray.length() > 0) {
								if (jsonArray.getJSONObject(0).getString("tag_id").equals("80")) {
									icon.setImageResource(R.drawable.ic_role_sing_support_small);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 4:
				icon.setImageResource(R.drawable.ic_role_sing_dietitian_small);
				break;
			case 5:
				icon.setImageResource(R.drawable.ic_role_sing_doctor_small);
				break;
			default:
				break;
			}
		}
		if (!TextUtils.isEmpty(cvfMsg.photo)) {
			DisplayImage(photo, cvfMsg.photo);
		}
		uname.setText(cvfMsg.realName);
		// The card shows the carded user's id after the label text.
		healthId.setText("健康号：" + cvfMsg.userId);

		switch (cvfMsg.roleId) {
		case 3:
			cvfRoleIcon.setImageResource(R.drawable.ic_role_sing_vip_small);
			break;
		case 4:
			cvfRoleIcon.setImageResource(R.drawable.ic_role_sing_dietitian_small);
			break;
		case 5:
			cvfRoleIcon.setImageResource(R.drawable.ic_role_sing_doctor_small);
			break;
		default:
			break;
		}

		if (isEditMode) {
			cvfLayout.setClickable(false);
		} else {
			cvfLayout.setOnClickListener(new OnMsgClickListener(msg));

			cvfLayout.setOnLongClickListener(new OnMsgLongClickListener(msg));
		}
		return view;
	}

	/**
	 * Link or file card, on the left or right by sender. Title and intro are set only when
	 * non-empty.
	 */
	private View getHtmlView(MsgBase msg, View view) {
		if (view == null) {
			if (myid != msg.createId) {
				view = LayoutInflater.from(this).inflate(R.layout.item_chat_left_web, null);
			} else {
				view = LayoutInflater.from(this).inflate(R.layout.item_chat_right_web, null);
			}
		}

		MsgHtml htmlMsg = (MsgHtml)msg;
		View bodyView = view.findViewById(R.id.body);
		ImageView imgView = (ImageView)bodyView.findViewById(R.id.icon);
		TextView title = (TextView)bodyView.findViewById(R.id.title);
		TextView desc = (TextView)bodyView.findViewById(R.id.desc);

		if (htmlMsg.title != null && htmlMsg.title.length() > 0) {
			title.setText(htmlMsg.title);
		}
		if (htmlMsg.intro != null && htmlMsg.intro.length() > 0) {
			desc.setText(htmlMsg.intro);
		}
		// The extension is the text after the last dot of the title, matched case-sensitively.
		// "plan.pdf" gives "pdf", "plan.PDF" gets the unknown icon, and a title with no dot is
		// taken whole. Image extensions load the url itself as the icon.
		if (htmlMsg.getSize() > 0) {
			String t = htmlMsg.title.substring(htmlMsg.title.lastIndexOf(".") + 1, htmlMsg.title.length());
			switch (t) {
			case "doc":
			case "docx":
				imgView.setImageResource(R.drawable.ic_file_word);
				break;
			case "pdf":
				imgView.setImageResource(R.drawable.ic_file_pdf);
				break;
			case "ppt":
			case "pptx":
				imgView.setImageResource(R.drawable.ic_file_ppt);
				break;
			case "xls":
			case "xlsx":
				imgView.setImageResource(R.drawable.ic_file_excel);
				break;
			case "zip":
			case "rar":
				imgView.setImageResource(R.drawable.ic_file_rar);
				break;
			case "txt":

				imgView.setImageResource(R.drawable.ic_file_txt);
				break;
			case "mp3":
				imgView.setImageResource(R.drawable.ic_file_mp3);
				break;
			case "mp4":
				imgView.setImageResource(R.drawable.ic_file_mp4);
				break;
			case "jpg":
			case "jpeg":
			case "png":
			case "bmp":
				DisplayImage(imgView, htmlMsg.url);
				break;
			case "html":
				imgView.setImageResource(R.drawable.ic_file_html);
				break;
			default:
				imgView.setImageResource(R.drawable.ic_file_unknow);
				break;
			}

		} else {
			DisplayImage(imgView, htmlMsg.icon);
		}

		View avatarLayout = view.findViewById(R.id.avatarWithSign);
		ImageView icon = (ImageView)avatarLayout.findViewById(R.id.roleSign);

		if (msg.user != null) {
			switch (msg.user.userRole) {
			case 3:
				if (msg.user.noteCustomerType == 1) {
					icon.setImageResource(R.drawable.ic_role_sing_vip_small);
				} else {
					// Unlike the other builders, the support sign here also needs the activity's
					// user, so it only applies in single chats.
					if (user != null) {
						if (msg.user.tagId != null && msg.user.tagId.length() > 2) {
							try {
								JSONArray jsonArray = new JSONArray(msg.user.tagId);
								if (jsonArray.length() > 0) {
									if (jsonArray.getJSONObject(0).getString("tag_id").equals("80")) {
										icon.setImageResource(R.drawable.ic_role_sing_support_small);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;
			case 4:
				icon.setImageResource(R.drawable.ic_role_sing_dietitian_small);
				break;
			case 5:
				icon.setImageResource(R.drawable.ic_role_sing_doctor_small);
				break;
			default:
				break;
			}
		}

		if (isEditMode) {
			bodyView.setClickable(false);
		} else {
			bodyView.setOnLongClickListener(new OnMsgLongClickListener(msg));

			bodyView.setOnClickListener(new OnMsgClickListener(msg));
		}
		return view;
	}

	/**
	 * A local file is decoded with BitmapUtil.getBitmap at 400 and the frame is sized to the
	 * bitmap. A file that cannot be decoded clears filePath and is saved, so a later redraw takes
	 * the thumbnail path. Without a local file, the thumbnail url is downloaded.
	 */
	private View getImgItemView(final MsgBase msg, View view) {
		if (view == null) {
			if (myid != msg.createId) {
				view = LayoutInflater.from(this).inflate(R.layout.item_chat_left_img, null);
			} else {
				view = LayoutInflater.from(this).inflate(R.layout.item_chat_right_img, null);
			}
		}

		final MsgImage m = (MsgImage)msg;
		final View imgLayout = view.findViewById(R.id.imgArea);
		final ImageView imageView = (ImageView)view.findViewById(R.id.imageView);

		View avatarLayout = view.findViewById(R.id.avatarWithSign);
		ImageView icon = (ImageView)avatarLayout.findViewById(R.id.roleSign);

		// Only the VIP sign is checked here.
		if (msg.user != null) {
			switch (msg.user.userRole) {
			case 3:
				if (msg.user.noteCustomerType == 1) {
					icon.setImageResource(R.drawable.ic_role_sing_vip_small);
				}
				break;
			case 4:
				icon.setImageResource(R.drawable.ic_role_sing_dietitian_small);
				break;
			case 5:
				icon.setImageResource(R.drawable.ic_role_sing_doctor_small);
				break;
			default:
				break;
			}
		}

		if (!TextUtils.isEmpty(msg.filePath)) {
			Bitmap bm = BitmapUtil.getBitmap(msg.filePath, 400);
			if (bm != null) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imgLayout.getLayoutParams();
				params.width = bm.getWidth();
				params.height = bm.getHeight();
				imageView.setImageBitmap(bm);
				imgLayout.setLayoutParams(params);
				imageView.invalidate();
			} else {
				msg.filePath = "";
				msgDao.update(msg);
			}
		} else if (!TextUtils.isEmpty(m.thUrl) && msg.status != 7 && msg.status != 3) {
			// Status 3 marks a download in progress and 7 a failed one, so redraws neither start
			// it twice nor retry it on their own.
			msg.status = 3;
			imageView.setTag(m.thUrl);
			FileResManager.getInstance().get(m.thUrl, new FileResManager.DownloadListener() {
				@Override
				public void onDownloadEnd(final int status, final String filePath) {
					if (status == 0) {
						String etpah = "file://" + filePath;
						ImageLoader.getInstance().loadImage(etpah, imgOpts, new ImageLoadingListener() {
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								msg.status = 7;
								msgDao.update(msg);
								if (msgList != null) {
									mChatAdapter.dataChanged(msgList, false);
								}
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imgLayout.getLayoutParams();
								params.width = loadedImage.getWidth();
								params.height = loadedImage.getHeight();
								imageView.setImageBitmap(loadedImage);
								imgLayout.setLayoutParams(params);
								// Saves the downloaded path and status 2, except when the message
								// already had status 2 and the path is empty.
								if (msg.status != 2 || filePath.length() > 0) {
									if (filePath.length() > 0) {
										msg.filePath = filePath;
									}
									msg.status = 2;
									msgDao.update(msg);
									if (msgList != null) {
										mChatAdapter.dataChanged(msgList, false);
									}
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								if (msg.status != 2 || filePath.length() > 0) {
									if (filePath.length() > 0) {
										msg.filePath = filePath;
									}
									msg.status = 2;
									msgDao.update(msg);
									if (msgList != null) {
										mChatAdapter.dataChanged(msgList, false);
									}
								}
							}

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}
						});
					} else {
						// A download status other than 0 counts as a failure: status 7 and a
						// redraw.
						msg.status = 7;
						msgDao.update(msg);
						if (msgList != null) {
							if (msgList != null) {
								mChatAdapter.dataChanged(msgList, false);
							}
						}
					}
				}
			});
		}

		if (isEditMode) {
			imgLayout.setClickable(false);
		} else {
			imgLayout.setOnLongClickListener(new OnMsgLongClickListener(msg));
			imgLayout.setOnClickListener(new OnMsgClickListener(msg));
		}

		return view;
	}

	/**
	 * Always inflates a new view. The link is also kept on the view's url tag, and
	 * OnMsgClickListener opens it.
	 */
	View getDiaryReplyView(MsgBase msg, View view) {
		view = LayoutInflater.from(this).inflate(R.layout.item_chat_diary_reply, null);
		MsgDiaryReply msgDoct = (MsgDiaryReply)msg;

		View bodyView = view.findViewById(R.id.body);

		TextView title = (TextView)view.findViewById(R.id.title);
		TextView date = (TextView)view.findViewById(R.id.date);
		TextView content = (TextView)view.findViewById(R.id.content);
		ImageView roleSign = (ImageView)view.findViewById(R.id.roleSign);

		title.setText(msgDoct.title);
		date.setText(msgDoct.date);
		content.setText(msgDoct.content);
		view.setTag(R.id.view_tag_url, msgDoct.href);
		if (isEditMode) {
			bodyView.setClickable(false);
		} else {
			bodyView.setOnLongClickListener(new OnMsgLongClickListener(msg));
			bodyView.setOnClickListener(new OnMsgClickListener(msg));
		}
		return view;
	}

	/**
	 * Falls back to the app logo when no icon url is given.
	 */
	private View getDoctorAcceptView(final MsgBase msg, View view) {
		view = LayoutInflater.from(this).inflate(R.layout.item_chat_doctor_accept, null);
		MsgDoctorAccept msgDoct = (MsgDoctorAccept)msg;
		View bodyView = view.findViewById(R.id.body);
		ImageView imgView = (ImageView)view.findViewById(R.id.icon);
		TextView title = (TextView)view.findViewById(R.id.title);
		TextView desc = (TextView)view.findViewById(R.id.desc);

		title.setText(msgDoct.title);
		desc.setText(msgDoct.content);
		if (!TextUtils.isEmpty(msgDoct.icon)) {
			DisplayImage(imgView, msgDoct.icon);
		} else {
			imgView.setImageResource(R.drawable.logo64);
		}
		if (isEditMode) {
			bodyView.setClickable(false);
		} else {
			bodyView.setOnLongClickListener(new OnMsgLongClickListener(msg));
			bodyView.setOnClickListener(new OnMsgClickListener(msg));
		}
		return view;
	}

	/**
	 * Audio row whose width reflects the clip length, with an unplayed dot for received clips and
	 * a one-time download when no local file exists.
	 */
	private View getAudioItemView(final MsgBase msg, View view) {
		final MsgAudio amsg = (MsgAudio)msg;
		final int scale = 10;
		// The bubble grows 10 px per second from 200 px and is capped at three fifths of screenW.
		// 12 s gives 320; 60 s gives 800, cut to 648 on a 1080 px screen.
		int a = amsg.duration * scale + 200;
		int maxSz = screenW * 3 / 5;
		if (a > maxSz) {
			a = maxSz;
		}
		View isPlayed = null;
		if (myid != msg.createId) {
			if (view == null) {
				view = LayoutInflater.from(this).inflate(R.layout.item_chat_left_audio, null);
			}
			isPlayed = view.findViewById(R.id.isPlayed);

			// The unplayed dot shows for received clips while audioPlayState is 0.
			if (msg.audioPlayState == 0) {
				isPlayed.setVisibility(View.VISIBLE);
			} else {
				isPlayed.setVisibility(View.INVISIBLE);
			}
		} else {
			if (view == null) {
				view = LayoutInflater.from(this).inflate(R.layout.item_chat_right_audio, null);
			}
		}

		View avatarLayout = view.findViewById(R.id.avatarWithSign);
		ImageView icon = (ImageView)avatarLayout.findViewById(R.id.roleSign);

		if (msg.user != null) {
			switch (msg.user.userRole) {
			case 3:
				if (msg.user.noteCustomerType == 1) {
					icon.setImageResource(R.drawable.ic_role_sing_vip_small);
				} else {
					if (msg.user.tagId != null && msg.user.tagId.length() > 2) {
						try {
							JSONArray jsonArray = new JSONArray(msg.user.tagId);
							if (jsonArray.length() > 0) {
								if (jsonArray.getJSONObject(0).getString("tag_id").equals("80")) {
									icon.setImageResource(R.drawable.ic_role_sing_support_small);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 4:
				icon.setImageResource(R.drawable.ic_role_sing_dietitian_small);
				break;
			case 5:
				icon.setImageResource(R.drawable.ic_role_sing_doctor_small);
				break;
			default:
				break;
			}
		}

		final View audioRange = view.findViewById(R.id.audioArea);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)audioRange.getLayoutParams();
		params.width = a;

		final ImageView audioView = (ImageView)view.findViewById(R.id.ic_audio);

		audioRange.setLayoutParams(params);

		// Without a local file the clip is downloaded once: status 3 while loading, then 2 with
		// the path, or 7 on failure.
		if (TextUtils.isEmpty(msg.filePath) && msg.status != 3 && msg.status != 7) {
			msg.status = 3;
			FileResManager.getInstance().get(amsg.url, new FileResManager.DownloadListener() {

				@Override
				public void onDownloadEnd(final int status, final String filePath) {
					if (status == 0) {
						msg.filePath = filePath;
						msg.status = 2;
					} else {
						msg.status = 7;
					}
					msgDao.update(msg);

					if (msgList != null) {
						mChatAdapter.dataChanged(msgList, false);
					}
				}
			});
		}

		TextView length = (TextView)view.findViewById(R.id.duration);
		length.setText(amsg.duration + "\"");

		if (isEditMode) {
			audioRange.setClickable(false);
		} else {
			audioRange.setOnLongClickListener(new OnMsgLongClickListener(msg));
			final View view2 = isPlayed;
			audioRange.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps do nothing until a file exists. The first play of a received clip marks
					// it read in both tables and hides the dot.
					if (!TextUtils.isEmpty(msg.filePath)) {
						if (view2 != null) {
							if (amsg.audioPlayState == 0) {
								msgDao.updateUnread2read_msgid(msg.msgId, category);
								msgDao.updateAudioUnread2read_msgid(msg.msgId, category);

							}
							view2.setVisibility(View.GONE);
							amsg.audioPlayState = 1;
						}
						onAudioClick(audioView, msg);
					}
				}
			});
		}
		return view;
	}

}
