/*
 * Shows one user's posts in a pull-to-refresh, load-more list, under a header with cover, avatar
 * and name. On each resume it resets to page 1, sends the shared page request `gcmt` and shows the
 * local cache at once. `update` then routes each network result by task id or type: page results
 * clear or extend `cmsgList`, and other results change the title, insert a sent post or finish a
 * follow. On your own circle the header offers a posting menu, and the right button opens
 * comments. On anyone else's circle a follow button can appear.
 */
package com.melnetor.swm.discovery.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.contact.activity.UserInfoActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.FriendcircleFollowUserDAOImpl;
import com.melnetor.swm.discovery.PersonalFriendCircleAdapter;
import com.melnetor.swm.http.FriendCircleFollowTask;
import com.melnetor.swm.http.GetCircleMsgTask;
import com.melnetor.swm.http.GetFriendCircleFollowUserTask;
import com.melnetor.swm.http.GetUserInfoTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SendCircleMsgTask;
import com.melnetor.swm.model.CircleMessage;
import com.melnetor.swm.model.User;
import com.makeramen.roundedimageview.RoundedImageView;
import com.daltenex.widgets.xlistview.XListView;

import java.util.ArrayList;

public class PersonalFriendCircleActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * A single request object is reused for every page. `update` recognizes its result by task id
	 * and reads the header fields and `msgList` from it after it completes.
	 */
	private GetCircleMsgTask gcmt = new GetCircleMsgTask();
	/**
	 * The page number is 1-based. It is reset to 1 in `onResume` and `onRefresh`, and increased
	 * only by `onLoadMore`.
	 */
	private int page = 1;
	private XListView xListView;
	private PersonalFriendCircleAdapter pfcAdapter;
	private View headerView;
	private ImageView headBackground;// 背景图
	private RoundedImageView headAvator;// 头像图
	private TextView headName;

	/**
	 * Holds the posts gathered across pages. A page-1 result clears it before adding, and later
	 * pages append to it.
	 */
	private ArrayList<CircleMessage> cmsgList = new ArrayList<CircleMessage>();
	private CircleMessage commentCm;// 评论的CircleMessage

	private int userid; // 要查看的朋友圈的用户的id
	private boolean isFollowed = false;// 是否关注了userid用户的朋友圈
	private FriendcircleFollowUserDAOImpl followUserDAO = DAOFactory
			.getInstance().getFriendCircleFollowUserDao();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_circle_personal);
		// Defaults to 0 when the extra is missing, and `loadFromLocal` then skips the cache.
		userid = getIntent().getIntExtra("USERID", 0);
		pfcAdapter = new PersonalFriendCircleAdapter(this, userid);
		// 判断查看的是否是自己的朋友圈
		if (userid == PreferenceHelper
				.getInt("com.veltefen.xuser.userid")) {
			setHeaderTitle("我记录的瞬间");
			setRightBtnImg(R.drawable.ic_check_my_msg);
		} else {
			// 如果查看的不是自己的朋友圈,则需要判断和此user的关注关系
			if (!followUserDAO.isExist(userid)) {
				// The follow button appears only when the local follow table has no row for this
				// user. Otherwise no right text button is set.
				setRightBtnTxt("添加关注");
			}

			// If the user is not stored locally, the title starts with an empty name. The
			// `GetUserInfoTask` result in `update` replaces it later.
			User user = DAOFactory.getInstance().getUserDAO().getUser(userid);
			String displayName = "";
			if (user != null) {
				displayName = user.getDisplayName();
			} else {
				// 从本地没有取到user的name,就连网了
				GetUserInfoTask task = new GetUserInfoTask(userid);
				sendHttpTask(task);
			}
			setHeaderTitle(displayName + "记录的瞬间");
		}

		xListView = (XListView) findViewById(R.id.xListView_personal);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		// The header is added before `setAdapter`, because older ListView versions reject
		// `addHeaderView` once an adapter is set.
		initHeaderView();
		xListView.setAdapter(pfcAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning from a posting screen reloads the first page. The
		// local cache is shown immediately and then replaced when the network result arrives.
		page = 1;
		gcmt.setPage(page, userid);
		showPd("加载中");
		sendHttpTask(gcmt);
		loadFromLocal();
	}

	@Override
	public void rightTxtBtnClick(View view) {
		super.rightTxtBtnClick(view);

		// The server call takes the user id as a string.
		FriendCircleFollowTask fcft = new FriendCircleFollowTask(
				String.valueOf(userid));
		sendHttpTask(fcft);

	}

	private void initHeaderView() {
		headerView = LayoutInflater.from(this).inflate(
				R.layout.view_header_friend_circle, null);
		headBackground = (ImageView) headerView
				.findViewById(R.id.circle_background);

		headAvator = (RoundedImageView) headerView
				.findViewById(R.id.circle_avatar);
		headAvator.setBorderWidth(4.0F);
		headAvator.setBorderColor(Color.WHITE);
		headAvator.setCornerRadius(200.0F);
		headAvator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PersonalFriendCircleActivity.this,
						UserInfoActivity.class);
				intent.putExtra("com.nu.extra.userid", userid);
				startActivity(intent);

			}
		});

		headName = (TextView) headerView.findViewById(R.id.circle_name);

		// 判断查看的是否是自己的朋友圈
		if (userid == PreferenceHelper
				.getInt("com.veltefen.xuser.userid")) {
			// On your own circle the posting row is shown, and its empty-state text stays hidden
			// until an empty page arrives.
			headerView.findViewById(R.id.circle_today).setVisibility(
					View.VISIBLE);
			headerView.findViewById(R.id.circle_today_txt).setVisibility(
					View.GONE);
			((ImageView) headerView.findViewById(R.id.circle_today_img))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									PersonalFriendCircleActivity.this);
							builder.setItems(new String[] { "拍照", "从手机相册选择",
									"文字" }, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// `which` is the index of the tapped menu item: 0 takes a
									// photo, 1 picks from the album, and 2 writes text. The TYPE
									// extra tells the image screen which source to use.
									switch (which) {
									case 0:
										// 拍摄
										Intent i = new Intent();
										i.setClass(
												PersonalFriendCircleActivity.this,
												SendCircleImgMsgActivity.class);
										i.putExtra("TYPE", "PHOTO");
										startActivity(i);
										break;

									case 1:
										// 从手机相册选择
										Intent it = new Intent();
										it.setClass(
												PersonalFriendCircleActivity.this,
												SendCircleImgMsgActivity.class);
										it.putExtra("TYPE", "PICTURE");
										startActivity(it);
										break;

									case 2:
										// 文字发送
										Intent t = new Intent();
										t.setClass(
												PersonalFriendCircleActivity.this,
												SendCircleTxtMsgActivity.class);
										startActivity(t);
										break;

									default:
										break;
									}
								}
							});
							builder.show();
						}
					});
		} else {
			// On other users' circles the whole posting row is hidden.
			headerView.findViewById(R.id.circle_today).setVisibility(View.GONE);
		}
		// The header takes list position 0, ahead of the adapter's rows.
		xListView.addHeaderView(headerView);
	}

	/**
	 * Overwrites the cached cover, avatar and name from `loadFromLocal` with the values in the
	 * latest page response.
	 */
	private void setHeaderViewLayout() {
		DisplayImage(headBackground, gcmt.coverUrl);
		headName.setText(gcmt.userName);

		DisplayImage(headAvator, gcmt.avatarUrl);
		headName.setText(gcmt.userName);
	}

	@Override
	public void update(final HttpTask task) {
		super.update(task);
		// The progress dialog is closed for every task result, not only page loads.
		cancelPd();
		// The result is matched by id, not by type, because `gcmt` is the one reused instance.
		if (task.getTaskId() == gcmt.getTaskId()) {

			cancelPd();
			// An empty page, whether first or later, shows the empty-state text and turns off
			// load-more. The adapter is not updated in this branch.
			if (gcmt.msgList.isEmpty()) {
				headerView.findViewById(R.id.circle_today_txt).setVisibility(
						View.VISIBLE);
				xListView.setPullLoadEnable(false);
			} else {
				headerView.findViewById(R.id.circle_today_txt).setVisibility(
						View.GONE);
				setHeaderViewLayout();

				// For example, after `onResume` sets page 1 the old posts are dropped; after
				// `onLoadMore` raises it to 2 the new posts are appended.
				if (page == 1) {
					cmsgList.clear();
				}

				cmsgList.addAll(gcmt.msgList);
				if (gcmt.msgList.size() == 0) {
					xListView.setPullLoadEnable(false);
				}
				pfcAdapter.dataChanged(cmsgList);
			}

			// Both calls are made, so whichever gesture started the request, refresh or load-more,
			// stops its indicator.
			xListView.stopLoadMore();
			xListView.stopRefresh();
		} else if (task instanceof SendCircleMsgTask) {

			if (task.getResultCode() == HttpTask.ResultCode.OK) {

				SendCircleMsgTask scmt = (SendCircleMsgTask) task;
				// A newly sent post is put at index 0, so it shows at the top.
				cmsgList.add(0, scmt.cm);
				pfcAdapter.dataChanged(cmsgList);
			}

		} else if (task instanceof GetUserInfoTask) {
			GetUserInfoTask guit = (GetUserInfoTask) task;
			// Requires a zero code and a matching user id, so a response for a different user
			// leaves the title alone.
			if (guit.getCode() == 0 && guit.user != null
					&& guit.user.userId == userid) {
				setHeaderTitle(guit.user.getDisplayName() + "记录的瞬间");
			}
		} else if (task instanceof FriendCircleFollowTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				// After a successful follow, the follow-user list is requested again, a title-less
				// dialog is shown, and the button is hidden so the request cannot be sent twice.
				GetFriendCircleFollowUserTask gfcfu = new GetFriendCircleFollowUserTask(
						0L);
				sendHttpTask(gfcfu);

				MyFollowDialog customDialog = new MyFollowDialog(this,
						new MyFollowDialog.OnCustomDialogListener() {

							@Override
							public void back(String name) {

							}
						});
				customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				customDialog.show();

				hideRightTxtBtn();
			} else if (task.getResultCode() == HttpTask.ResultCode.ERROR) {
				// On error the follow button stays visible, so the user can try again.
				toastL("关注失败！");
			}

		}
	}

	@Override
	public void rightBtnClick(View view) {
		// 查看全部评论消息
		Intent i = new Intent(PersonalFriendCircleActivity.this,
				MyCircleCommentActivity.class);
		startActivity(i);
	}

	@Override
	public void onRefresh() {
		// Turns load-more back on, because an empty page may have turned it off.
		xListView.setPullLoadEnable(true);
		cmsgList.clear();
		page = 1;
		gcmt.setPage(page, userid);
		sendHttpTask(gcmt);
	}

	@Override
	public void onLoadMore() {
		// The page number goes up before the request is sent, so the result counts as a later page
		// and is appended.
		page++;
		gcmt.setPage(page, userid);
		sendHttpTask(gcmt);
	}

	/**
	 * 读取本地数据
	 */
	private void loadFromLocal() {
		// An id of 0 means no user was passed, so the cache is not read.
		if (userid == 0) {
			return;
		}
		// 更新封面
		String cover = PreferenceHelper
				.getString("prefs_circle_cover" + userid);
		// The cover is cached per user under a key that ends in the user id.
		if (!TextUtils.isEmpty(cover)) {
			DisplayImage(headBackground, cover);
		}

		// 更新头像和名字
		User u = DAOFactory.getInstance().getUserDAO().getUser(userid);
		if (u != null) {
			// 头像
			if (!TextUtils.isEmpty(u.avatar)) {

				DisplayImage(headAvator, u.avatar);
			}
			// 名字
			headName.setText(u.getDisplayName());
		}

		// 更新pfcAdapter中的CircleMessages
		ArrayList<CircleMessage> messages = DAOFactory.getInstance()
				.getFriendCircleDao().getMsgs(userid, 0L, 0L, 0, 20, true);
		// The cached posts go straight to the adapter without touching `cmsgList`, so the next
		// page-1 network result replaces them.
		pfcAdapter.dataChanged(messages);
	}

}
