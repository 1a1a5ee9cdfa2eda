/*
 * Edits a meeting room's introduction and saves it to the server as the user types. Each change to
 * the text updates the room object and sends a SetHealthMeetingRoomStateTask carrying the full
 * text. A successful reply then writes the room back to the local database.
 */
package com.melnetor.swm.discovery.HealthMeetingRoom;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetHealthMeetingRoomStateTask;
import com.melnetor.swm.model.MeetingRoom;

public class HealthMeetingRoomIntroActivity extends BaseActivity {

    private MeetingRoom room;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the room id from the group extra key. The room is used right away, so it must
        // exist locally.
        int id = this.getIntent().getIntExtra("com.nu.extra.group", 0);
        room = DAOFactory.getInstance().getMeetingRoomDAO().getGroup(id);

        setContentView(R.layout.activity_meeting_room_update_intro);
        setHeaderTitle("会议室简介");
        editText = (EditText) findViewById(R.id.editText);
        editText.setText(room.groupIntro);
        // The cursor starts at the end of the loaded text.
        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                room.groupIntro = s.toString();
                SetHealthMeetingRoomStateTask rrst = new SetHealthMeetingRoomStateTask(
                        room.groupId);
                rrst.setRoomDesc(room.groupIntro);
                sendHttpTask(rrst);
            }
        });
    }

    @Override
    public void leftBtnClick(View v) {
        // Leaves without a further save, since edits were already sent as they were typed.
        finish();        
    }

    @Override
    public void update(HttpTask task) {
        super.update(task);
        // The progress dialog is closed for every reply, whatever its type.
        cancelPd();
        if (task instanceof SetHealthMeetingRoomStateTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
              	DAOFactory.getInstance().getMeetingRoomDAO().update(room);
            }
        }
    }
}
