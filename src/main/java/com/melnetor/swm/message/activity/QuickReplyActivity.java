/*
 * Keeps two lists of quick-reply templates and lets the user pick one: system entries are cached
 * under type 0 and the user's own under type 1. onCreate binds three adapters and calls fillData,
 * which shows cached entries and asks the server only when a cache is empty and its last sync is
 * over a day old. onResume always refreshes the personal list. update writes each template reply
 * into its adapter and replaces the matching cache; a search reply with results swaps the tab
 * lists for the search list. Item clicks store the chosen entry in msg and open a confirmation
 * dialog.
 */
package com.melnetor.swm.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.MsgDAOImpl;
import com.melnetor.swm.http.GetReplySearchTask;
import com.melnetor.swm.http.GetReplyTemplateTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.message.adapter.QuickReplyAdapter;
import com.melnetor.swm.model.QuickReplyMsg;
import com.melnetor.swm.utils.ConfirmDialog;
import com.daltenex.widgets.xlistview.XListView;

import java.util.ArrayList;

/**
 * Shows system and personal quick-reply templates plus search results. Tapping an entry and
 * confirming returns it under "com.veltefen.extra.msg".
 */
public class QuickReplyActivity extends BaseActivity implements android.view.View.OnClickListener{
	
	private RadioGroup quickReplyGroup;
	private LinearLayout noQuickReplyHintLayout;
	private Button addBtn;
	private XListView lvSys,lvMine;
	private QuickReplyAdapter myAdp,sysAdp;
	
	//控制60*60*24秒内不重复请求
	private static long lastSyncSysReplies;
	/**
	 * Both stamps are static, so they outlive this screen and are shared by every instance. They
	 * count seconds and start at 0, so the first check after the process starts always passes.
	 * This one is public and can be reset from other classes.
	 */
	public static long lastSyncMyReplies;
	private MsgDAOImpl msgDao = DAOFactory.getInstance().getMsgDAO();

	private EditText searchEdit;
	private TextView searchText;
    /**
     * Holds the last search task sent from onClick.
     */
    private GetReplySearchTask grst;

	private XListView searchList;
	private QuickReplyAdapter searchAdp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_reply_new);
		setHeaderTitle("快捷回复");
        setLeftBtnTxt("取消");
		setRightBtnTxt("编辑");
		
		addBtn = (Button)findViewById(R.id.new_quick_reply);
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(QuickReplyActivity.this, QuickReplyAddActivity.class);
				// Both the add and edit screens are opened with TYPE 1, the personal list, and
				// onResume refetches that list when this screen comes back to the front.
				i.putExtra("TYPE",1);
				startActivity(i);
			}
		});
		
		noQuickReplyHintLayout = (LinearLayout)findViewById(R.id.no_quick_reply_layout);
		
		quickReplyGroup = (RadioGroup)findViewById(R.id.quick_reply_tab);
		quickReplyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the personal tab shows the edit and add buttons. Switching to the system
                // tab also hides the empty-list hint, which only ever describes the personal list.
                if (checkedId == R.id.my_reply) {
                    lvMine.setVisibility(View.VISIBLE);
                    lvSys.setVisibility(View.INVISIBLE);
					showRightTxtBtn();
					addBtn.setVisibility(View.VISIBLE);
                }
				else if (checkedId == R.id.system_reply) {
                    lvMine.setVisibility(View.INVISIBLE);
                    lvSys.setVisibility(View.VISIBLE);
					hideRightTxtBtn();
					addBtn.setVisibility(View.GONE);
					noQuickReplyHintLayout.setVisibility(View.GONE);
				}
			}
		});
		
		lvSys = (XListView)findViewById(R.id.sysListView);
		// The system list starts hidden because the personal tab is shown first.
		lvSys.setVisibility(View.INVISIBLE);
		
		lvMine = (XListView)findViewById(R.id.mineListView);
        lvMine.setVisibility(View.VISIBLE);

        // Pull-to-load-more is off for every list, which is why RefreshListener.onLoadMore does
        // nothing.
        lvSys.setPullLoadEnable(false);
        lvMine.setPullLoadEnable(false);
        
        searchList = (XListView)findViewById(R.id.searchListView);
        searchList.setVisibility(View.INVISIBLE);
        searchList.setPullRefreshEnable(false);
        searchList.setPullLoadEnable(false);
		
        searchEdit = (EditText)findViewById(R.id.searchEdit);
        searchText = (TextView)findViewById(R.id.searchTxt);

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					searchText.setVisibility(View.VISIBLE);
				}
				else {
					searchText.setVisibility(View.GONE);
				}
			}
		});
        searchText.setOnClickListener(this);
		
		sysAdp = new QuickReplyAdapter(this);
		myAdp = new QuickReplyAdapter(this);
		searchAdp = new QuickReplyAdapter(this);
		
		lvSys.setAdapter(sysAdp);
		lvMine.setAdapter(myAdp);
		searchList.setAdapter(searchAdp);
		
		// The adapters must exist before fillData, since it pushes cached entries into them.
		fillData();
		QRItemClickListener qrClick = new QRItemClickListener();
		lvSys.setOnItemClickListener(qrClick);
		lvMine.setOnItemClickListener(qrClick);
		searchList.setOnItemClickListener(qrClick);
		// Pull-to-refresh on each tab refetches only that tab's templates.
		lvSys.setXListViewListener(new RefreshListener(false));
		lvMine.setXListViewListener(new RefreshListener(true));
	}
	@Override
	public void onClick(View arg0) {
		if(arg0 == searchText){
			 showPd("加载中");
			 // The query is the box's text as typed, sent with 1 as the second argument; the
			 // results arrive in update.
			 sendHttpTask(grst = new GetReplySearchTask(searchEdit.getText().toString(),1));
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
        // This runs after onCreate and on every return, so entries added or edited in the other
        // screens appear without a manual refresh.
        sendHttpTask(new GetReplyTemplateTask(true,1));
	}
	@Override
	public void leftTxtBtnClick(View v) {
		super.leftTxtBtnClick(v);
		finish();
	}
	@Override
	public void rightTxtBtnClick(View v) {
		super.rightTxtBtnClick(v);
		Intent i = new Intent();
		i.setClass(this, QuickReplyEditActivity.class);
		i.putExtra("TYPE",1);
		startActivity(i);
	}
	private class RefreshListener implements XListView.IXListViewListener{
		
		/**
		 * Always 1, so refreshes differ only by isMine.
		 */
		int type = 1;
		boolean isMine;
		private RefreshListener(boolean isMine){
			this.isMine = isMine;
		}
		@Override
		public void onRefresh() {
			sendHttpTask(new GetReplyTemplateTask(isMine,type));
		}

		@Override
		public void onLoadMore() {
			
		}
	}
	
	private class QRItemClickListener implements AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> adp, View view, final int position,
				long id) {
			 // Positions are shifted down by one before the lookup, so a tap at position 1 reads
			 // entry 0 of the matching adapter.
			 if(adp == lvSys){
				 msg = (QuickReplyMsg)sysAdp.getItem(position - 1);
			 }
			 else if(adp == lvMine){
				 msg = (QuickReplyMsg)myAdp.getItem(position - 1);
			 }
			 else if(adp == searchList){
				 msg = (QuickReplyMsg)searchAdp.getItem(position - 1);
			 }
			 else {
				 // A click from any other list closes the screen without a result.
				 finish();
				 return;
			 }
			if(msg!=null){
	            ConfirmDialog.DialogListener dl = new ConfirmDialog.DialogListener() {

	                @Override
	                public void ok() {
	                	// msg is read when the button is pressed, not when the dialog is built,
	                	// which is why it is kept as a field.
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
	            };
	            confirmDialog = new ConfirmDialog(QuickReplyActivity.this, dl) ;
	            confirmDialog.setTitle("添加选中文字到聊天对话框");
				// 对话框内容(文字)的设置
				confirmDialog.setMessage(msg.content);
	            confirmDialog.setConfirm("添加");
	            confirmDialog.setCancle("取消");
	            // Touching outside does not dismiss the dialog, so it closes only through one of
	            // its two buttons.
	            confirmDialog.setCanceledOnTouchOutside(false);
	            confirmDialog.show();
			}
			
		}
		
	}
	private void fillData(){
		// Seconds, to match the sync stamps.
		long curTime = System.currentTimeMillis()/1000;
		
		ArrayList<QuickReplyMsg> sysMsgs = msgDao.getQuickReply(0);
		ArrayList<QuickReplyMsg> myMsgs = msgDao.getQuickReply(1);
		
		if(sysMsgs.size()==0){
			// With curTime 100000 and a stamp of 10000 the gap is 90000, above 86400, so a fetch
			// is sent. A non-empty cache never triggers a fetch here.
			if(curTime - lastSyncSysReplies>60*60*24)
			sendHttpTask(new GetReplyTemplateTask(false,1));
		}
		else{
			sysAdp.dataChanged(sysMsgs);
		}
		if(myMsgs.size()==0){
			if(curTime - lastSyncMyReplies>60*60*24)
			sendHttpTask(new GetReplyTemplateTask(true,1));
		}
		else{
			myAdp.dataChanged(myMsgs);
			if(myMsgs.size()==0){
				noQuickReplyHintLayout.setVisibility(View.VISIBLE);
                enableRightTxtBtn(false);
			}
			else{
				noQuickReplyHintLayout.setVisibility(View.GONE);
                enableRightTxtBtn(true);
			}
		}
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_quick_reply, menu);
		// Returning false keeps the inflated menu from being shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void update(HttpTask task) {
		if(task instanceof GetReplyTemplateTask){
			// Any template reply ends search mode: the search list is hidden and the tabs come
			// back with the list that matches the checked tab.
			searchList.setVisibility(View.INVISIBLE);
			quickReplyGroup.setVisibility(View.VISIBLE);
			(quickReplyGroup.getCheckedRadioButtonId() == R.id.my_reply ? lvMine : lvSys).setVisibility(View.VISIBLE);
			GetReplyTemplateTask gst = (GetReplyTemplateTask)task;
			if(gst.isMine){
				lastSyncSysReplies = System.currentTimeMillis()/1000;	
				myAdp.dataChanged(gst.msgs);
				// An empty personal list shows the hint and disables the edit button.
				if(gst.msgs.size()==0){
					noQuickReplyHintLayout.setVisibility(View.VISIBLE);
                    enableRightTxtBtn(false);
				}
				else{
					noQuickReplyHintLayout.setVisibility(View.GONE);
                    enableRightTxtBtn(true);
				}	
				
				lvMine.stopRefresh();
				// The cache for this type is cleared and rewritten from the reply, so the next
				// fillData shows exactly what the server last sent.
				msgDao.clearQuickReply(1);
				for(QuickReplyMsg qr:gst.msgs){
					 msgDao.updateQuickReply(qr);
				}
				
			}
			else{
				lastSyncMyReplies = System.currentTimeMillis()/1000;
				sysAdp.dataChanged(gst.msgs);
				lvSys.stopRefresh();
				msgDao.clearQuickReply(0);
				for(QuickReplyMsg qr:gst.msgs){
					 msgDao.updateQuickReply(qr);
				}
			}

		}
		else if(task instanceof GetReplySearchTask){
			cancelPd();
			GetReplySearchTask gst = (GetReplySearchTask)task;
			// With no results the current lists stay as they are and only a toast appears.
			if(gst.msgs.size()>0){
				searchList.setVisibility(View.VISIBLE);
				lvMine.setVisibility(View.INVISIBLE);
				lvSys.setVisibility(View.INVISIBLE);
				quickReplyGroup.setVisibility(View.INVISIBLE);
				searchList.stopLoadMore();
				searchList.stopRefresh();
				searchAdp.dataChanged(gst.msgs);
			}
			else{
				toast("未收索到相关内容");
			}
		}
	}

	/**
	 * Entry picked by the last tap, kept as a field so the dialog's confirm callback can read it
	 * after onItemClick has returned.
	 */
	QuickReplyMsg msg = null;
}
