/*
 * Lists the groups stored in the local group table, shows an empty-state view when there are none,
 * and opens the group's chat on tap. The list is reloaded from the DAO on every onStart and after
 * successful create, delete or exit tasks delivered to update. The GetGroupsTask sent in onCreate
 * triggers a reload only when nothing was shown and the server returned groups. Users whose stored
 * role is 4 get a header button that starts group creation.
 */
package com.melnetor.swm.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.ContactActivityHelper;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.contact.adapter.GroupAdapter;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.GroupDAOImpl;
import com.melnetor.swm.http.CreateGroupTask;
import com.melnetor.swm.http.DelGroupTask;
import com.melnetor.swm.http.ExitGroupTask;
import com.melnetor.swm.http.GetGroupsTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.message.activity.ChatActivity;
import com.melnetor.swm.model.Group;

import java.util.ArrayList;

public class GroupActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Starts empty so switchPage and the check in update work before the first initData; each DAO
	 * read replaces it wholesale.
	 */
	private ArrayList<Group> groupList = new ArrayList<Group>();
	private ListView groupListView;
	private View noDataArea;
	private GroupAdapter groupAdapter;
	private GroupDAOImpl groupDAO = DAOFactory.getInstance().getGroupDAO();
	/**
	 * Read once when the activity object is built, so a role change stored later is not seen by
	 * this instance.
	 */
	private int role = PreferenceHelper.getInt("com.veltefen.xuser.role");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groupAdapter = new GroupAdapter(this);
		setContentView(R.layout.activity_group);
		setHeaderTitle(R.string.label_group);
		groupListView = (ListView) findViewById(R.id.groupList);
		groupListView.setAdapter(groupAdapter);
		groupListView.setOnItemClickListener(this);
		noDataArea = findViewById(R.id.noDataArea);
		// only role 4 may create groups
		if(role == 4){
			setRightBtnTxt("新建");
		}
		// Sent before onStart's first initData; its result arrives later through update.
		sendHttpTask(new GetGroupsTask());
	}

	private void initData() {
		// initData replaces the list, hands it to the adapter and redoes visibility together, so
		// the rows, the list used by onItemClick and the empty view stay in step.
		groupList = groupDAO.getGroupList(null);
		groupAdapter.dataChanged(groupList);
		switchPage();
	}

	@Override
	protected void onStart() {
		super.onStart();
		initData();
	}

	private void switchPage() {
		if (groupList.isEmpty()) {
			noDataArea.setVisibility(View.VISIBLE);
			groupListView.setVisibility(View.GONE);

		} else {
			noDataArea.setVisibility(View.GONE);
			groupListView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getBaseContext(), ChatActivity.class);
		// position indexes groupList, the same list last given to the adapter, so the tapped row
		// and the group match.
		Group group = groupList.get(position);
		intent.putExtra("com.nu.extra.group", group);
		intent.putExtra("com.nu.extra.sessionid", group.groupId);
		intent.putExtra("com.nu.extra.msgcategory", 2);
		startActivity(intent);
	}

	@Override
	public void rightTxtBtnClick(View v) {
		// The helper is passed this activity and 0.
		ContactActivityHelper.createGroup(this, 0);
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof CreateGroupTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				initData();
			}
		} else if(task instanceof GetGroupsTask){
			if(task.getResultCode() == HttpTask.ResultCode.OK){
				GetGroupsTask task1 = (GetGroupsTask) task;
				// Reloads only when the screen was empty and the server sent groups. Example:
				// local 0 groups, server 3 gives a reload; local 2 groups gives none until the
				// next onStart or another task.
				if(groupList.isEmpty() && !task1.groupList.isEmpty()){
					initData();
				}
			}
		}else if(task instanceof DelGroupTask || task instanceof ExitGroupTask){
			if(task.getResultCode() == HttpTask.ResultCode.OK){
				initData();
			}
		}
	}
}
