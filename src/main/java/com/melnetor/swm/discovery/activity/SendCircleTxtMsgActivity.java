/*
 * Posts a text-only circle message of up to 1000 characters. onCreate sizes the editor, focuses it
 * and opens the keyboard after a delay, and a TextWatcher shows the number of characters left in
 * the header. rightTxtBtnClick builds a new CircleMessage for each send, and update closes the
 * screen once the server accepts it.
 */
package com.melnetor.swm.discovery.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SendCircleMsgTask;
import com.melnetor.swm.model.CircleMessage;
import com.melnetor.swm.model.User;
import com.melnetor.swm.utils.ConfirmDialog;

import java.util.Timer;
import java.util.TimerTask;

public class SendCircleTxtMsgActivity extends BaseActivity {
    private EditText contentEdit;
    private CheckBox isOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_circle_txt_msg);
        setLeftBtnTxt("取消");
        isOpen = (CheckBox) findViewById(R.id.open_or_not);

        contentEdit = (EditText) findViewById(R.id.msgContent);
        // The editor is half the stored height preference, e.g. 1920 / 2 = 960 pixels.
        contentEdit.setHeight(PreferenceHelper.getInt("com.veltefen.height")/2);
        contentEdit.setFocusable(true);
        contentEdit.setFocusableInTouchMode(true);
        contentEdit.requestFocus();

        // Show the soft keyboard shortly after the screen opens
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)contentEdit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(contentEdit, 0);
            }
        }, 500);
        setRightBtnTxt("发送");
        setHeaderTitle("发表文字（1000）");
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int txtLength = 1000;
                // The remaining count is 1000 minus the current length; past the limit it goes
                // negative, e.g. 1003 characters shows -3, and every further edit shows the
                // warning toast again.
                if ((txtLength = txtLength - arg0.length()) < 0) {
                    Toast.makeText(SendCircleTxtMsgActivity.this, "字数超限！", Toast.LENGTH_LONG).show();
                }
                setHeaderTitle("发表文字（" + txtLength + "）");
            }
        });
    }

    @Override
    public void leftTxtBtnClick(View view) {
        // Leaving asks for confirmation; cancel only closes the dialog and the text stays in
        // place.
        confirmDialog = new ConfirmDialog(this, new ConfirmDialog.DialogListener() {
            @Override
            public void ok() {
                confirmDialog.dismiss();
                finish();
            }

            @Override
            public void cancle() {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setMessage("放弃本次操作？");
        confirmDialog.setConfirm("确认");
        confirmDialog.setCancle("取消");
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    @Override
    public void rightTxtBtnClick(View view) {
        String text = contentEdit.getText().toString();
        // Empty input is refused before the progress dialog appears, so nothing needs closing.
        if (TextUtils.isEmpty(text)) {
            toast("未有文字输入");
            return;
        }
        showPd("正在发送");
        CircleMessage cm = new CircleMessage();
        cm.text = text;
        // msgType 1 marks a plain text message, and the time is stored in whole seconds.
        cm.msgType = 1;
        cm.userid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
        cm.time = System.currentTimeMillis()/1000l;
        User u = CommonUtils.getSelfInfo();
        if (u != null) {
            cm.avatar = u.avatar;
            cm.name = u.getDisplayName();
        }
        // The checkbox decides the third task argument: 1 when checked, 0 otherwise.
        if (isOpen.isChecked()) {
            sendHttpTask(new SendCircleMsgTask(cm, cm.msgType, 1));
        } else {
            sendHttpTask(new SendCircleMsgTask(cm, cm.msgType, 0));
        }
    }

    @Override
    public void update(HttpTask task) {
        super.update(task);
        cancelPd();
        if (task instanceof SendCircleMsgTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                // On success the screen closes; on failure the server's error message appears as a
                // toast and the text stays in place so it can be sent again.
                finish();
            } else {
                toast(task.getErrorMsg());
            }
        }
    }
}
