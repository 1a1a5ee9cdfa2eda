/*
 * Edits or deletes one quick reply whose id, text and type arrive as intent extras. The left
 * button sends the edited text with UpdateReplyTemplateTask. On success, update() writes the
 * returned id and content into the local message DAO and finishes with RESULT_OK. The right text
 * button asks for confirmation and then sends DelReplyTemplateTask. update() handles both results
 * and shows a toast when one fails.
 */
package com.melnetor.swm.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.MsgDAOImpl;
import com.melnetor.swm.http.DelReplyTemplateTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.UpdateReplyTemplateTask;
import com.melnetor.swm.model.QuickReplyMsg;
import com.melnetor.swm.utils.ConfirmDialog;

public class QuickReplyEditItemActivity extends BaseActivity {

	private EditText qReplyEdit;
	
	MsgDAOImpl msgDAO = DAOFactory.getInstance().getMsgDAO();
	
	private int quickReplyID = 0;
	private String quickReplyContent = "";
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_reply_edit_item);
		qReplyEdit = (EditText) findViewById(R.id.editText);
		setRightBtnTxt("删除");
		Intent intent = super.getIntent();
		type = intent.getIntExtra("TYPE", 1);
		// Falls back to 0 when the extra is missing; that id is then sent as-is to the update and
		// delete requests.
		quickReplyID = intent.getIntExtra("QUICKREPLYID", 0);
		quickReplyContent = intent.getStringExtra("CONTENT");
		qReplyEdit.setText(quickReplyContent);
	}

	@Override
	public void update(HttpTask task) {
		if (task instanceof UpdateReplyTemplateTask) {
			UpdateReplyTemplateTask quick = (UpdateReplyTemplateTask) task;
			// Success needs both an OK HTTP result and server code 0; if either fails, a toast is
			// shown and the screen stays open for another try.
			if (task.getResultCode() == HttpTask.ResultCode.OK
					&& ((UpdateReplyTemplateTask) task).getCode() == 0) {
				QuickReplyMsg msg = new QuickReplyMsg();
				// The local record takes the id and content from the task's response, not from
				// this screen's fields.
				msg.svr_id = quick.getSvrId();
				msg.content = quick.getContent();
				msg.type = 1;
				msgDAO.updateQuickReply(msg);
				setResult(RESULT_OK, new Intent());
				finish();
			} else {
				toastL("快捷回复更新失败");
			}
		} else if (task instanceof DelReplyTemplateTask) {
			// For deletion only the server code is checked; 0 closes the screen, anything else
			// leaves it open.
			if (((DelReplyTemplateTask) task).getCode() == 0) {
				toast("删除成功");
				finish();
			} else {
				toast("删除失败");
			}
		}
	}

	@Override
	public void leftBtnClick(View view) {
		sendHttpTask(new UpdateReplyTemplateTask(quickReplyID, qReplyEdit
				.getText().toString()));
	}

	@Override
	public void rightTxtBtnClick(View view) {
		super.rightTxtBtnClick(view);
		confirmDialog = new ConfirmDialog(this,
				new ConfirmDialog.DialogListener() {
					@Override
					public void ok() {
						confirmDialog.dismiss();
						// The delete request carries the type from the intent along with the id,
						// while the update request sends only the id and text.
						sendHttpTask(new DelReplyTemplateTask(quickReplyID,type));
					}

					@Override
					public void cancle() {
						confirmDialog.dismiss();
					}
				});
		confirmDialog.setMessage("确定删除本条快捷回复？");
		confirmDialog.setConfirm("确定");
		confirmDialog.setCancle("取消");
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.show();
	}
}
