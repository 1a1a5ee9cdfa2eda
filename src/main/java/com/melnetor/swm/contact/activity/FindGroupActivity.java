/*
 * Lets the user type a group number or name and mirrors the text in a search row that appears
 * while the input is non-empty. findUser sends FindGroupTask with the latest text. update shows a
 * not-found dialog, or opens FindGroupResultActivity with the matches and the search text.
 */
package com.melnetor.swm.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.FindGroupTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.model.Group;
import com.melnetor.swm.utils.ConfirmDialog;

import java.util.ArrayList;

public class FindGroupActivity extends BaseActivity {
	private EditText account;
	private FindGroupTask findGroupTask;
	/**
	 * Updated on every edit, so a search always sends the text as it stands.
	 */
	private String searchVal;
	private View findUserArea;
	private TextView findLabel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_find_group);
		account = (EditText) findViewById(R.id.groupVal);
		findLabel = (TextView) findViewById(R.id.findLabel);
		findUserArea = findViewById(R.id.findUserArea);
		account.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				searchVal=s.toString();
				// Empty input hides the search row. Otherwise the row shows the typed text.
				if(TextUtils.isEmpty(s)){
					findUserArea.setVisibility(View.GONE);
				}else{
					findUserArea.setVisibility(View.VISIBLE);
					findLabel.setText(s);
				}
			}
		});
	}
	
	public void findUser(View v){
		showPd("正在查找");
		// The task reference is stored so update can match its reply by identity.
		sendHttpTask(findGroupTask=new FindGroupTask(searchVal));
	}
	
	public void cancel(View v) {
		finish();
	}
	
	@Override
	public void update(HttpTask task) {
		super.update(task);
		// Replies to other tasks get only the base-class handling.
		if(task==findGroupTask){
			cancelPd();
			if(task.getResultCode()==HttpTask.ResultCode.OK){
				ArrayList<Group> list=findGroupTask.groupList;
				// A null list and an empty list both count as "not found". Both dialog buttons
				// only dismiss it, and a touch outside does not.
				if(list==null || list.isEmpty()){
					confirmDialog=new ConfirmDialog(this, new ConfirmDialog.DialogListener() {
						@Override
						public void ok() {
							confirmDialog.dismiss();
						}
						
						@Override
						public void cancle() {
							confirmDialog.dismiss();
						}
					});
					confirmDialog.setMessage("该群号或群名称不存在，请重新输入。");
					confirmDialog.setConfirm("确定");
					confirmDialog.setCanceledOnTouchOutside(false);
					confirmDialog.show();
				}else{
					Intent intent=new Intent(this, FindGroupResultActivity.class);
					// The search text goes along so the result screen can highlight it.
					intent.putExtra("groupList", list);
					intent.putExtra("searchVal", searchVal);
					startActivity(intent);
				}
			}else{
				toast(task.getErrorMsg());
			}
		}
	}
}
