/*
 * Shows a health meeting room's details and settings and lets its creator change them. freshView
 * reloads the MeetingRoom from the local DAO on every resume and after each server reply, copies
 * its state, join mode and avatar into rState, rAuth and rAvator, and sets the labels and
 * switches. Switch flips and dialog choices update those fields and send HTTP tasks, whose replies
 * arrive in update. A successful SetHealthMeetingRoomStateTask writes rState, rAuth and rAvator
 * into the room together, so all three must hold current values whichever of them a request
 * changed. Other buttons open sub-screens keyed by the room's groupId, and a successful delete or
 * exit task closes the screen.
 */
package com.melnetor.swm.discovery.HealthMeetingRoom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.ChooseImageActivity;
import com.melnetor.swm.activity.ComplaintActivity;
import com.melnetor.swm.activity.CropImageActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.http.DelMeetingRoomTask;
import com.melnetor.swm.http.ExitMeetingRoomTask;
import com.melnetor.swm.http.GroupSettingTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetHealthMeetingRoomStateTask;
import com.melnetor.swm.message.activity.BigImageActivity;
import com.melnetor.swm.model.MeetingRoom;
import com.melnetor.swm.utils.ConfirmDialog;
import com.melnetor.swm.widget.SwitchButton;

public class HealthMeetingRoomChatInfoActivity extends ChooseImageActivity implements CompoundButton.OnCheckedChangeListener {

    private ImageView roomAvatar;//会议室头像
    private TextView roomDesc;//会议室简介
    private TextView roomNameShow;//会议室名称
    private TextView roomIdShow;//会议室号
    private TextView guestCnt;//嘉宾
    private TextView memberCnt;//成员
    private LinearLayout manageLayout;/**管理层*/
    private TextView roomOnlineState;//在线状态
    private TextView roomForbidState;//全员禁言
    private SwitchButton roomOnlineCheck;//在线状态checkbox
    private TextView roomJoinState;//加入方式
    private SwitchButton swStick;//会议室置顶
    private SwitchButton swSilence;//消息免打扰
    private SwitchButton swShowName;//显示成员昵称
    private Button delBtn;//解散或者退出会议室
    /**
     * Guards the online switch: while false, onCheckedChanged ignores it, so positioning the
     * switch from stored data sends no request.
     */
    private boolean isSwitchBtnInit = false;
    /**
     * rState and rAuth hold the values last sent to the server; update copies them into room only
     * when the reply is OK.
     */
    private int roomId, rState = 0,rAuth=0;  //roomauth,0任何人可以加入群1需要验证才可以加入群2不可加入群
    private String rAvator = ""; //会议室头像地址
    private String pendingAvator = null; //已发送、尚未确认的会议室头像地址
    /**
     * Set by freshView; gates the name, intro and avatar editors to the room's creator.
     */
    private boolean isSelfCreate;//是否主持人
    private MeetingRoom room;
    private SetHealthMeetingRoomStateTask setHealthMeetingRoomStateTask;//会议室更新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_room_chat_info);
        setHeaderTitle("会议室资料");
        // With no extra, roomId is 0.
        roomId = getIntent().getIntExtra("com.nu.extra.groupid", 0);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        freshView();
    }

    private void init() {
        manageLayout=(LinearLayout) findViewById(R.id.manageLayout);
        roomOnlineState = (TextView) findViewById(R.id.onLineState);
        roomForbidState = (TextView) findViewById(R.id.hintTxt);
        roomOnlineCheck = (SwitchButton) findViewById(R.id.check);
        roomOnlineCheck.setOnCheckedChangeListener(this);
        roomJoinState = (TextView) findViewById(R.id.state);
        roomAvatar = (ImageView) findViewById(R.id.roomAvatar);
        roomDesc = (TextView) findViewById(R.id.roomDesc);
        roomIdShow = (TextView) findViewById(R.id.roomId);
        roomNameShow = (TextView) findViewById(R.id.groupName);
        guestCnt = (TextView) findViewById(R.id.guestCnt);
        memberCnt = (TextView) findViewById(R.id.memberNum);
        swStick = (SwitchButton) findViewById(R.id.swStick);
        swSilence = (SwitchButton) findViewById(R.id.swSilence);
        swShowName = (SwitchButton) findViewById(R.id.swShowName);
        swStick.setOnCheckedChangeListener(this);
        swSilence.setOnCheckedChangeListener(this);
        swShowName.setOnCheckedChangeListener(this);
        delBtn = (Button) findViewById(R.id.delBtn);
    }

    private void freshView() {
        // room is replaced by a fresh DAO copy on each call, so any change made to the old object
        // but not saved is lost; pendingAvator exists to survive this.
        room = DAOFactory.getInstance().getMeetingRoomDAO().getGroup(roomId);
        // Returns before any view or flag is set, so isSwitchBtnInit stays false and the online
        // switch stays inert.
        if (room == null) return;
        rState = room.roomState;
        rAuth=room.roomAuth;
        // An avatar sent but not yet confirmed wins over the stored one, so a reply to another
        // state request does not write the old avatar back.
        rAvator = pendingAvator != null ? pendingAvator : room.groupAvatar;
        // The creator sees the management section and a dissolve button; anyone else gets an exit
        // button.
        if (room.createUserId == PreferenceHelper.getInt("com.veltefen.xuser.userid")){
            isSelfCreate=true;
            manageLayout.setVisibility(View.VISIBLE);
            delBtn.setText("解散该会议室");
        }else {
            isSelfCreate=false;
            manageLayout.setVisibility(View.GONE);
            delBtn.setText("退出该会议室");
        }
        // A roomState other than 0 or 1 leaves the switch and its label as they were.
        if (room.roomState == 1) {
            roomOnlineCheck.setChecked(true);
            roomOnlineState.setText("在线");
        } else if (room.roomState == 0) {
            roomOnlineCheck.setChecked(false);
            roomOnlineState.setText("关闭");
        }
        // Set only after the online switch is positioned, so the first refresh's setChecked is
        // ignored by onCheckedChanged.
        isSwitchBtnInit = true;
        guestCnt.setText(String.valueOf(room.roomGuestCnt));/**嘉宾人数*/
        memberCnt.setText("共"+room.userCnt+"人");/**成员*/
        // Any roomAuth other than 0, 1 or 2 keeps the previous label text.
        switch (room.roomAuth) {//加入方式
            case 0:
                roomJoinState.setText("任何人可以加入");
                break;
            case 1:
                roomJoinState.setText("需要身份验证");
                break;
            case 2:
                roomJoinState.setText("不可加入");
                break;
        }
        rAuth=room.roomAuth;

        //会议室头像显示
        DisplayImage(roomAvatar, room.groupAvatar);
        // The listener reads the field room when clicked, so it opens whatever avatar URL the
        // latest refresh loaded.
        roomAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HealthMeetingRoomChatInfoActivity.this, BigImageActivity.class);
                        intent.putExtra("url", room.groupAvatar);
                        startActivity(intent);
                    }
                });
            //会议室简介
        roomDesc.setText(room.groupIntro);
        // Only the creator's intro gets a trailing arrow, marking it as editable through
        // updateGroupIntro.
        if (CommonUtils.getSelfInfo().userId==room.createUserId){//主持人的简介显示箭头
            Drawable drawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_arrow);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            roomDesc.setCompoundDrawables(null,null,drawable,null);
        }
        roomIdShow.setText(String.valueOf(room.groupId));//群号
        roomNameShow.setText(room.groupName);//群名
        if (room.roomForbid == 1) {
            roomForbidState.setText("全员禁言中");
        } else if (room.roomForbid == 0) {
            roomForbidState.setText("全员可发言");
        }
        // These switches fire onCheckedChanged, but it compares against the same room values, so
        // setting them from room sends nothing.
        swStick.setChecked(room.stick);//置顶按钮
        swSilence.setChecked(room.silence);//消息免打扰按钮
        swShowName.setChecked(room.show_name);//显示成员昵称按钮
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Example: turning the switch on sets rState to 1 and sends it; an OK reply stores
        // roomState 1 and freshView shows 在线.
        if (buttonView == roomOnlineCheck && isSwitchBtnInit) {
            //打开和关闭
            if (isChecked) {
                rState = 1;
            } else {
                rState = 0;
            }
            setHealthMeetingRoomStateTask = new SetHealthMeetingRoomStateTask(room.groupId);
            setHealthMeetingRoomStateTask.setOpenState(rState);
            sendHttpTask(setHealthMeetingRoomStateTask);
        }
        // Pinning is kept only in the local database and room changes at once, while silence and
        // name display go to the server and room changes only when update receives code 0.
        if (buttonView == swStick && room.stick != isChecked) {
            room.stick = isChecked;
            DAOFactory.getInstance().getMeetingRoomDAO().updateParams(room.groupId, null, room.stick, null, null);
        } else if (buttonView == swSilence && room.silence != isChecked) {
            //消息免打扰
            GroupSettingTask task = new GroupSettingTask(room.groupId);
            task.setSilence(isChecked);
            sendHttpTask(task);
        } else if (buttonView == swShowName && room.show_name != isChecked) {
            GroupSettingTask task = new GroupSettingTask(room.groupId);
            task.setShowName(isChecked);
            sendHttpTask(task);
        }
    }

    public void updateGroupName(View view) {//修改群名称
        // Members tapping the name row get no response.
        if (isSelfCreate){
            Intent intent = new Intent(this, HealthMeetingRoomNameUpdateActivity.class);
            intent.putExtra("com.nu.extra.group", room.groupId);
            startActivity(intent);
        }
    }

    public void setForbidAll(View view) {//禁言
        Intent intent = new Intent();
        intent.setClass(HealthMeetingRoomChatInfoActivity.this, HealthMeetingRoomForbidAllActivity.class);
        intent.putExtra("com.nu.extra.groupid", room.groupId);
        startActivity(intent);
    }

    public void setGuest(View view) {//嘉宾
        Intent intent= new Intent();
        intent.setClass(HealthMeetingRoomChatInfoActivity.this, HealthMeetingRoomGuestShowActivity.class);
        intent.putExtra("com.nu.extra.groupid", room.groupId);
        startActivity(intent);
    }

    /**
     * The list order differs from the stored codes: item 0 sends auth 1, item 1 sends 0 and item 2
     * sends 2.
     */
    public void SelectJoinMode(View view) {
        //选择加入方式
        AlertDialog.Builder buil=new AlertDialog.Builder(this);
        buil.setTitle("请设置会议室加入方式");
        final String[] selects={"需要身份验证","任何人可以加入","不可加入"};
        buil.setItems(selects, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setHealthMeetingRoomStateTask = new SetHealthMeetingRoomStateTask(room.groupId);
                switch (which) {
                    case 0:
                        setHealthMeetingRoomStateTask.setAuth(1);
                        // The label changes before the reply; on failure update calls freshView,
                        // which restores it from the stored roomAuth.
                        roomJoinState.setText(selects[0]);
                        rAuth=1;//rAuth为需要身份验证
                        break;
                    case 1:
                        setHealthMeetingRoomStateTask.setAuth(0);
                        roomJoinState.setText(selects[1]);
                        rAuth=0;//rAuth为任何人可加入
                        break;
                    case 2:
                        setHealthMeetingRoomStateTask.setAuth(2);
                        roomJoinState.setText(selects[2]);
                        rAuth=2;//不可加入
                        break;
                    default:
                        setHealthMeetingRoomStateTask.setAuth(0);
                        roomJoinState.setText(selects[1]);
                        rAuth=0;//rAuth为任何人可加入
                        break;
                }
                // A new task replaces the field each time, so only the most recent request object
                // is referenced.
                sendHttpTask(setHealthMeetingRoomStateTask);
            }
        });
        buil.show();
    }

    public void SelectFile(View view) {//选择文件
        Intent intent = new Intent(this, HealthMeetingRoomUploadFilesActivity.class);
        intent.putExtra("com.nu.extra.groupid", room.groupId);
        intent.putExtra("pid", 0);
        startActivity(intent);
    }

    public void SelectPicture(View view) {//选择图库
        Intent intent = new Intent(this, HealthMeetingRoomPictureShowActivity.class);
        intent.putExtra("com.nu.extra.groupid", room.groupId);
        startActivity(intent);
    }

    public void avatarClick(View view) {
        // getImage belongs to ChooseImageActivity; its camera and gallery results come back
        // through the two handlers below.
        if (isSelfCreate){
            getImage(view);
        }
    }

    @Override
    protected void handleCaptureResult(int resultCode,Intent data) {
        super.handleCaptureResult(resultCode, data);
        // Only a successful pick or capture moves on to cropping; a cancelled one ends the flow.
        if(resultCode== RESULT_OK) {
            toCropImage();
        }
    }

    @Override
    protected void handleGalleryResult(int resultCode, Intent data) {
        super.handleGalleryResult(resultCode, data);
        if(resultCode== RESULT_OK) {
            toCropImage();
        }
    }

    private void toCropImage(){
        Intent intent=new Intent(this, CropImageActivity.class);
        intent.putExtra("filePath",mCurrentPhotoPath);//ChooseImageActivity中选择的图片路径
        // Request code 103 is matched in onActivityResult, where the crop result is sent as the
        // new avatar.
        startActivityForResult(intent,103);
    }


    public void updateGroupIntro(View view) {
        if (isSelfCreate){
            Intent intent = new Intent(this, HealthMeetingRoomIntroActivity.class);
            intent.putExtra("com.nu.extra.group", room.groupId);
            startActivity(intent);
        }
    }

    public void twoDimenClick(View view) {
        Intent intent = new Intent(this, HealthMeetingRoomTwoDimenActivity.class);
        intent.putExtra("com.nu.extra.group", room.groupId);
        startActivity(intent);
    }

    public void groupMember(View view) {//成员列表
        Intent intent = new Intent(this, HealthMeetingRoomGuestSetActivity.class);
        intent.putExtra("headtitle","会议室成员");
        intent.putExtra("com.nu.extra.groupid", room.groupId);
        startActivity(intent);
    }

    public void clearMsg(View view) {
        // The dialog is kept in a field so its own callbacks can dismiss it.
        confirmDialog = new ConfirmDialog(this, new ConfirmDialog.DialogListener() {
            @Override
            public void ok() {
                confirmDialog.dismiss();
                // Both the room's messages and its last-message entry are removed, using the same
                // id and category arguments for each call.
                DAOFactory.getInstance().getMsgDAO().delMsgBySrcId(room.groupId, 2);
                DAOFactory.getInstance().getMsgDAO().delLastMessage(room.groupId, 2);
            }

            @Override
            public void cancle() {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setMessage("确定删除会议记录吗？");
        confirmDialog.setConfirm("清空");
        confirmDialog.setCancle("取消");
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    public void complaint(View view) {
        startActivity(new Intent(this,ComplaintActivity.class));
    }

    /**
     * The owner deletes the room (DelMeetingRoomTask); a member leaves it (ExitMeetingRoomTask).
     */
    public void delGroup(View view) {
        // Creator status is checked here against the current user's info, not against
        // isSelfCreate.
        if (room.createUserId == CommonUtils.getSelfInfo().userId) {
            confirmDialog = new ConfirmDialog(this, new ConfirmDialog.DialogListener() {
                @Override
                public void ok() {
                    confirmDialog.dismiss();
                    // The progress dialog shown here is closed by cancelPd in update when the
                    // delete or exit reply arrives.
                    showPd("正在解散");
                    sendHttpTask(new DelMeetingRoomTask(room));
                }

                @Override
                public void cancle() {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.setMessage("确定解散该会议室？会议室解散后不可恢复。");
            confirmDialog.setConfirm("确定");
        } else {
            confirmDialog = new ConfirmDialog(this, new ConfirmDialog.DialogListener() {
                @Override
                public void ok() {
                    confirmDialog.dismiss();
                    showPd("正在退出");
                    sendHttpTask(new ExitMeetingRoomTask(room));
                }

                @Override
                public void cancle() {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.setMessage("确定退出该会议室？");
            confirmDialog.setConfirm("确定");
        }
        confirmDialog.setCancle("取消");
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    public void groupNotice(View view) {//会议室公告
        Intent intent=new Intent(this,HealthMeetingRoomNoticeSetActivity.class);
        intent.putExtra("com.nu.extra.group",room.groupId);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 103 from toCropImage is handled here; other codes only reach the
        // superclass.
        switch(requestCode){
            case 103:{//裁剪图片返回
                if(resultCode== RESULT_OK){
                    // thUrl from the crop screen is shown and sent at once; rAvator and
                    // pendingAvator keep it so the success handler in update() writes it into room.
                    String rAvatorString = data.getStringExtra("thUrl");
                    // Set on room so DisplayImage shows the new avatar before the server confirms
                    // it.
                    room.groupAvatar = rAvatorString;
                    DisplayImage(roomAvatar, room.groupAvatar);
                    setHealthMeetingRoomStateTask = new SetHealthMeetingRoomStateTask(room.groupId);
                    setHealthMeetingRoomStateTask.setAvator(rAvatorString);
                    rAvator = rAvatorString;
                    // Kept until a SetHealthMeetingRoomStateTask reply arrives; a freshView in
                    // between still uses this avatar.
                    pendingAvator = rAvatorString;
                    sendHttpTask(setHealthMeetingRoomStateTask);
                }
                break;
            }
        }
    }

    @Override
    public void update(HttpTask task) {
        super.update(task);
        // Replies to online state, join mode and avatar all come through this one branch.
        if (task instanceof SetHealthMeetingRoomStateTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                room.roomState = rState;
                // updatetime is read from the task and stored with the other fields.
                room.roomUpdateTime = ((SetHealthMeetingRoomStateTask) task).updatetime;
                room.roomAuth = rAuth;
                room.groupAvatar = rAvator;
                DAOFactory.getInstance().getMeetingRoomDAO().update(room);
                // Cleared only after the room with the new avatar is saved, so the following
                // freshView reads it from the database.
                pendingAvator = null;
                freshView();
            } else {
                toast("请求失败");
                pendingAvator = null;
                // Clearing the flag lets freshView reset the online switch to the stored state
                // without sending another request; freshView sets it back to true.
                isSwitchBtnInit = false;
                freshView();
            }
        }else if (task instanceof GroupSettingTask) {
            GroupSettingTask settingTask = (GroupSettingTask) task;
            cancelPd();
            // For this task a code of 0 is treated as success.
            if (settingTask.getCode() == 0) {
                // Only 0 or 1 change room; any other value leaves that flag unchanged.
                if (settingTask.silence == 0) {
                    room.silence = false;
                } else if (settingTask.silence == 1) {
                    room.silence = true;
                }
                if (settingTask.showName == 0) {
                    room.show_name = false;
                } else if (settingTask.showName == 1) {
                    room.show_name = true;
                }
                if (settingTask.nickname != null) {
                    room.mynick = settingTask.nickname;
                }
                // room.silence and room.show_name are saved from the reply; the nickname is passed
                // as the task holds it.
                DAOFactory.getInstance().getMeetingRoomDAO().updateParams(room.groupId, room.silence, null, room.show_name, settingTask.nickname);
            } else {
                toast("请求失败");
                // Reloading puts the silence and name switches back to their stored values; the
                // onCheckedChanged comparison then sends nothing.
                freshView();
            }
        }else  if (task instanceof DelMeetingRoomTask || task instanceof ExitMeetingRoomTask) {
            cancelPd();
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                // The same ownership test as delGroup picks the message for dissolving or leaving.
                if (room.createUserId == CommonUtils.getSelfInfo().userId) {
                    toastL("你已成功解散会议室");
                } else {
                    toastL("你已成功退出会议室");
                }
                // The screen closes only on success; on failure it stays open with the server's
                // error message.
                finish();
            } else {
                toast(task.getErrorMsg());
            }
        }
    }
}
