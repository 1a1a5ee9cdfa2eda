package com.melnetor.swm.message.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.MsgDAOImpl;
import com.melnetor.swm.database.dao.impl.MsgDraftDAOImpl;
import com.melnetor.swm.database.dao.impl.UserDAOImpl;
import com.melnetor.swm.http.GetHealthMeetingRoomInfoTask;
import com.melnetor.swm.http.GetUserInfoTask;
import com.melnetor.swm.http.HttpTaskQueue;
import com.melnetor.swm.model.Group;
import com.melnetor.swm.model.MeetingRoom;
import com.melnetor.swm.model.MessageDraft;
import com.melnetor.swm.model.MsgBase;
import com.melnetor.swm.model.User;
import com.melnetor.swm.widget.EmojiHandler;
import com.daltenex.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Adapter for the list of conversations. Type 1 is a one-to-one chat and type 2 is a group, with
 * names and avatars taken from the local DAOs.
 */
public class MessageAdapter extends BaseAdapter {
	
	private Context 						context;
	private MsgDraftDAOImpl msgDraftDao  = DAOFactory.getInstance().getMsgDraftDao();
	private ArrayList<MsgDAOImpl.LastMsg> sessionList = new ArrayList<MsgDAOImpl.LastMsg>();
	private ArrayList<MsgBase> unReadList;
	private UserDAOImpl 		uDao 		= DAOFactory.getInstance().getUserDAO();
	private int myid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
	
	public MessageAdapter(Context context){
		this.context = context;
	}
	
	public void dataChanged(ArrayList<MsgDAOImpl.LastMsg> sessionList){
		this.sessionList.clear();
		this.sessionList.addAll(sessionList);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return sessionList.size();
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
	public View getView(int pos, View convertView, ViewGroup parent) {
		final MsgDAOImpl.LastMsg 	msg = sessionList.get(pos);
		ViewHolder holder = null;
		if(null == convertView){
			holder = new ViewHolder();
			
		    convertView = LayoutInflater.from(context).inflate(R.layout.item_msg_session, null);
		    holder.avatar 			= (RoundedImageView) convertView.findViewById(R.id.avatar);
		    holder.avatar.setCornerRadius(PreferenceHelper.getFloat("com.veltefen.density") * 45.0F);
			holder.roleSign   =  (ImageView)convertView.findViewById(R.id.roleSign);
			holder.groupSign   = 	(ImageView)convertView.findViewById(R.id.groupSign);
			holder.unReadCnt  = 	(TextView)convertView.findViewById(R.id.unRead);
			holder.nickName   = 	(TextView)convertView.findViewById(R.id.nickName);
			holder.msgText 	= 	(TextView)convertView.findViewById(R.id.msgText);
			holder.date 		= 	(TextView)convertView.findViewById(R.id.date);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		String avatar = "";
		int unReadMsg = 0;
		if(msg.type==1){
			holder.roleSign.setVisibility(View.VISIBLE);
			holder.groupSign.setVisibility(View.INVISIBLE);
			final User user = DAOFactory.getInstance().getUserDAO().getUser(msg.sid);
			if(user!=null){
				if(DAOFactory.getInstance().getUserDAO().checkIsFriend(user.userId)){
					convertView.setBackgroundColor(Color.parseColor("#ffffff"));
				}else{
					convertView.setBackgroundColor(Color.parseColor("#fffdf3"));
				}
			}
			
			if(user!=null){
				holder.nickName.setText(user.getDisplayName());
				avatar = user.avatar;
			}else{
				// When the user is unknown locally, a placeholder name is shown and a fetch is
				// queued. This queuing happens again on every bind until the user is stored.
				holder.nickName.setText("未知");
				GetUserInfoTask task = new GetUserInfoTask(msg.sid);
				HttpTaskQueue.getInstance().addTask(task);
			}
			unReadMsg = DAOFactory.getInstance().getMsgDAO().getUnreadMsg(msg.sid, 1);
			MessageDraft draft = msgDraftDao.queryMessage(msg.sid,myid,1);
			if(draft!=null&&draft.m_content!=null){
				String data = "[草稿]"+draft.m_content;
				SpannableString ss = new SpannableString(data);
				// The span covers the first four characters, which is exactly the "[草稿]" prefix.
				// The end index must change if that prefix changes.
				ss.setSpan(new ForegroundColorSpan(Color.RED),0,4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.msgText.setText(ss);
			}else{
				String textContent = EmojiHandler.processOldIosEmoji(msg.text);
				holder.msgText.setText(textContent);
			}
		}else if(msg.type==2){
			convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			holder.roleSign.setVisibility(View.INVISIBLE);
			holder.groupSign.setVisibility(View.VISIBLE);
			// The meeting-room table is checked before the group table, so if the same sid exists
			// in both, the meeting-room name wins.
			if(null != DAOFactory.getInstance().getMeetingRoomDAO().getGroup(msg.sid)){
				MeetingRoom group = DAOFactory.getInstance().getMeetingRoomDAO().getGroup(msg.sid);
				 holder.nickName.setText(group.groupName);
				avatar = group.groupAvatar;
			}else if(null != DAOFactory.getInstance().getGroupDAO().getGroup(msg.sid)){
				Group group = DAOFactory.getInstance().getGroupDAO().getGroup(msg.sid);
				holder.nickName.setText(group.groupName);
				avatar = group.groupAvatar;
			}else{
				holder.nickName.setText("群组["+msg.sid+"]");
				GetHealthMeetingRoomInfoTask task = new GetHealthMeetingRoomInfoTask(msg.sid);
				HttpTaskQueue.getInstance().addTask(task);
			}
			String text ="";
			unReadMsg = DAOFactory.getInstance().getMsgDAO().getUnreadMsg(msg.sid, 2);
			// The group preview is only set while there are unread messages or a draft. The holder
			// is reused, so when neither is present the row keeps the msgText of whatever row last
			// used this view.
			if(unReadMsg>0){
				if(sessionList.size()>0){
					
					ArrayList<MsgBase> unreadGroupMsgs = DAOFactory.getInstance().getMsgDAO().getUnreadGroupMsgBySrcId(msg.sid);
					if(unreadGroupMsgs.size()>0){
						MsgBase mbase = unreadGroupMsgs.get(0);
							if(!TextUtils.isEmpty(mbase.atList)){
								try {
									JSONArray array = new JSONArray(mbase.atList);
									if(array.length()>0){
										String atId= array.getString(0);
										// Only the first id in the @ list is compared with the
										// current user. Integer.valueOf throws
										// NumberFormatException for a non-numeric id, and that
										// exception is not caught by the JSONException handler.
										if(Integer.valueOf(atId)==myid){
											if(DAOFactory.getInstance().getUserDAO().getUser(mbase.createId)==null){
												text = "[有人@我]"+mbase.getBody();
											}else{
												User  atUser =  DAOFactory.getInstance().getUserDAO().getUser(mbase.createId);
												text = "[有人@我]"+atUser.getDisplayName()+":"+mbase.getBody();
											}
											SpannableString ss = new SpannableString(text);
											// Six characters is exactly the length of the "[有人@我]"
											// prefix.
											ss.setSpan(new ForegroundColorSpan(Color.RED),0,6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
											holder.msgText.setText(ss);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
					 }
					}
						if(TextUtils.isEmpty(text)){
							if(null != uDao.getUser(msg.uid)){
								if(msg.text.equals("撤回了一条消息")){
									if(msg.uid== CommonUtils.getSelfInfo().userId){
										holder.msgText.setText("我"+EmojiHandler.processOldIosEmoji(msg.text));
									}else{
										holder.msgText.setText("\""+uDao.getUser(msg.uid).realName+"\""+EmojiHandler.processOldIosEmoji(msg.text));
									}
								}else{
									String textContent = uDao.getUser(msg.uid).realName+"："+EmojiHandler.processOldIosEmoji(msg.text);
									holder.msgText.setText(textContent);
								}
							
							}else{
								if(msg.text.equals("撤回了一条消息")){
									// A uid of 0 is treated as a message sent by this user, and
									// the sender name then comes from ownerid.
									if(msg.uid==0){
										holder.msgText.setText("我"+EmojiHandler.processOldIosEmoji(msg.text));
									}else{
										holder.msgText.setText("\"用户["+msg.uid+"]\""+EmojiHandler.processOldIosEmoji(msg.text));
									}
								}else{
									if(msg.uid==0){
										String textContent = uDao.getUser(msg.ownerid).realName+"："+EmojiHandler.processOldIosEmoji(msg.text);
										holder.msgText.setText(textContent);
									}else{
										String textContent = "用户["+msg.uid+"]："+EmojiHandler.processOldIosEmoji(msg.text);
										holder.msgText.setText(textContent);
									}
								}
							}
						}
			   }
			 }else{
			      MessageDraft draft = msgDraftDao.queryMessage(msg.sid,myid,2);
          if(draft!=null&&draft.m_content!=null){
				String data = "[草稿]"+draft.m_content;
				SpannableString ss = new SpannableString(data);
				ss.setSpan(new ForegroundColorSpan(Color.RED),0,4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.msgText.setText(ss);
			}else{
			     	if(null != uDao.getUser(msg.uid)){
								if(msg.text.equals("撤回了一条消息")){
									if(msg.uid==CommonUtils.getSelfInfo().userId){
										holder.msgText.setText("我"+EmojiHandler.processOldIosEmoji(msg.text));
									}else{
										holder.msgText.setText("\""+uDao.getUser(msg.uid).realName+"\""+EmojiHandler.processOldIosEmoji(msg.text));
									}
								}else{
									String textContent = uDao.getUser(msg.uid).realName+"："+EmojiHandler.processOldIosEmoji(msg.text);
									holder.msgText.setText(textContent);
								}
							
							}else{
								if(msg.text.equals("撤回了一条消息")){
									if(msg.uid==0){
										holder.msgText.setText("我"+EmojiHandler.processOldIosEmoji(msg.text));
									}else{
										holder.msgText.setText("\"用户["+msg.uid+"]\""+EmojiHandler.processOldIosEmoji(msg.text));
									}
								}else{
									if(msg.uid==0){
										String textContent = uDao.getUser(msg.ownerid).realName+"："+EmojiHandler.processOldIosEmoji(msg.text);
										holder.msgText.setText(textContent);
									}else{
										String textContent = "用户["+msg.uid+"]："+EmojiHandler.processOldIosEmoji(msg.text);
										holder.msgText.setText(textContent);
									}
								}
							}
			}
			      
		   }
		}
		if(unReadMsg>0){
			holder.unReadCnt.setVisibility(View.VISIBLE);
			 // Counts above 99 are shown as "..." so the badge stays at most two characters wide.
			 if(unReadMsg>99){
				 holder.unReadCnt.setText("...");
			 }else{
				 holder.unReadCnt.setText(String.valueOf(unReadMsg));
			 }
		}else{
			holder.unReadCnt.setVisibility(View.INVISIBLE);
		}
	if(!TextUtils.isEmpty(avatar)&&avatar.startsWith("http://")){
			BaseActivity.DisplayImage(holder.avatar, avatar);
	}else{
			if(avatar.equals("null")||TextUtils.isEmpty(avatar)){
				holder.avatar.setImageResource(R.drawable.ic_room_default);
			}else{//此处是服务号特殊处理
				if(msg.sid==105239&&msg.type==1){
					holder.avatar.setImageResource(R.drawable.ic_service);
					holder.nickName.setText(User.getService().realName);
				}else{
			        	// The tag is cleared, which lets the image loader tell the slot no longer
			        	// expects a remote image.
			        	holder.avatar.setTag("");
					    holder.avatar.setImageResource(R.drawable.ic_avatar);
				}
			}
		}
	holder.date.setText(formatDate(msg.ctime));
		return convertView;
	}

	private class ViewHolder{
		RoundedImageView avatar;
		TextView nickName;
		TextView msgText;
		TextView unReadCnt;
		TextView date;
		ImageView roleSign;
		ImageView groupSign;
	}
	
	
	/**
	 * Times from today show as HH:mm, and any other day shows as yy/MM/dd. The comparison uses the
	 * device's default time zone.
	 */
	private String formatDate(long date){
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.setTimeInMillis(date);
		int year_2 = calendar.get(Calendar.YEAR);
		int month_2 = calendar.get(Calendar.MONTH);
		int day_2 = calendar.get(Calendar.DAY_OF_MONTH);
		if(year!=year_2||month!=month_2||day!=day_2){
			return DateUtils.dateFormat(new Date(date), "yy/MM/dd");
		}else{
			return DateUtils.dateFormat(new Date(date), "HH:mm");
		}
	}
	
	
	//设置图片显示参数
	protected static DisplayImageOptions imgOpts = new DisplayImageOptions.Builder()
	.cacheOnDisc(true)
	.cacheInMemory(true)
	.displayer( new RoundedBitmapDisplayer(10))
	.build();
}
