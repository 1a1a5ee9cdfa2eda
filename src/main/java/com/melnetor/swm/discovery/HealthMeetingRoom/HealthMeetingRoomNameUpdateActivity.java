/*
 * Edits the name of a meeting room that is read from the local database using the id in the
 * intent. The save button is enabled only while the field is non-empty. Saving sends the new name
 * with SetHealthMeetingRoomStateTask, and only a successful reply writes the room back to the
 * local database and closes the screen.
 */
package com.melnetor.swm.discovery.HealthMeetingRoom;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetHealthMeetingRoomStateTask;
import com.melnetor.swm.model.MeetingRoom;

public class HealthMeetingRoomNameUpdateActivity extends BaseActivity {
    private MeetingRoom room;

    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int id = getIntent().getIntExtra("com.nu.extra.group", 0);
        room = DAOFactory.getInstance().getMeetingRoomDAO().getGroup(id);
        setContentView(R.layout.activity_update_group_name);
        setLeftBtnTxt("取消");
        setRightBtnTxt("保存");
        setHeaderTitle("会议室名称");
        editText = (EditText) findViewById(R.id.editText);
        editText.setText(room.groupName);
        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validation();
            }
        });
        // Runs once after setup so the save button already matches the prefilled name before any
        // edit.
        validation();
    }

    @Override
    public void leftTxtBtnClick(View view) {
        // The left button closes the screen without saving.
        finish();
    }

    @Override
    public void rightTxtBtnClick(View v) {
        super.rightTxtBtnClick(v);
        showPd("正在保存");
        // The in-memory room takes the new name before the request is sent, while the database
        // copy is written only in update() on success.
        room.groupName = editText.getText().toString();
        SetHealthMeetingRoomStateTask task = new SetHealthMeetingRoomStateTask(room.groupId);
        task.setRoomName(room.groupName);
        sendHttpTask(task);
    }

    @Override
    public void update(HttpTask task) {
        super.update(task);
        // The progress dialog that saving opened is dismissed for every task reply, success or
        // not.
        cancelPd();
        if (task instanceof SetHealthMeetingRoomStateTask && task.getResultCode() == HttpTask.ResultCode.OK ) {
            DAOFactory.getInstance().getMeetingRoomDAO().update(room);
            finish();
        }
    }

    private void validation() {
        // Disables first and re-enables only for non-empty text; whitespace-only text counts as
        // non-empty and enables saving.
        enableRightTxtBtn(false);
        if (TextUtils.isEmpty(editText.getText())) {
            return;
        }
        enableRightTxtBtn(true);
    }
}
