/*
 * Shows the comment or praise list for one circle message, with the mode and message id taken from
 * the "type" and "msgid" intent extras. onCreate sets the header title and sends a single
 * GetOpenCommentTask for page 0 with 20 items. When the task finishes, update() passes its list on
 * by the same type. Type 1 goes to a ListView adapter, and type 2 becomes a praise line of
 * tappable names. Both views open PersonalFriendCircleActivity for the tapped user.
 */
package com.melnetor.swm.discovery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.GetOpenCommentTask;
import com.melnetor.swm.http.HttpTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FriendCircleOpenCommentActivity extends BaseActivity{
	
	private Context context;
	private TextView praiseList;
	private ListView commentList;
	private GetOpenCommentTask goct;
	private int page = 0;
	/**
	 * Read from the "type" intent extra; 0 means the extra was missing.
	 */
	private int type = 0;//1是回复，2是精彩
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_friend_circle_open_comment);
		
		// The application context is used to start activities, so every intent built here must
		// carry FLAG_ACTIVITY_NEW_TASK.
		context = getApplicationContext();
		praiseList = (TextView) findViewById(R.id.praise_list);
		commentList = (ListView) findViewById(R.id.comment_list);
		Intent i = getIntent();
		type = i.getIntExtra("type", 0);
		String msgid = i.getStringExtra("msgid");
		if (type ==1) {
			setHeaderTitle("回复");
		}else if (type ==2) {
			setHeaderTitle("精彩");
		}
		// Any nonzero type sends the request, but update() only renders results for types 1 and 2.
		if (type!=0) {
			goct = new GetOpenCommentTask(msgid, 20, type);
			goct.setPage(page);
			sendHttpTask(goct);
		}
	}
	

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void update(HttpTask task) {
		super.update(task);
		// The progress indicator is dismissed for every finished task, before the task type is
		// checked.
		cancelPd();
		if (task instanceof GetOpenCommentTask) {
			if (type == 1) {
				showCommentList(((GetOpenCommentTask)task).list);
			}else if (type == 2) {
				showPraiseList(((GetOpenCommentTask)task).list);
			}
			
		}
	}
	
	/**
	 * Each name is appended to whatever the TextView already holds, and every name, including the
	 * last, is followed by the "、" separator.
	 */
	private void showPraiseList(ArrayList<GetOpenCommentTask.OpenCommentContent> list){
		commentList.setVisibility(View.GONE);
		praiseList.setVisibility(View.VISIBLE);
		for (int i = 0; i < list.size(); i++) {
			final GetOpenCommentTask.OpenCommentContent occ = list.get(i);
			SpannableString ss = new SpannableString(occ.getRealname());
			 // The span covers the whole name, from 0 to its length, so tapping any character
			 // opens that user's page. Integer.valueOf throws NumberFormatException if the user id
			 // is not numeric.
			 ss.setSpan(new ClickableSpan() {
	                @Override  
	                public void updateDrawState(TextPaint ds) {  
	                    super.updateDrawState(ds);  
	                    ds.setColor(context.getResources().getColor(R.color.bg_header));// 设置超链接文字颜色  
	                    ds.setUnderlineText(false);// 去除超链接的下划线  
	                }
	                @Override
					public void onClick(View v) {
	                	Intent intent = new Intent();
	                    intent.setClass(context, PersonalFriendCircleActivity.class);
	                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    intent.putExtra("USERID",Integer.valueOf(occ.getUserid()));
	                    context.startActivity(intent);
					}
			 },0,occ.getRealname().length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			 praiseList.append(ss);
			 praiseList.append("、");
		}
		// Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
		praiseList.setMovementMethod(LinkMovementMethod.getInstance());  
	}
	
	private void showCommentList(ArrayList<GetOpenCommentTask.OpenCommentContent> list){
		ListAdapter adapter = new ListAdapter(context, list);
		commentList.setAdapter(adapter);
	}
	
	/**
	 * Holds the task's list by reference and binds one row per entry, with avatar, name, relative
	 * time and content.
	 */
	private class ListAdapter extends BaseAdapter{
		private Context context;
		private ArrayList<GetOpenCommentTask.OpenCommentContent> list;
		
		public ListAdapter(Context context, ArrayList<GetOpenCommentTask.OpenCommentContent> list) {
			super();
			this.context = context;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final GetOpenCommentTask.OpenCommentContent occ = list.get(position);
			
			if (convertView == null) {
				// Recycled rows are rebound field by field below, and the click listener is
				// replaced on each bind so it captures the current entry.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_open_comment, null);
			}
			
			ImageView avatarView = (ImageView)convertView.findViewById(R.id.avatar);
			DisplayImage(avatarView, occ.getPhoto());
			avatarView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
                    intent.setClass(context, PersonalFriendCircleActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("USERID",Integer.valueOf(occ.getUserid()));
                    context.startActivity(intent);
				}
			});
			TextView nameView = (TextView)convertView.findViewById(R.id.name);
			nameView.setText(occ.getRealname());
			
			TextView timeView = (TextView)convertView.findViewById(R.id.time);
	    	// The time string is epoch seconds; a value of 0 leaves the time view untouched.
	    	if(Long.valueOf(occ.getTime()) != 0){
		    	// Seconds are scaled to milliseconds, then the age is counted in whole minutes.
		    	// For example, a comment 90 minutes old gives minDiff 90, which shows as 1 hour
		    	// ago because 90/60 = 1.
		    	long minDiff = (System.currentTimeMillis() - Long.valueOf(occ.getTime())*1000)/DateUtils.MINUTE_IN_MILLIS;
				if(minDiff > 0){
					if (minDiff > 0 && minDiff < 60) {// 如果时间间隔小于1小时则显示多少分钟前
						timeView.setText(minDiff + "分钟前");
					} else if(minDiff >= 60 && minDiff < 60 * 24){// 否则如果间隔小于一天则显示多少小时前
						timeView.setText((int)(minDiff/60) + "小时前");
					}else if(minDiff >= 60 * 24){//否则显示具体日期
						Calendar cal = Calendar.getInstance();
						// ct is the number of minutes since local midnight. Anything younger than
						// ct + 1440 minutes was posted at or after yesterday's midnight. At 08:30,
						// ct = 510: an age of 1500 minutes shows "yesterday", while 2000 minutes
						// falls through to a date.
						int ct = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
						if (minDiff <= ct + 60 * 24) {//昨天
							timeView.setText("昨天");
						}else {
							SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd", Locale.getDefault());
				        	String str = format.format(new Date(Long.valueOf(occ.getTime())*1000));
				        	timeView.setText(str);
						}
					}
				}
	    	}
	    	
	    	TextView contentView = (TextView)convertView.findViewById(R.id.content);
	    	contentView.setText(occ.getContent());
			return convertView;
		}
		
	}

	
}
