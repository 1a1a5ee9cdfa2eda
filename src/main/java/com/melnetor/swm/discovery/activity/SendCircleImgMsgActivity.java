/*
 * Composes and posts a circle message made of photos plus optional text. Image paths collect in
 * the static list arl from the launch intent, the camera, the multi-picker or the photo detail
 * screen, and onResume rebuilds the thumbnail row from that list each time. Pressing send uploads
 * the images one at a time: rightTxtBtnClick starts the first upload, and each successful
 * UploadTask result in update records the returned URLs in the static message cm and starts the
 * next. After the last upload, the text, time and user fields are filled in and a
 * SendCircleMsgTask is sent; its success frees the thumbnail bitmaps and closes the screen.
 */
package com.melnetor.swm.discovery.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.ChooseImageActivity;
import com.melnetor.swm.activity.pickImages.PickImageMainAcitivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SendCircleMsgTask;
import com.melnetor.swm.http.UploadTask;
import com.melnetor.swm.model.CircleMessage;
import com.melnetor.swm.model.User;
import com.melnetor.swm.utils.ConfirmDialog;
import com.daltenex.utils.image.BitmapUtil;
import com.daltenex.widgets.flowlayout.FlowLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class SendCircleImgMsgActivity extends ChooseImageActivity implements View.OnClickListener {

    private EditText contentEdit;
    private ImageView addImgBtn;
    private FlowLayout imgList;
    private CheckBox isOpen;
    /**
     * Static message being built; onCreate replaces it, rightTxtBtnClick clears its image list,
     * and each finished upload adds one entry.
     */
    public static CircleMessage cm = new CircleMessage();

    /**
     * Static list of local image paths in display and upload order; onCreate recreates it, so it
     * starts empty on each new screen.
     */
    public static ArrayList<String> arl;
    private UploadTask uploadTask;
    /**
     * Number of thumbnails currently in the row; it is also sent to the picker as the count
     * already chosen.
     */
    private int imgNum = 0;
    /**
     * Index in arl of the next image to upload; it is one past the upload in flight.
     */
    private int uploadNum = 0;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_circle_img_msg);
        init();
        setRightBtnTxt("发送");
        setLeftBtnTxt("取消");
        setHeaderTitle("");
        imgNum = 0;
        arl = new ArrayList<String>();
        cm = new CircleMessage();

        Intent intent = getIntent();
        // An optional starting image path; when present it is the first entry and appears on the
        // first onResume.
        String str = getIntent().getStringExtra("LOCAL_URL");
        if (str != null) {
            arl.add(str);
        }
        type = intent.getStringExtra("TYPE");
        // TYPE chooses whether a capture source opens at once: PHOTO opens the camera and PICTURE
        // opens the multi-picker; any other value or none opens nothing.
        if (type != null) {
            if (type.equals("PHOTO")) {
                openCamera();
            } else if (type.equals("PICTURE")) {
                openGalleryMore();
            }
        }
    }

    private void init() {
        contentEdit = (EditText) findViewById(R.id.msgContent);
        imgList = (FlowLayout) findViewById(R.id.imageList);
        isOpen = (CheckBox) findViewById(R.id.open_or_not);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no paths the row is left untouched; otherwise it is rebuilt from scratch so removed
        // or reordered paths show correctly.
        if (arl.size() > 0) {
            imgList.removeAllViews();
            imgNum = 0;
            addImgBtn = new ImageView(this);
            int imgsize = 132;
            int imgmargin = 10;
            int right_margin = 20;
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(imgsize, imgsize);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.width = imgsize;
            layoutParams.height = imgsize;
            layoutParams.rightMargin = right_margin;
            layoutParams.topMargin = imgmargin;
            layoutParams.bottomMargin = imgmargin;
            addImgBtn.setLayoutParams(layoutParams);
            addImgBtn.setOnClickListener(this);
            addImgBtn.setImageResource(R.drawable.ic_health_diary_add_image);
            // The add button goes in first; each thumbnail is then inserted at index imgNum, which
            // keeps it in front of the button, e.g. [t0, add] and then [t0, t1, add].
            imgList.addView(addImgBtn);
            for (int i = 0; i < arl.size(); i++) {
                RoundedImageView iv = new RoundedImageView(this);
                int padding = 2;
                float roundPix = 5.0F;
                FlowLayout.LayoutParams layoutParams2 = new FlowLayout.LayoutParams(imgsize, imgsize);
                layoutParams2.gravity = Gravity.CENTER_VERTICAL;
                layoutParams2.width = imgsize;
                layoutParams2.height = imgsize;
                layoutParams2.rightMargin = right_margin;
                layoutParams2.topMargin = imgmargin;
                layoutParams2.bottomMargin = imgmargin;
                // The tag keeps the thumbnail's index in arl so its click handler can tell the
                // detail screen which image to open.
                iv.setTag(Integer.valueOf(i));
                iv.setLayoutParams(layoutParams2);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setCornerRadius(roundPix);
                imgList.addView(iv, imgNum);
                imgNum++;
                // The two size arguments are padding * 200, so 2 * 200 = 400 each.
                iv.setImageBitmap(BitmapUtil.getBitmap(String.valueOf(arl.get(i)), padding * 200, padding * 200));
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent();
                        i.setClass(SendCircleImgMsgActivity.this, PhotoDetailActivity.class);
                        i.putExtra("ARL", arl);
                        i.putExtra("NUM", ((Integer) iv.getTag()).intValue());
                        // Request code 103 marks the detail screen; its returned list is read in
                        // onActivityResult.
                        startActivityForResult(i, 103);
                    }
                });
                // After the ninth thumbnail imgNum becomes 9, and from then on the add button is
                // hidden.
                if (imgNum > 8) {
                    addImgBtn.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    public void openGalleryMore() {
        int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without write-storage permission it requests it under code 5, and
        // onRequestPermissionsResult opens the picker afterwards.
        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                    .WRITE_EXTERNAL_STORAGE}, 5);
        } else {
            Intent intent1 = new Intent(getBaseContext(), PickImageMainAcitivity.class);
            intent1.putExtra("CurrentNum", imgNum);
            startActivityForResult(intent1, 101);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For code 5 the picker opens whatever grantResults holds.
        if (requestCode == 5) {
            Intent intent1 = new Intent(getBaseContext(), PickImageMainAcitivity.class);
            intent1.putExtra("CurrentNum", imgNum);
            startActivityForResult(intent1, 101);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void rightTxtBtnClick(View view) {
        uploadNum = 0;
        // Clearing the images means that pressing send again starts a fresh upload run instead of
        // adding to the last one.
        cm.images.clear();
        // With no images nothing is sent, so a message without pictures can't be posted from this
        // screen.
        if (arl.size() > 0) {
            uploadImage(String.valueOf(arl.get(0)));
            uploadNum++;
        }
    }

    @Override
    public void leftTxtBtnClick(View view) {
        confirmDialog = new ConfirmDialog(this, new ConfirmDialog.DialogListener() {
            @Override
            public void ok() {
                confirmDialog.dismiss();
                // Recycles each thumbnail bitmap, leaving out the add button so its resource image
                // is not recycled, then clears every image and drawable callback before the screen
                // closes.
                for(int i=0;i<imgList.getChildCount();i++) {
                    if (imgList.getChildAt(i) instanceof ImageView) {
                        Drawable d = ((ImageView) imgList.getChildAt(i)).getDrawable();
                        if (d != null && d instanceof BitmapDrawable && imgList.getChildAt(i) != addImgBtn) {
                            Bitmap bm = ((BitmapDrawable)d).getBitmap();
                            bm.recycle();
                        }
                        ((ImageView) imgList.getChildAt(i)).setImageBitmap(null);
                        if (d != null)
                            d.setCallback(null);
                    }
                }
                finish();
            }

            @Override
            public void cancle() {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setTitle("提示");
        confirmDialog.setMessage("放弃本次操作？");
        confirmDialog.setConfirm("确定");
        confirmDialog.setCancle("取消");
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    @Override
    public void update(HttpTask task) {
        super.update(task);
        if (task instanceof SendCircleMsgTask) {
            // The progress dialog shown by the first upload stays open through every later upload
            // and closes here, or on an upload failure.
            cancelPd();
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                for(int i=0;i<imgList.getChildCount();i++) {
                    if (imgList.getChildAt(i) instanceof ImageView) {
                        Drawable d = ((ImageView) imgList.getChildAt(i)).getDrawable();
                        if (d != null && d instanceof BitmapDrawable && imgList.getChildAt(i) != addImgBtn) {
                            Bitmap bm = ((BitmapDrawable)d).getBitmap();
                            bm.recycle();
                        }
                        ((ImageView) imgList.getChildAt(i)).setImageBitmap(null);
                        if (d != null)
                            d.setCallback(null);
                    }
                }
                finish();
            } else {
                toast(task.getErrorMsg());
            }
        } else if (task instanceof UploadTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                // Each successful upload turns the send button back on.
                enableRightTxtBtn(true);
                UploadTask ut = (UploadTask)task;
                CircleMessage.ImgInfo img = new CircleMessage.ImgInfo();
                img.url = ut.url;
                img.fsize = ut.sz;
                img.thumb = ut.thUrl;
                cm.images.add(img);
                if (arl != null) {
                    // More paths remain, so the next one uploads. For three images the uploads of
                    // indices 1 and 2 start here, and the third result goes to the else branch.
                    if (uploadNum < arl.size()) {
                        uploadImage(String.valueOf(arl.get(uploadNum)));
                        uploadNum++;
                    } else {
                        String text = contentEdit.getText().toString();
                        if (text.length() == 0 && cm.images.size() == 0) {
                            return;
                        }
                        if (TextUtils.isEmpty(text)) {
                            // msgType is 2 for images only and 12 for images with text.
                            cm.msgType = 2;
                        } else {
                            cm.text = text;
                            cm.msgType = 12;
                        }
                        // The time is stored in whole seconds since the epoch.
                        cm.time = System.currentTimeMillis() / 1000;
                        cm.userid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
                        User u = CommonUtils.getSelfInfo();
                        if (u != null) {
                            cm.avatar = u.avatar;
                            cm.name = u.getDisplayName();
                        }
                        // The checkbox sets the third task argument: 1 when checked, 0 otherwise.
                        if (isOpen.isChecked()) {
                            sendHttpTask(new SendCircleMsgTask(cm, cm.msgType, 1));
                        } else {
                            sendHttpTask(new SendCircleMsgTask(cm, cm.msgType, 0));
                        }
                    }
                }
            } else {
                cancelPd();
                // A failed upload stops the run; the images already uploaded stay in cm until the
                // next send clears them.
                toast("处理异常，建议更换图片");
            }
        }
    }

    @Override
    protected void handleCaptureResult(int resultCode, Intent data) {
        super.handleCaptureResult(resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Appends the path held in mCurrentPhotoPath; the next onResume shows it.
            arl.add(mCurrentPhotoPath);
        }
    }

    @Override
    protected void handleGalleryResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            int i = 0;
            // Each path in the picker's ImgList extra is appended in order. On RESULT_OK this code
            // requires data to be present.
            while (i < data.getStringArrayListExtra("ImgList").size()) {
                arl.add(data.getStringArrayListExtra("ImgList").get(i));
                i++;
            }
        }
    }

    private void uploadImage(String imgPath) {
        byte[] bytes = null;
        // When the image can't be decoded, no task is sent, so no later update call continues the
        // upload run.
        Bitmap bm = BitmapUtil.getBitmap(imgPath, 720, 1280);
        if (bm == null) {
            toastL("图片处理失败");
            return;
        } else {
            bytes = BitmapUtil.bitmap2Bytes(bm);
        }
        showPd("正在发送");
        uploadTask = new UploadTask(bytes);
        // The bytes go out marked as JPEG.
        uploadTask.mimeType = "image/jpeg";
        sendHttpTask(uploadTask);
    }

    @Override
    public void onClick(View v) {
        // Only the add button responds; thumbnails have their own listeners.
        if (v == addImgBtn) {
            getImageMore(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the detail screen returns 103 as its result code, its ARL list replaces arl, and
        // onResume redraws the row from it.
        if (resultCode == 103) {
            arl = data.getStringArrayListExtra("ARL");
        }
    }

}
