package com.melnetor.swm.message;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.BaseFragment;
import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.XApp;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.contact.ContactActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.MsgDAOImpl;
import com.melnetor.swm.database.dao.impl.MsgDraftDAOImpl;
import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomChatActivity;
import com.melnetor.swm.http.GetAdsTask;
import com.melnetor.swm.http.GetGroupsTask;
import com.melnetor.swm.http.GetHealthMeetingRoomInfoTask;
import com.melnetor.swm.http.GetUserInfoTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.LoginHelper;
import com.melnetor.swm.http.LoginPwdHelper;
import com.melnetor.swm.http.LoginTask;
import com.melnetor.swm.http.PushTask;
import com.melnetor.swm.message.activity.ChatActivity;
import com.melnetor.swm.message.adapter.MessageAdapter;
import com.melnetor.swm.model.Group;
import com.melnetor.swm.model.MeetingRoom;
import com.melnetor.swm.model.MsgBase;
import com.daltenex.utils.net.NetAccess;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Message tab listing the latest message per session. It keeps the title in step with the IM
 * server state and reacts to new-message and connectivity broadcasts.
 */
public class MessageFragment extends BaseFragment implements
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	private LinearLayout noMsgLayout;
	private LinearLayout adLayout;
	private ArrayList<MsgDAOImpl.LastMsg> sessionList = new ArrayList<MsgDAOImpl.LastMsg>();
	private ArrayList<MsgBase> unReadList = new ArrayList<MsgBase>();
	private MessageAdapter mMsgAdapter;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable runUpdate;
	private ListView mMsgListView;
	private MsgDAOImpl msgDAO = DAOFactory.getInstance().getMsgDAO();
	private MsgDraftDAOImpl msgDraftDAO = DAOFactory.getInstance().getMsgDraftDao();
	private DataReceiver dataReceiver;
	private String fromPage;

	private View noNetTip;
	private View titleProgressBar;
	private ArrayList<String> adList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver();
		Bundle bundle = getArguments();
		if (bundle != null) {
			fromPage = bundle.getString("com.nu.extra.from.page");
			// With no source page given and a network present, this is a fresh start, so login
			// runs with the stored method ("code" or "pwd"). Any other value skips login.
			if (TextUtils.isEmpty(fromPage)) {
				if (NetAccess.getNetMode(getActivity()) != 0) {
					String typeString = PreferenceHelper.getString("code_or_pwd");
					if (typeString.equals("code")) {
						LoginHelper.instance().login(
								PreferenceHelper.getString("login.type"), this, null);
					} else if (typeString.equals("pwd")) {
						LoginPwdHelper.instance().login(
								PreferenceHelper.getString("login.type"), this, null);
					}
					switchTitleStatus();
				}
			} else {
				switchTitleStatus();
			}
		}
		// Refreshes the connection status in the title every 3 seconds
		runUpdate = new Runnable() {

			@Override
			public void run() {
				// It reposts itself, so the loop runs until the callbacks are removed in onPause
				// or onDestroy.
				switchTitleStatus();
				mHandler.postDelayed(this, 3000);
			}
		};
	}

	@Override
	protected void initViews(LayoutInflater inflater, ViewGroup parent) {
		rootView = inflater.inflate(R.layout.fragment_message, parent, false);
		noMsgLayout = (LinearLayout) rootView.findViewById(R.id.noMsgLayout);
		adLayout = (LinearLayout) rootView.findViewById(R.id.adLayout);
		showRightTxtBtn("联系人");
		showRightBtn();
		((ImageButton) findViewById(R.id.rightBtn)).setImageResource(R.drawable.ic_add);
		hideLeftBtn();
		setHeaderTitle(getString(R.string.label_tab_msg));
		titleProgressBar = findViewById(R.id.titleProgressBar);
		mMsgListView = (ListView) rootView.findViewById(R.id.msgList);
		noNetTip = findViewById(R.id.noNetTips);
		mMsgAdapter = new MessageAdapter(getActivity());
		mMsgListView.setAdapter(mMsgAdapter);
		mMsgListView.setOnItemClickListener(this);
		mMsgListView.setOnItemLongClickListener(this);
		TextView tv = (TextView) findViewById(R.id.rightTxtBtn);
        if (tv != null) {
            tv.setVisibility(View.VISIBLE);
            tv.setText("联系人");
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            ContactActivity.class);
                    startActivity(intent);

                }
            });
        }
	}

	/**
	 * Does nothing before initViews has created the adapter. Reloads the sessions from the
	 * database, replacing the list rather than merging into it.
	 */
	private void initData() {
		if (mMsgAdapter != null) {
			unReadList.clear();
			sessionList = msgDAO.getLastMessage();
			if (sessionList.size() == 0) {
				noMsgLayout.setVisibility(View.VISIBLE);
			} else {
				noMsgLayout.setVisibility(View.GONE);
			}
			mMsgAdapter.dataChanged(sessionList);
			if (getActivity() instanceof MainTabActivity) {
				MainTabActivity mainTabActivity = (MainTabActivity) getActivity();
				// The tab badge sums unread counts for message types 1 and 2 with source 0, the
				// same two types handled in onItemClick.
				int count = msgDAO.getUnreadMsg(0, 1)+msgDAO.getUnreadMsg(0, 2);
				if (count > 0) {
					mainTabActivity.showTabRedPoint(MainTabActivity.TID_MESSAGE, count);
				} else {
					mainTabActivity.hideTabRedPoint(MainTabActivity.TID_MESSAGE);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		switchTitleStatus();
		// Removes any pending copy first so a repeated onResume never runs two refresh loops.
		mHandler.removeCallbacks(runUpdate);
		mHandler.postDelayed(runUpdate, 3000);
		initData();
		String typeString = PreferenceHelper.getString("code_or_pwd");
		if (typeString.equals("code")) {
			// Status 1 is shown as "not connected" in switchTitleStatus, so login is retried on
			// each resume while in that state.
			if (LoginHelper.getIMSvrStat() == 1) {
				LoginHelper.instance().login();
			}
		} else if (typeString.equals("pwd")) {
			if (LoginPwdHelper.getIMSvrStat() == 1) {
				LoginPwdHelper.instance().login();
			}
		}
	}

	/**
	 * Last IM status seen by switchTitleStatus; update() compares against it to skip redundant
	 * refreshes.
	 */
	private int last_imsvr_stat = 0;

	/**
	 * Status 1 means not connected, 2 in progress, 3 connected; other values leave the title as it
	 * is. The status is stored before the rootView check, so the value is kept even before the
	 * views exist.
	 */
	public void switchTitleStatus() {
		String typeString = PreferenceHelper.getString("code_or_pwd");
		if (typeString.equals("code")) {
			last_imsvr_stat = LoginHelper.getIMSvrStat();
			if (rootView == null) {
				return;
			}
			// No network overrides the server status: only the no-net tip is shown.
			if (NetAccess.getNetMode(XApp.getInstance()) == 0) {
				noNetTip.setVisibility(View.VISIBLE);
			} else {
				if (last_imsvr_stat == 1) {
					noNetTip.setVisibility(View.GONE);
					setHeaderTitle(getString(R.string.label_tab_msg) + "(未连接)");
					titleProgressBar.setVisibility(View.GONE);
				} else if (last_imsvr_stat == 2) {
					noNetTip.setVisibility(View.GONE);
					titleProgressBar.setVisibility(View.VISIBLE);
					setHeaderTitle("正在获取...");
				} else if (last_imsvr_stat == 3) {
					noNetTip.setVisibility(View.GONE);
					titleProgressBar.setVisibility(View.GONE);
					setHeaderTitle(getString(R.string.label_tab_msg));
				}
			}
		} else if (typeString.equals("pwd")) {
			last_imsvr_stat = LoginPwdHelper.getIMSvrStat();
			if (rootView == null) {
				return;
			}
			if (NetAccess.getNetMode(XApp.getInstance()) == 0) {
				noNetTip.setVisibility(View.VISIBLE);
			} else {
				if (last_imsvr_stat == 1) {
					noNetTip.setVisibility(View.GONE);
					setHeaderTitle(getString(R.string.label_tab_msg) + "(未连接)");
					titleProgressBar.setVisibility(View.GONE);
				} else if (last_imsvr_stat == 2) {
					noNetTip.setVisibility(View.GONE);
					titleProgressBar.setVisibility(View.VISIBLE);
					setHeaderTitle("正在获取...");
				} else if (last_imsvr_stat == 3) {
					noNetTip.setVisibility(View.GONE);
					titleProgressBar.setVisibility(View.GONE);
					setHeaderTitle(getString(R.string.label_tab_msg));
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mHandler.removeCallbacks(runUpdate);
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(runUpdate);
		unRegisterReceiver();
		super.onDestroy();
	}

	private void registerReceiver() {
		if (dataReceiver == null) {
			dataReceiver = new DataReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.veltefen.xuser.extra.new.msg");
			intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			getActivity().registerReceiver(dataReceiver, intentFilter);
		}
	}

	private void unRegisterReceiver() {
		if (dataReceiver != null) {
			getActivity().unregisterReceiver(dataReceiver);
			dataReceiver = null;
		}
	}

	private class DataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// New messages reload the list; connectivity changes only refresh the title.
			if ("com.veltefen.xuser.extra.new.msg".equals(intent.getAction())) {
				initData();
			} else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent
					.getAction())) {
				intent.getBooleanExtra("noConnectivity", false);
				switchTitleStatus();
			}
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		String[] stringItems = { "删除聊天" };
		// The session is captured now, so the dialog acts on the row pressed even if the list
		// changes before a choice is made.
		final MsgDAOImpl.LastMsg msgSession = sessionList.get(position);
		new AlertDialog.Builder(getActivity()).setItems(stringItems,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							delMsgSession(msgSession);
							// The draft is removed along with the messages so a deleted chat does
							// not come back with stale draft text.
							msgDraftDAO.deleteMessageDraft(msgSession.sid, msgSession.ownerid, msgSession.type);
							initData();
						}
					}
				}).show();

		return true;
	}

	/**
	 * Deletes the session's messages and last-message row, then updates the list at once. initData
	 * afterwards reloads from the database.
	 */
	private void delMsgSession(MsgDAOImpl.LastMsg msgSession) {
		sessionList.remove(msgSession);
		msgDAO.delMsgBySrcId(msgSession.sid, msgSession.type);
		msgDAO.delLastMessage(msgSession.sid, msgSession.type);
		mMsgAdapter.dataChanged(sessionList);
		if (sessionList.size() == 0) {
			noMsgLayout.setVisibility(View.VISIBLE);
		}
		toast("删除成功");
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		// Push results reload the list, but the title is redrawn only when the IM status differs
		// from the last one shown.
		if (task instanceof PushTask) {
			initData();
			String typeString = PreferenceHelper.getString("code_or_pwd");
			if (typeString.equals("code")) {
				if (last_imsvr_stat != LoginHelper.getIMSvrStat()) {
					switchTitleStatus();
				} 
			} else if (typeString.equals("pwd")) {
				if (last_imsvr_stat != LoginPwdHelper.getIMSvrStat()) {
					switchTitleStatus();
				}
			}
		} else if (task instanceof LoginTask) {
			HttpTask.ResultCode code = task.getResultCode();
			if (code == HttpTask.ResultCode.OK) {
				switchTitleStatus();
			}
		} else if (task instanceof GetGroupsTask) {
			HttpTask.ResultCode code = task.getResultCode();
			if (code == HttpTask.ResultCode.OK) {
				initData();
			}
		} else if (task instanceof GetUserInfoTask) {
			GetUserInfoTask rpcTask = (GetUserInfoTask) task;
			// Only one-to-one sessions (type 1) whose peer matches the fetched user trigger one
			// reload.
			for (MsgDAOImpl.LastMsg msgSession : sessionList) {
				if (msgSession.type == 1
						&& (rpcTask.user != null && rpcTask.user.userId == msgSession.sid)) {
					initData();
					break;
				}
			}
		} else if (task instanceof GetAdsTask) {
			HttpTask.ResultCode code = task.getResultCode();
			if (code == HttpTask.ResultCode.OK) {
				GetAdsTask t = (GetAdsTask) task;
				// Ads are stored only; this method does not render them.
				adList = t.urlList;
			}
		} else if (task instanceof GetHealthMeetingRoomInfoTask) {
			HttpTask.ResultCode code = task.getResultCode();
			if (code == HttpTask.ResultCode.OK) {
				mMsgAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Rebuilds the ad strip from scratch. Each row is 40 × the stored density in pixels, e.g.
	 * density 2.0 gives 80 px, holding a WebView plus a delete icon of the same size, followed by
	 * a 1 px divider.
	 */
	private void addAdLayout(ArrayList<String> urlList) {
		adLayout.removeAllViews();
		if (urlList.size() > 0) {
			adLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < urlList.size(); i++) {
				final String url = urlList.get(i);
				LinearLayout layout = new LinearLayout(getContext());
				LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						(int) (40 * PreferenceHelper.getFloat("com.veltefen.density")));
				lpLayout.gravity = Gravity.CENTER_VERTICAL;
				layout.setLayoutParams(lpLayout);
				
				WebView webView = new WebView(getContext());
				webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
				webView.loadUrl(urlList.get(i));
				webView.setVerticalScrollBarEnabled(false);
				webView.setHorizontalScrollBarEnabled(false);
				webView.getSettings().setBuiltInZoomControls(true);
				WebSettings settings = webView.getSettings();
                settings.setUseWideViewPort(true);
                settings.setLoadWithOverviewMode(true);
                
				layout.addView(webView);
				
				ImageView imageView = new ImageView(getContext());
				imageView.setLayoutParams(new LinearLayout.LayoutParams((int)(40 * PreferenceHelper.getFloat("com.veltefen.density")),
						(int)(40 * PreferenceHelper.getFloat("com.veltefen.density"))));
				imageView.setImageResource(R.drawable.ic_ad_delete);
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Removes the matching URL from adList and redraws. addAdLayout is
						// recursive here, so the strip always mirrors adList.
						for (int j = 0; j < adList.size(); j++) {
							if (adList.get(j).equals(url)) {
								adList.remove(j);
								addAdLayout(adList);
							}
						}
					}
				});
				
				layout.addView(imageView);
				adLayout.addView(layout);
				
				View lineView = new View(getContext());
				lineView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1));
				lineView.setBackgroundColor(Color.parseColor("#dcdcdc"));
				adLayout.addView(lineView);
			}
		} else {
			adLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header views are subtracted so the position indexes sessionList and not the ListView
		// rows.
		MsgDAOImpl.LastMsg msgSession = sessionList.get(position - mMsgListView.getHeaderViewsCount());
		int uid = 0;
		if (msgSession.type == 1) {
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			int unreadCnt = DAOFactory.getInstance().getMsgDAO()
					.getUnreadMsg(msgSession.sid, 1);
			intent.putExtra("UNREADCNT", unreadCnt);
			intent.putExtra("com.nu.extra.user", DAOFactory.getInstance().getUserDAO()
					.getUser(msgSession.sid));
			intent.putExtra("com.nu.extra.sessionid", msgSession.sid);
			intent.putExtra("com.nu.extra.msgcategory", 1);
			startActivity(intent);
		} else if (msgSession.type == 2) {
			// For group sessions, "last" is the index of an unread message whose first @ entry is
			// this user. FLAG = list size − last; e.g. 5 unread with a hit at index 1 gives 4.
			// With no hit, last stays 0 and FLAG is the whole unread count.
			int last = 0;
			uid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
			ArrayList<MsgBase> msgList = DAOFactory.getInstance().getMsgDAO()
					.getUnreadGroupMsgBySrcId(msgSession.sid);
			for (int i = 0; i < msgList.size(); i++) {
				MsgBase msgBase = msgList.get(i);
				if (!TextUtils.isEmpty(msgBase.atList)) {
					try {
						JSONArray jsonArray = new JSONArray(msgBase.atList);
						for (int j = 0; j < jsonArray.length(); j++) {
							try {
								if (Integer.valueOf(jsonArray.getString(j)) == uid) {
									last = i;
								}
								break;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
			// Sessions without a local Group record open as a meeting room with the same extras.
			Group group = DAOFactory.getInstance().getGroupDAO().getGroup(msgSession.sid);
			if (group != null) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("com.nu.extra.group", group);
				intent.putExtra("FLAG", msgList.size() - last);
				intent.putExtra("com.nu.extra.sessionid", msgSession.sid);
				
				int unreadCnt = DAOFactory.getInstance().getMsgDAO()
						.getUnreadMsg(msgSession.sid, 2);
				intent.putExtra("UNREADCNT", unreadCnt);
				intent.putExtra("com.nu.extra.msgcategory", 2);
				startActivity(intent);
			} else {
				MeetingRoom room = DAOFactory.getInstance().getMeetingRoomDAO().getGroup(msgSession.sid);
				Intent intent = new Intent(getActivity(), HealthMeetingRoomChatActivity.class);
				intent.putExtra("com.nu.extra.room", room);
				intent.putExtra("FLAG", msgList.size() - last);
				intent.putExtra("com.nu.extra.sessionid", msgSession.sid);
				
				int unreadCnt = DAOFactory.getInstance().getMsgDAO()
						.getUnreadMsg(msgSession.sid, 2);
				intent.putExtra("UNREADCNT", unreadCnt);
				intent.putExtra("com.nu.extra.msgcategory", 2);
				startActivity(intent);
			}
			
		}
	}
}
