/*
 * Shows a meeting room's notice from the local database and lets the room's creator change it. The
 * creator check compares the stored user id with room.createUserId; for the creator it unlocks the
 * field and shows the save button, while other users see the notice read-only with no save button.
 * Saving sends the text with SetHealthMeetingRoomStateTask. On success a
 * GetHealthMeetingRoomInfoTask is sent for the same room and the screen closes only when that
 * reply is OK; a failed save shows a toast and the screen stays open.
 */
package com.melnetor.swm.discovery.HealthMeetingRoom;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.http.GetHealthMeetingRoomInfoTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetHealthMeetingRoomStateTask;
import com.melnetor.swm.model.MeetingRoom;

public class HealthMeetingRoomNoticeSetActivity extends BaseActivity {
    private MeetingRoom room;
    private EditText mGroupNotice;
    /**
     * True only when the current user created the room; it decides whether editing and saving are
     * offered.
     */
    private boolean isOwner = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice);
        setHeaderTitle("群公告");
        setRightBtnTxt("保存");

        mGroupNotice = (EditText) findViewById(R.id.groupNotice);
        int id = getIntent().getIntExtra("com.nu.extra.group", 0);
        room = DAOFactory.getInstance().getMeetingRoomDAO().getGroup(id);
        // A room missing from the local DB closes the screen, so its save button is never pressed.
        if (room == null) {
            finish();
            return;
        }

        // The field starts locked and is unlocked below only for the owner.
        mGroupNotice.setEnabled(false);
        mGroupNotice.setText(room.notice);
        if (PreferenceHelper.getInt("com.veltefen.xuser.userid") == room.createUserId) {
            isOwner = true;
        }

        if (isOwner) {
            mGroupNotice.setEnabled(true);
            showRightTxtBtn();
        } else {
            mGroupNotice.setEnabled(false);
            hideRightTxtBtn();
        }

        mGroupNotice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void update(HttpTask task) {
        // A successful save is followed by a room-info request, and only that request's success
        // closes the screen; if the info request fails, the screen stays open with no message.
        if (task instanceof SetHealthMeetingRoomStateTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                toast("群公告更新成功");
                sendHttpTask(new GetHealthMeetingRoomInfoTask(room.groupId));
            } else {
                toast("群公告更新失败");
            }
        } else if (task instanceof GetHealthMeetingRoomInfoTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                finish();
            }
        }
    }

    @Override
    public void rightTxtBtnClick(View v) {
        // The text is sent as typed, empty text included, because no validation runs before
        // saving.
        String notice = mGroupNotice.getText().toString();
        SetHealthMeetingRoomStateTask task = new SetHealthMeetingRoomStateTask(room.groupId);
        task.setNotice(notice);
        sendHttpTask(task);
    }
}
