/*
 * Lists the groups found by a search, passed in as intent extras. Each occurrence of the search
 * text in a group name is shown in the header colour, and tapping a row opens that group's info
 * page.
 */
package com.melnetor.swm.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.model.Group;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindGroupResultActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Shared image options: cached on disk and in memory, with corners rounded at radius 10.
	 */
	protected static DisplayImageOptions imgOpts = new DisplayImageOptions.Builder()
							.cacheOnDisc(true)
							.cacheInMemory(true)
							.displayer(new RoundedBitmapDisplayer(10))
							.build();
	private ListView mListView;
	private GroupInfoAdapter groupAdapter=new GroupInfoAdapter();
	private ArrayList<Group> groupList;
	private String searchVal;
	private Pattern pattern;
	private Matcher matcher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list may be null, in which case getCount returns 0 and the list stays empty.
		groupList= (ArrayList<Group>) getIntent().getSerializableExtra("groupList");
		searchVal= getIntent().getStringExtra("searchVal");
		// Pattern.quote makes the search literal, so "a.b" matches only "a.b" and not "axb". The
		// pattern is compiled once for all rows.
		pattern= Pattern.compile(Pattern.quote(searchVal));
		setContentView(R.layout.activity_find_group_result);
		setHeaderTitle("查找结果");
		mListView=(ListView) findViewById(R.id.listview);
		mListView.setAdapter(groupAdapter);
		mListView.setOnItemClickListener(this);
	}
	
	private class GroupInfoAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return groupList == null ? 0 : groupList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders. onItemClick reads groupList by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Group group = groupList.get(position);
			View itemView = convertView;
			// A recycled row is reused, and a new row is inflated only when none is given.
			if (itemView == null) {
				itemView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_result_group, null);
			}
			ImageView avatar = (ImageView) itemView.findViewById(R.id.groupAvatar);
			TextView uname = (TextView) itemView.findViewById(R.id.groupName);
			TextView userCnt=(TextView) itemView.findViewById(R.id.userCnt);
			String nulu=group.groupName;
			
			// One matcher field serves each row in turn. Every match adds a colour span, so "ab"
			// in "abcab" colours positions 0–2 and 3–5.
			matcher=pattern.matcher(nulu);// 查询底纹的位置
			
			SpannableString s=new SpannableString(nulu);
			while (matcher.find()) {
				int start = matcher.start();
				int end = matcher.end();
				s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bg_header)), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			if (!TextUtils.isEmpty(group.groupAvatar)) {
				BaseActivity.DisplayImage(avatar, group.groupAvatar);
			} else {
				// The tag is cleared before the default icon is set on a row with no avatar.
				avatar.setTag(null);
				avatar.setImageResource(R.drawable.ic_group_avatar);
			}
			// The member count is shown as "(n人)" after the name.
			userCnt.setText("("+group.userCnt+"人)");
			uname.setText(s);
			return itemView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The whole Group object is passed to the info page as an extra.
		Group group = groupList.get(position);
		Intent intent=new Intent(this, GroupInfoActivity.class);
		intent.putExtra("com.nu.extra.group", group);
		startActivity(intent);
	}
}
