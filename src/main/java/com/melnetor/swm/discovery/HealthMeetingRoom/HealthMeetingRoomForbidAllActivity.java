/*
 * Shows and toggles a meeting room's mute-everyone setting. onCreate loads the room from the local
 * DAO by the group id extra, closing the screen if none is stored, and sets the hint and switch
 * from roomForbid. Flipping the switch stores the wanted value in forbidState and sends a
 * SetHealthMeetingRoomStateTask. Only an OK reply updates the hint, the switch and the stored
 * room.
 */
package com.melnetor.swm.discovery.HealthMeetingRoom;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetHealthMeetingRoomStateTask;
import com.melnetor.swm.model.MeetingRoom;
import com.melnetor.swm.widget.SwitchButton;

public class HealthMeetingRoomForbidAllActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * forbidState holds the value of the latest request: 1 for everyone muted, 0 for everyone
     * allowed to speak.
     */
    private int roomId,forbidState=0;
    private MeetingRoom room;
    private TextView hintText;
    private SwitchButton changeForbid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_room_forbid_all);
        roomId=getIntent().getIntExtra("com.nu.extra.groupid",0);
        room= DAOFactory.getInstance().getMeetingRoomDAO().getGroup(roomId);
        // With no stored room the screen closes before its switch is bound.
        if (room==null){finish();return;}
        hintText=(TextView)findViewById(R.id.hintTxt);
        changeForbid=(SwitchButton)findViewById(R.id.check);
        changeForbid.setOnCheckedChangeListener(this);
        forbidState=room.roomForbid;
        // A roomForbid other than 0 or 1 leaves the hint text and switch at their layout defaults.
        if (room.roomForbid==1) {
            hintText.setText("全员禁言中");
            changeForbid.setChecked(true);
        } else if (room.roomForbid==0) {
            hintText.setText("全员可发言");
            changeForbid.setChecked(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == changeForbid) {
            SetHealthMeetingRoomStateTask task = new SetHealthMeetingRoomStateTask(room.groupId);
            // The task takes a boolean, while forbidState keeps the 1/0 form that is written into
            // room.roomForbid.
            task.setForbid(isChecked);
            if (isChecked) {
                forbidState = 1;
            } else {
                forbidState = 0;
            }
            sendHttpTask(task);
        }
    }
    @Override
    public void update(HttpTask task) {
        super.update(task);
        if (task instanceof SetHealthMeetingRoomStateTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                // forbidState is read at reply time, so it reflects the most recent flip, not
                // necessarily the request this reply answers.
                if (forbidState==1) {
                    hintText.setText("全员禁言中");
                    changeForbid.setChecked(true);
                } else if (forbidState==0) {
                    hintText.setText("全员可发言");
                    changeForbid.setChecked(false);
                }
                // The room is saved only after success; with any other result nothing here
                // changes.
                room.roomForbid=forbidState;
                DAOFactory.getInstance().getMeetingRoomDAO().update(room);
            }
        }
    }
}
