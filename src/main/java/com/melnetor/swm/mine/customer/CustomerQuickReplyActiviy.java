package com.melnetor.swm.mine.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.GetReplyTemplateTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.message.activity.QuickReplyAddActivity;
import com.melnetor.swm.message.activity.QuickReplyEditActivity;
import com.melnetor.swm.message.adapter.QuickReplyAdapter;
import com.melnetor.swm.model.QuickReplyMsg;
import com.melnetor.swm.utils.ConfirmDialog;

/**
 * Quick replies for a customer's diary (templates of content type 2, mine and system). A chosen
 * template is returned as RESULT_OK with "com.veltefen.extra.msg" (QuickReplyMsg), as
 * QuickReplyActivity does for chats.
 */
public class CustomerQuickReplyActiviy extends BaseActivity {

	private static final int TYPE_DIARY = 2;

	private ListView mineList;
	private ListView sysList;
	private View noData;
	private View addBtn;
	private QuickReplyAdapter mineAdp;
	private QuickReplyAdapter sysAdp;
	private QuickReplyMsg msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_quick_reply);
		setHeaderTitle("快捷回复");
		setLeftBtnTxt("取消");
		setRightBtnTxt("编辑");

		mineList = (ListView) findViewById(R.id.mineListView);
		sysList = (ListView) findViewById(R.id.sysListView);
		noData = findViewById(R.id.noData);
		addBtn = findViewById(R.id.new_quick_reply);
		mineAdp = new QuickReplyAdapter(this);
		sysAdp = new QuickReplyAdapter(this);
		mineList.setAdapter(mineAdp);
		sysList.setAdapter(sysAdp);

		AdapterView.OnItemClickListener click = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				QuickReplyMsg m = (QuickReplyMsg) parent.getAdapter().getItem(position);
				if (m != null) {
					confirm(m);
				}
			}
		};
		mineList.setOnItemClickListener(click);
		sysList.setOnItemClickListener(click);

		RadioGroup tabs = (RadioGroup) findViewById(R.id.quick_reply_tab);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				boolean mine = checkedId == R.id.my_reply;
				mineList.setVisibility(mine ? View.VISIBLE : View.GONE);
				sysList.setVisibility(mine ? View.GONE : View.VISIBLE);
				addBtn.setVisibility(mine ? View.VISIBLE : View.GONE);
				if (mine) {
					showRightTxtBtn();
					noData.setVisibility(mineAdp.getCount() == 0 ? View.VISIBLE : View.GONE);
				} else {
					hideRightTxtBtn();
					noData.setVisibility(View.GONE);
				}
			}
		});

		sendHttpTask(new GetReplyTemplateTask(false, TYPE_DIARY));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Templates added or edited in the screens opened from here show up on return.
		sendHttpTask(new GetReplyTemplateTask(true, TYPE_DIARY));
	}

	public void addReply(View v) {
		Intent i = new Intent(this, QuickReplyAddActivity.class);
		i.putExtra("TYPE", TYPE_DIARY);
		startActivity(i);
	}

	@Override
	public void rightTxtBtnClick(View v) {
		Intent i = new Intent(this, QuickReplyEditActivity.class);
		i.putExtra("TYPE", TYPE_DIARY);
		startActivity(i);
	}

	@Override
	public void leftTxtBtnClick(View v) {
		finish();
	}

	private void confirm(QuickReplyMsg m) {
		msg = m;
		confirmDialog = new ConfirmDialog(this, new ConfirmDialog.DialogListener() {
			@Override
			public void ok() {
				confirmDialog.dismiss();
				Intent intent = new Intent();
				intent.putExtra("com.veltefen.extra.msg", msg);
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void cancle() {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.setTitle("添加选中文字到回复");
		confirmDialog.setMessage(m.content);
		confirmDialog.setConfirm("添加");
		confirmDialog.setCancle("取消");
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.show();
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof GetReplyTemplateTask) {
			GetReplyTemplateTask t = (GetReplyTemplateTask) task;
			if (task.getResultCode() != HttpTask.ResultCode.OK) {
				return;
			}
			if (t.isMine) {
				mineAdp.dataChanged(t.msgs);
				enableRightTxtBtn(!t.msgs.isEmpty());
				if (mineList.getVisibility() == View.VISIBLE) {
					noData.setVisibility(t.msgs.isEmpty() ? View.VISIBLE : View.GONE);
				}
			} else {
				sysAdp.dataChanged(t.msgs);
			}
		}
	}
}
