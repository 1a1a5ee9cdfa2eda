/*
 * Searches the current user's friends, loaded from the local user DAO, as the user types, and
 * lists the matches. Each text change rebuilds queryList from datas, switches between the list and
 * a no-data view, and refreshes the adapter. With the "isCheck" extra the rows show checkboxes and
 * a tap returns the tapped user as the activity result; without it a tap opens that user's
 * profile. Either way the screen closes after a tap, and the cancel button also closes it.
 */
package com.melnetor.swm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.contact.activity.UserInfoActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.UserDAOImpl;
import com.melnetor.swm.model.User;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements View.OnClickListener{
	private EditText searchEdit;//搜索输入框
	private ListView listView;
	private UserDAOImpl userDAO;
	private ArrayList<User> queryList;//查询结果集
	private ArrayList<User> datas;
	private UserAdapter userAdapter;
	private View noData;
	private View cancel;
	private boolean isCheck = false;
	
	/**
	 * Fields are set up in the constructor so the adapter and lists exist before onCreate sets the
	 * adapter on the list.
	 */
	public SearchActivity(){
		userDAO = DAOFactory.getInstance().getUserDAO();
		queryList = new ArrayList<User>();
		datas = new ArrayList<User>();
		userAdapter = new UserAdapter();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_search_layer);
		datas.clear();
		// Replaces the list built in the constructor with the DAO's friend list; refreshData
		// tolerates a null result.
		datas = userDAO.getMyFriends();
		isCheck = getIntent().getBooleanExtra("isCheck", false);
		searchEdit = (EditText) findViewById(R.id.searchEdit);
		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(userAdapter);
		noData = findViewById(R.id.noData);
		cancel = findViewById(R.id.cancelSearch);
		cancel.setOnClickListener(this);
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable e) {
				// Runs after every edit, so clearing all the text empties the results and shows
				// the no-data view.
				refreshData(e.toString());
			}
		});
		
	}
	
	/**
	 * An empty constraint or a missing friend list leaves queryList empty. A single ASCII
	 * character is compared only with the second character of the user's search string: typing "z"
	 * matches a user whose search string has 'z' at index 1. Longer or non-ASCII input matches
	 * when the search string contains it right after or right before a comma, or when the display
	 * name contains it. The else-if chain adds each user at most once.
	 */
	private void refreshData(String constraint) {
		queryList.clear();
		if(datas != null && constraint.length() > 0) {
			for(User user : datas) {
				String queryString = user.getSearchString();
				if(constraint.charAt(0) < 0x80 && constraint.length() == 1) {
					// Precondition: every search string has at least two characters, since
					// charAt(1) is read.
					if(constraint.charAt(0) == queryString.charAt(1)) {
						queryList.add(user);
					}
				} else {
					//匹配逗号之后的片段
					if(queryString.indexOf("," + constraint) >= 0) {
						queryList.add(user);
					}
					//匹配逗号之前的片段
					else if(queryString.indexOf(constraint + ",") >= 0) {
						queryList.add(user);
					} else if(user.getDisplayName().indexOf(constraint) >= 0) {
						queryList.add(user);
					}
				}
			}
		}
		// Shows the no-data view instead of the list whenever nothing matched, including the
		// empty-query case.
		if (queryList.isEmpty()){
			listView.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
		}
		userAdapter.notifyDataSetChanged();
	}
	
	private class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The adapter reads queryList directly, so the list shows new results only after
			// refreshData's notifyDataSetChanged.
			return queryList == null?0:queryList.size();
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
			final User user = queryList.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(
                		getBaseContext()).inflate(R.layout.item_contact, null);
            }
            
            // Rows are recycled, so the like button's visibility is written again for each user
            // being bound.
            final CheckBox chk = (CheckBox) convertView.findViewById(R.id.chk);
            final ImageButton likeBtn = (ImageButton) convertView.findViewById(R.id.likeBtn);
            likeBtn.setImageResource(user.isLike?R.drawable.ic_like:R.drawable.ic_unlike);
            
        	if(user.userId == CommonUtils.getSelfInfo().userId){
        		likeBtn.setVisibility(View.INVISIBLE);
        	}
            // Liked users get a visible but disabled like icon; for all others the icon is hidden.
            if(user.isLike){
            	likeBtn.setVisibility(View.VISIBLE);
        		likeBtn.setEnabled(false);
        	}else{
        		likeBtn.setVisibility(View.INVISIBLE);
        	}
            // In selection mode every bound row shows its checkbox, reset to unchecked.
            if(isCheck){
            	if(user.isLike){
            		likeBtn.setVisibility(View.VISIBLE);
            		likeBtn.setEnabled(false);
            	}else{
            		likeBtn.setVisibility(View.INVISIBLE);
            	}
            	chk.setVisibility(View.VISIBLE);
            	chk.setChecked(false);
            }
            
        	
        	TextView label = (TextView)convertView.findViewById(R.id.fa_item_userName);
			label.setText(user.getDisplayName());
		
			final ImageView avatar = (ImageView)convertView.findViewById(R.id.avatar);
			
			// Avatars load only when a URL is set; otherwise the row keeps whatever image the
			// inflated or recycled view already has.
			if(!TextUtils.isEmpty(user.avatar))
				DisplayImage(avatar, user.avatar);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// In selection mode a tap toggles the checkbox and closes with RESULT_OK and the user;
					// otherwise it opens the user's profile and closes the search.
					if(isCheck){
						chk.setChecked(!chk.isChecked());
						if(!chk.isChecked())
							removeUser(user);
						SearchActivity.this.setResult(RESULT_OK, new Intent().putExtra("com.nu.extra.user", user));
						finish();
					}
					else{
						toUserInfo(user);
						finish();
					}
					
				}
			});
			
			return convertView;
		}
		
	}

	@Override
	public void onClick(View v) {
		// Only the cancel view is registered with this listener.
		if(v.getId() == R.id.cancelSearch){
			finish();
		}
	}
	/**
	 * Opens the profile screen for the given user; the caller finishes this activity afterwards.
	 */
	private void toUserInfo(User toUser){
		Intent mIntent = new Intent(this,UserInfoActivity.class);
		mIntent.putExtra("com.nu.extra.user", toUser);
		startActivity(mIntent);
	}
	
	private void removeUser(User user){
		
	}
}
