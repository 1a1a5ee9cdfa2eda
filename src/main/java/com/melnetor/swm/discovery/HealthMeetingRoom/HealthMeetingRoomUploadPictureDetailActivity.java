/*
 * Collects local image paths for a health meeting room, shows them as thumbnails, and uploads them
 * one after another before posting a single record with the typed text. Paths reach the static
 * list arl from the launching intent, the camera or the multi-image picker, and onResume rebuilds
 * the thumbnail row from that list each time the screen returns. The send button starts a chain.
 * Each successful UploadTask reported to update adds its result to roomFileUnit and starts the
 * next upload. After the last one, a SetHealthMeetingRoomFileTask carries the collected file data,
 * and its success frees the thumbnails and closes the screen.
 */
package com.melnetor.swm.discovery.HealthMeetingRoom;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.ChooseImageActivity;
import com.melnetor.swm.activity.pickImages.PickImageMainAcitivity;
import com.melnetor.swm.discovery.activity.PhotoDetailActivity;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetHealthMeetingRoomFileTask;
import com.melnetor.swm.http.UploadTask;
import com.melnetor.swm.utils.ConfirmDialog;
import com.daltenex.utils.image.BitmapUtil;
import com.daltenex.widgets.flowlayout.FlowLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthMeetingRoomUploadPictureDetailActivity extends ChooseImageActivity implements View.OnClickListener {
    private EditText contentEdit;
    private FlowLayout imgList;
    private LinearLayout layout;
    /**
     * Static, so it is shared by every instance. onCreate replaces it with a new empty list, and
     * onActivityResult can replace it with the list returned from the photo detail screen.
     */
    public static ArrayList<String> arl;
    private ImageView addImgBtn;
    /**
     * Number of thumbnails now in imgList. It doubles as the insert index that keeps the add
     * button last, and it is sent to the picker as CurrentNum.
     */
    private int imgNum = 0;
    private int roomId;
    private String type;
    /**
     * Index into arl of the next image to upload. rightTxtBtnClick resets it to 0, and each
     * started upload advances it by one.
     */
    private int uploadNum = 0;
    private UploadTask uploadTask;
    /**
     * Collects one ImageUnit per finished upload. It is cleared at each send, so a retry does not
     * repeat earlier results.
     */
    private HealthMeetingRoomUploadFilesActivity.RoomFileUnit roomFileUnit = new HealthMeetingRoomUploadFilesActivity.RoomFileUnit();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_circle_img_msg);
        contentEdit = (EditText) findViewById(R.id.msgContent);
        imgList = (FlowLayout) findViewById(R.id.imageList);
        layout = (LinearLayout) findViewById(R.id.manageLayout);
        layout.setVisibility(View.GONE);
        setRightBtnTxt("发送");
        setLeftBtnTxt("取消");
        setHeaderTitle("");
        imgNum = 0;
        arl = new ArrayList<>();
        Intent intent = getIntent();
        // roomId is 0 when the launching intent carries no group id extra.
        roomId = getIntent().getIntExtra("com.nu.extra.groupid", 0);
        String imgPath = getIntent().getStringExtra("LOCAL_URL");
        if (imgPath != null) {
            arl.add(imgPath);
        }
        type = intent.getStringExtra("TYPE");
        if (type != null) {
            // PHOTO opens the camera and PICTURE opens the picker. Any other value, or no TYPE at
            // all, only shows the grid.
            if (type.equals("PHOTO")) {
                openCamera();
            } else if (type.equals("PICTURE")) {
                openGalleryMore();
            }
        }
    }

    /**
     * Counts resumes starting from 1, so the first onResume makes it 2. Only a later resume with
     * an empty list finishes the screen, for example at 3 after returning from the camera with
     * nothing.
     */
    int startCunt = 1;

    @Override
    public void onResume() {
        super.onResume();
        startCunt++;
        if (arl.size() > 0) {
            imgList.removeAllViews();
            imgNum = 0;
            FlowLayout.LayoutParams ps = new FlowLayout.LayoutParams(132, 132);
            ps.gravity = Gravity.CENTER_VERTICAL;
            ps.width = 132;
            ps.height = 132;
            ps.rightMargin = 20;
            ps.topMargin = 10;
            ps.bottomMargin = 10;
            // The add button is added first and each thumbnail is inserted at index imgNum. With
            // two paths the row becomes thumb0, thumb1, then the add button.
            addImgBtn = new ImageView(this);
            addImgBtn.setLayoutParams(ps);
            addImgBtn.setOnClickListener(this);
            addImgBtn.setImageResource(R.drawable.ic_health_diary_add_image);
            imgList.addView(addImgBtn);
            for (int i = 0; i < arl.size(); i++) {
                FlowLayout.LayoutParams ps1 = new FlowLayout.LayoutParams(132, 132);
                ps1.gravity = Gravity.CENTER_VERTICAL;
                ps1.width = 132;
                ps1.height = 132;
                ps1.rightMargin = 20;
                ps1.topMargin = 10;
                ps1.bottomMargin = 10;
                final RoundedImageView iv = new RoundedImageView(this);
                // The tag holds the thumbnail's index in arl, which the click handler passes as
                // NUM to the detail screen.
                iv.setTag(i);
                iv.setLayoutParams(ps1);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setCornerRadius(5);
                imgList.addView(iv, imgNum);
                imgNum = imgNum + 1;
                // Every thumbnail is decoded again on each resume, with 400 and 400 passed to
                // BitmapUtil.getBitmap.
                iv.setImageBitmap(BitmapUtil.getBitmap(String.valueOf(arl.get(i)), 400, 400));
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(HealthMeetingRoomUploadPictureDetailActivity.this, PhotoDetailActivity.class);
                        intent.putExtra("ARL", arl);
                        intent.putExtra("NUM", (int) iv.getTag());
                        startActivityForResult(intent, 103);
                    }
                });
                // Once nine thumbnails are shown (imgNum 9 > 8), the add button is hidden.
                if (imgNum > 8) {
                    addImgBtn.setVisibility(View.GONE);
                }
            }
        } else {
            // Nothing was picked after returning from the camera or gallery
            if (startCunt > 2) {
                finish();
            }
        }
    }

    /**
     * Without storage permission, this asks for it with request code 5 and
     * onRequestPermissionsResult then opens the picker; with permission, the picker opens at once
     * under request code 101.
     */
    public void openGalleryMore() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
        } else {
            Intent intent = new Intent(getBaseContext(), PickImageMainAcitivity.class);
            intent.putExtra("CurrentNum", imgNum);
            startActivityForResult(intent, 101);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The picker is opened whenever the request with code 5 returns.
        if (requestCode == 5) {
            Intent intent = new Intent(getBaseContext(), PickImageMainAcitivity.class);
            intent.putExtra("CurrentNum", imgNum);
            startActivityForResult(intent, 101);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Starts the upload chain with the first path, and update carries it on from there. With an
     * empty arl nothing is uploaded or sent, so text alone is never posted.
     */
    public void rightTxtBtnClick(View v) {
        uploadNum = 0;
        roomFileUnit.files.clear();
        if (arl.size() > 0) {
            uploadImage(String.valueOf(arl.get(uploadNum)));
            uploadNum++;
        }
    }

    public void leftTxtBtnClick(View v) {
        // On confirm, every thumbnail bitmap is recycled and the screen finishes. Cancel only
        // closes the dialog.
        confirmDialog = new ConfirmDialog(HealthMeetingRoomUploadPictureDetailActivity.this, new ConfirmDialog.DialogListener() {
            @Override
            public void ok() {
                confirmDialog.dismiss();
                for (int i = 0; i < imgList.getChildCount(); i++) {
                    if (imgList.getChildAt(i) instanceof ImageView) {
                        Drawable drawable = ((ImageView) imgList.getChildAt(i)).getDrawable();
                        // Skipping addImgBtn keeps its resource drawable from being recycled.
                        if (drawable != null && drawable instanceof BitmapDrawable && imgList.getChildAt(i) != addImgBtn) {
                            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                            Bitmap bitmap = bitmapDrawable.getBitmap();
                            bitmap.recycle();
                        }
                        ((ImageView) imgList.getChildAt(i)).setImageBitmap(null);
                        if (drawable != null) {
                            drawable.setCallback(null);
                        }
                    }

                }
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
    public void update(HttpTask task) {
        super.update(task);
        if (task instanceof UploadTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                enableRightTxtBtn(true);
                UploadTask uploadTask = (UploadTask) task;
                HealthMeetingRoomUploadFilesActivity.ImageUnit imageUnit = new HealthMeetingRoomUploadFilesActivity.ImageUnit();
                imageUnit.fileBytes = uploadTask.sz;
                imageUnit.fileThumb = uploadTask.thUrl;
                imageUnit.fileUrl = uploadTask.url;
                roomFileUnit.files.add(imageUnit);

                if (arl != null) {
                    // With three paths, rightTxtBtnClick uploads index 0 and sets uploadNum to 1.
                    // The first two successes upload indices 1 and 2, and the third finds
                    // uploadNum 3 equal to the size and builds the record.
                    if (uploadNum < arl.size()) {
                        uploadImage(String.valueOf(arl.get(uploadNum)));
                        uploadNum++;
                    } else {
                        String content = contentEdit.getText().toString();
                        // Reaching here means at least one upload succeeded, so files is non-empty
                        // and the record is always sent.
                        if (content.length() != 0 || roomFileUnit.files.size() != 0) {
                            roomFileUnit.desc = content;
                            SetHealthMeetingRoomFileTask fileTask = new SetHealthMeetingRoomFileTask(roomId, 0, 2, content);
                            fileTask.setStatus(0);
                            JSONArray files = new JSONArray();
                            for (int i = 0; i < roomFileUnit.files.size(); i++) {
                                JSONObject jsonObject = new JSONObject();
                                // A JSONException is only printed, and the object is still added
                                // to the array with whatever keys were set.
                                try {
                                    jsonObject.put("bytes", roomFileUnit.files.get(i).fileBytes);
                                    jsonObject.put("thumb", roomFileUnit.files.get(i).fileThumb);
                                    jsonObject.put("url", roomFileUnit.files.get(i).fileUrl);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                files.put(jsonObject);
                            }
                            fileTask.setFile(files);
                            sendHttpTask(fileTask);
                        }
                    }
                }
            } else {
                // A failed upload stops the chain and no record is sent. Results collected so far
                // stay until the next send clears them.
                cancelPd();
                toast("处理异常，建议更换图片");
            }
        } else if (task instanceof SetHealthMeetingRoomFileTask) {
            // The progress dialog shown by uploadImage is dismissed here after the record
            // request returns, or earlier if the upload chain stops.
            cancelPd();
            // On success, bitmaps are freed as in leftTxtBtnClick and the screen finishes. On
            // failure, the server message is shown and the screen stays open for another send.
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                for (int i = 0; i < imgList.getChildCount(); i++) {
                    if (imgList.getChildAt(i) instanceof ImageView) {
                        Drawable drawable = ((ImageView) imgList.getChildAt(i)).getDrawable();
                        if (drawable != null && drawable instanceof BitmapDrawable && imgList.getChildAt(i) != addImgBtn) {
                            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                            Bitmap bitmap = bitmapDrawable.getBitmap();
                            bitmap.recycle();
                        }
                        ((ImageView) imgList.getChildAt(i)).setImageBitmap(null);
                        if (drawable != null) {
                            drawable.setCallback(null);
                        }
                    }

                }
                finish();
            } else {
                toast(task.getErrorMsg());
            }
        }
    }

    @Override
    protected void handleCaptureResult(int resultCode, Intent data) {
        super.handleCaptureResult(resultCode, data);
        if (resultCode == RESULT_OK) {
            // On success, appends the path held in mCurrentPhotoPath, and the following onResume
            // draws it.
            arl.add(mCurrentPhotoPath);
        }
    }

    @Override
    protected void handleGalleryResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A non-OK result adds nothing. If the list is then still empty, onResume finishes the
            // screen once startCunt exceeds 2.
            for (int i = 0; i < data.getStringArrayListExtra("ImgList").size(); i++) {
                arl.add(data.getStringArrayListExtra("ImgList").get(i));
            }
        }
    }

    private void uploadImage(String path) {
        // 720 and 1280 are passed to BitmapUtil.getBitmap. A failed decode dismisses any progress
        // dialog and ends the chain without sending a record.
        Bitmap originBmp = BitmapUtil.getBitmap(path, 720, 1280);
        if (originBmp == null) {
            cancelPd();
            toastL("图片处理失败");
            return;
        }
        byte[] originImgBytes = BitmapUtil.bitmap2Bytes(originBmp);

        // A progress dialog is shown before each upload. It is dismissed on failure, or in update
        // once the record request returns.
        showPd("正在发送");
        uploadTask = new UploadTask(originImgBytes);
        uploadTask.mimeType = "image/jpeg";
        sendHttpTask(uploadTask);
    }

    @Override
    public void onClick(View v) {
        // Only the add button is handled here, because each thumbnail has its own listener.
        if (v == addImgBtn) {
            getImageMore(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the returned result code is 103, arl is replaced by the ARL list, so the next
        // onResume redraws from it.
        if (resultCode == 103) {
            arl = data.getStringArrayListExtra("ARL");
        }
    }
}
