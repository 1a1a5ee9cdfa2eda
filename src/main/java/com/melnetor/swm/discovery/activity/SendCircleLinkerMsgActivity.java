/*
 * Shares a link-style circle message that arrives ready-made in the intent, with an optional
 * comment from the user. onCreate shows the message's icon and title, rightTxtBtnClick fills in
 * the text, user id, avatar and name and sends a SendCircleMsgTask, and update closes the screen
 * when the send succeeds.
 */
package com.melnetor.swm.discovery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SendCircleMsgTask;
import com.melnetor.swm.model.CircleMessage;
import com.melnetor.swm.model.User;

public class SendCircleLinkerMsgActivity extends BaseActivity {
    private CircleMessage mCM;
    private EditText contentEdit;
    private CheckBox isOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_circle_linker_msg);
        isOpen = (CheckBox) findViewById(R.id.open_or_not);

        Intent intent = getIntent();
        // Without this extra, onCreate stops after setting up the send button and the send action
        // does nothing.
        mCM = (CircleMessage) intent.getSerializableExtra("com.veltefen.extra.msg");
        contentEdit = (EditText)findViewById(R.id.msgContent);
        setRightBtnTxt("发送");
        if (mCM == null) {
            return;
        }
        ImageView avatar = (ImageView) findViewById(R.id.icon);
        TextView title = (TextView) findViewById(R.id.title);

        if (!TextUtils.isEmpty(mCM.icon)) {
            DisplayImage(avatar, mCM.icon);
        }
        title.setText(mCM.title);
    }

    @Override
    public void rightTxtBtnClick(View view) {
        if (mCM == null) {
            return;
        }
        String text = contentEdit.getText().toString();
        showPd("正在发送");
        mCM.text = text;
        // msgType is 13 when a comment is written and 5 when the text is empty.
        int msgType = 13;
        if (TextUtils.isEmpty(text)) {
            msgType = 5;
        }
        mCM.userid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
        User u = CommonUtils.getSelfInfo();
        if (u != null) {
            mCM.avatar = u.avatar;
            mCM.name = u.getDisplayName();
        }
        // Checked sends 1 as the third argument, unchecked sends 0.
        if (isOpen.isChecked()) {
            sendHttpTask(new SendCircleMsgTask(mCM, msgType, 1));
        } else {
            sendHttpTask(new SendCircleMsgTask(mCM, msgType, 0));
        }
    }

    @Override
    public void update(HttpTask task) {
        super.update(task);
        // The progress dialog is closed for every task result, before the type is checked.
        cancelPd();
        if (task instanceof SendCircleMsgTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                finish();
            } else {
                toast(task.getErrorMsg());
            }
        }
    }
}
