/*
 * Shows the user's quick-reply templates of one type in a draggable list, reloading them from the
 * server each time the screen resumes. Tapping a row opens QuickReplyEditItemActivity with that
 * template's id, text and type. The left button sends the current row order back to the server,
 * and update() handles the results of both the load and the save, closing the screen once the save
 * succeeds.
 */
package com.melnetor.swm.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.GetReplyTemplateTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetMyQuickReplySortTask;
import com.melnetor.swm.message.adapter.DragListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;

public class QuickReplyEditActivity extends BaseActivity {
	
	private DragListView myQuickReplyList;
	
    /**
     * Each entry is {content, server id as text, "yes"}; list positions match row positions, which
     * onItemClick relies on when it reads an entry by position.
     */
    private ArrayList<String[]> myList = new ArrayList<String[]>();
    private DragListAdapter myAdapter;
    private int type;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_reply_edit);
        // Defaults to 1 when the extra is absent; the same value goes to the load, edit and sort
        // requests.
        type = this.getIntent().getIntExtra("TYPE", 1);
        myQuickReplyList = (DragListView)findViewById(R.id.myQuickReplyList);
        myQuickReplyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				 Intent intent= new Intent();     	
			     intent.setClass(QuickReplyEditActivity.this, QuickReplyEditItemActivity.class);
			     intent.putExtra("TYPE", type);
			     // The id was stored as a string in slot 1 and is parsed back here, so a
			     // non-numeric value would throw NumberFormatException.
			     intent.putExtra("QUICKREPLYID", Integer.valueOf(myList.get(position)[1]));
			     intent.putExtra("CONTENT", myList.get(position)[0]);
			     startActivity(intent);
			}
		});
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Reloading on every resume makes edits or deletions made in the item screen show up on
		// return.
		sendHttpTask(new GetReplyTemplateTask(true, type));
	}
	
	@Override
	public void update(HttpTask task) {
		if (task instanceof GetReplyTemplateTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				GetReplyTemplateTask quick = (GetReplyTemplateTask) task;
				// Only results flagged isMine rebuild the list; other successful loads are
				// ignored.
				if (quick.isMine) {
					myList.clear();
			        for (int i = 0; i < quick.msgs.size(); i++) {
			        	String[] items = new String[3];
			        	items[0] = quick.msgs.get(i).content;
			        	items[1] = String.valueOf(quick.msgs.get(i).svr_id);
			        	items[2] = "yes";
			        	myList.add(items);
			        }
			        // A fresh adapter replaces the old one on each load, so leftBtnClick reads
			        // order from the newest data.
			        myAdapter = new DragListAdapter(getApplicationContext(), myList, 0);
					myAdapter.isEdit = true;
					myQuickReplyList.setAdapter(myAdapter);			        
				}
			}		
		} else if (task instanceof SetMyQuickReplySortTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				// The screen closes only on success; a failed save leaves it open so the user can
				// retry.
				finish();
			}	
		}
	}
	
	@Override
	public void leftBtnClick(View view){
		JSONArray jsonarray = new JSONArray();
		// Sends ids in mCopyList order, which is taken as the displayed order; myAdapter is null
		// until the first load succeeds, so pressing before then just closes the screen.
		if (myAdapter == null) {
			finish();
			return;
		}
		for(int i = 0; i < myAdapter.mCopyList.size(); i++) {
			jsonarray.put(Integer.valueOf(myAdapter.mCopyList.get(i)[1]));
		}
		 sendHttpTask(new SetMyQuickReplySortTask(jsonarray, type));
	}
	
}
