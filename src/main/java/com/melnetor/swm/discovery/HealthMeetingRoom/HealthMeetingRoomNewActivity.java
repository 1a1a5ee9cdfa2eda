/*
 * Collects a new meeting room's name, description, checkbox flag, join mode and optional avatar,
 * then creates the room on the server with AddHealthMeetingRoomTask and closes when the reply is
 * OK. The avatar passes through the parent ChooseImageActivity: a camera or gallery result goes to
 * CropImageActivity with mCurrentPhotoPath, and the url that comes back is stored and displayed.
 * The join mode is chosen from a dialog that sets auth.
 */
package com.melnetor.swm.discovery.HealthMeetingRoom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.ChooseImageActivity;
import com.melnetor.swm.activity.CropImageActivity;
import com.melnetor.swm.http.AddHealthMeetingRoomTask;
import com.melnetor.swm.http.HttpTask;

public class HealthMeetingRoomNewActivity extends ChooseImageActivity {

    private ImageView roomAvator;

    private EditText roomName;

    private EditText roomDesc;

    private CheckBox checkBox;

    private TextView roomMode;

    /**
     * Url returned by the crop screen; it is null until an avatar has been cropped and is sent as
     * is with the create request.
     */
    private String roomAvatorUrl;

    /**
     * Join-mode code sent with the request; it stays 0 until SelectJoinMode picks another row.
     */
    private int auth=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_room_new);
        roomAvator= (ImageView) findViewById(R.id.avatar);
        roomName=(EditText)findViewById(R.id.roomName);
        roomDesc=(EditText)findViewById(R.id.roomDescribe);
        checkBox=(CheckBox)findViewById(R.id.check);
        roomMode=(TextView)findViewById(R.id.state);
        setRightBtnTxt("确定");
    }


    @Override
    public void rightTxtBtnClick(View v) {
        super.rightTxtBtnClick(v);
        // Only the name is required; the description may be empty, and the checkbox is sent as 1
        // when checked and 0 otherwise.
        if (roomName.getText().length()==0){
            toast("请填写会议室名称");
        }
        else {
            AddHealthMeetingRoomTask task = new AddHealthMeetingRoomTask(roomName.getText().toString(),roomDesc.getText().toString(),checkBox.isChecked()?1:0,auth,roomAvatorUrl);
            sendHttpTask(task);
        }
    }

    @Override
    protected void handleCaptureResult(int resultCode, Intent data) {
        super.handleCaptureResult(resultCode, data);
        if (resultCode == RESULT_OK) {
            // Camera and gallery results both go through the crop step; a cancelled pick does
            // nothing.
            toCropImage();
        }
    }

    @Override
    protected void handleGalleryResult(int resultCode, Intent data) {
        super.handleGalleryResult(resultCode, data);
        if (resultCode == RESULT_OK) {
            toCropImage();
        }
    }

    private void toCropImage() {
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("filePath", mCurrentPhotoPath);
        // 103 is the request code that onActivityResult matches to read the crop result.
        startActivityForResult(intent, 103);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop screen returns the image url in the "thUrl" extra, which replaces any earlier
        // avatar.
        if (requestCode == 103 && resultCode == RESULT_OK) {
            String avatar = data.getStringExtra("thUrl");
            roomAvatorUrl=avatar;
            DisplayImage(roomAvator,roomAvatorUrl);
        }
    }

    public void SelectJoinMode(View view) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("请设置会议室加入方式");
        final String items[]={"需要身份验证","任何人可以加入","不可加入"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Maps the chosen row to auth: row 0 gives 1, row 1 gives 0, row 2 gives 2, and
                // the label shows that row's text. With no pick, auth stays 0, the same value row
                // 1 sets.
                switch (which){
                    case 0:
                        auth=1;
                        roomMode.setText(items[0]);
                        break;

                    case 1:
                        auth=0;
                        roomMode.setText(items[1]);
                        break;

                    case 2:
                        auth=2;
                        roomMode.setText(items[2]);
                        break;

                    default:
                        auth=0;
                        roomMode.setText(items[0]);
                }
            }
        });
        builder.show();
    }

    @Override
    public void update(HttpTask task) {
        super.update(task);
        if (task instanceof AddHealthMeetingRoomTask){
            // Only a successful create is acted on, by closing the screen.
            if (task.getResultCode()==HttpTask.ResultCode.OK){
                finish();
            }
        }
    }
}
