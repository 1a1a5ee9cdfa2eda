/*
 * Lets the user type one new quick-reply template and sends it to the server, closing once the
 * server accepts it. The save button stays disabled while the text is empty.
 */
package com.melnetor.swm.message.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.AddReplyTemplateTask;
import com.melnetor.swm.http.HttpTask;

public class QuickReplyAddActivity extends BaseActivity{
	
	private EditText quickReplyEdit;
	int type = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_reply_add);
		// TYPE defaults to 1 when the extra is missing, and it goes unchanged into the add
		// request.
		type = getIntent().getIntExtra("TYPE", 1);
		quickReplyEdit = (EditText)findViewById(R.id.editText);
		setHeaderTitle("新建");
        setLeftBtnTxt("取消");
        setRightBtnTxt("保存");
		enableRightTxtBtn(false);
		quickReplyEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any length above zero enables saving, so whitespace alone still counts.
				enableRightTxtBtn(s.length()>0);
			}
		});
	}

	@Override
	public void leftTxtBtnClick(View v) {
		super.leftTxtBtnClick(v);
		finish();
	}

	@Override
	public void rightTxtBtnClick(View v) {
		super.rightTxtBtnClick(v);
		// The text is sent as typed, without trimming.
		sendHttpTask(new AddReplyTemplateTask(quickReplyEdit.getText().toString(),type));
		
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if(task instanceof AddReplyTemplateTask){
			// On any other result the screen stays open with the text kept, so the user can try
			// again.
			if(task.getResultCode() == HttpTask.ResultCode.OK){
				finish();
			}
		}

	}

}
