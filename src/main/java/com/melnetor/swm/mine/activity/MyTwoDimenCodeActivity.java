/*
 * Shows the signed-in user's card (avatar, real name, a role label) next to a QR code that encodes
 * the user's JSON, and lets the card be saved to the gallery. onCreate binds the views and hooks
 * the long-click on the container, then calls showInfo to fill them. The long-click menu and the
 * header's right button both open a dialog whose first item passes the container view to
 * GalleryHelper.saveBitmap2Gallery and toasts the boolean result.
 */
package com.melnetor.swm.mine.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.GalleryHelper;
import com.melnetor.swm.model.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zxing.encoding.EncodingHandler;

/**
 * @description 我的二维码
 *
 */
public class MyTwoDimenCodeActivity extends BaseActivity implements View.OnLongClickListener {
    private ImageView imageView, avatarView;
    private TextView nameView, roleView;
    /**
     * Read once, when the activity object is constructed; showInfo dereferences it without a null
     * check.
     */
    private User user = CommonUtils.getSelfInfo();
    private View container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_two_dimen_code);
        imageView = (ImageView) findViewById(R.id.imageView);
        avatarView = (ImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.name);
        roleView = (TextView) findViewById(R.id.roleTxt);
        // The save dialogs pass this whole container, not only imageView, to GalleryHelper, so the
        // saved picture is whatever the container draws.
        container = findViewById(R.id.container);
        container.setOnLongClickListener(this);

        setHeaderTitle("我的二维码");

        // Must run after the findViewById calls above, because showInfo writes into those views.
        showInfo();
        setRightBtnImg(R.drawable.ic_user_info_setting);
    }

    private void showInfo() {
        // An empty avatar skips loading, so avatarView keeps whatever image the layout gives it.
        if(!TextUtils.isEmpty(user.avatar)) {
            DisplayImage(avatarView, user.avatar);
        }
        nameView.setText(user.realName);
        // role 4: nutritionist
        if(user.userRole == 4) {
            roleView.setText("营养师");
        }
        // Any exception from the JSON encoding or the QR creation is caught here, and imageView is
        // left without a code.
        try {
            // QR code content is the user's JSON encoded as base64
            String data = new String(Base64.encode(user.toJsonStr().getBytes(), Base64.DEFAULT), "utf-8");

            // The code's side length is two thirds of CommonUtils.getWidth; for example, 1080 * 2
            // / 3 gives 720. Multiplying before dividing keeps the integer result as close as
            // possible.
            Bitmap qrCode = EncodingHandler.createQRCode(data, CommonUtils.getWidth(this) * 2 / 3);
            imageView.setImageBitmap(qrCode);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onLongClick(View view) {
        String[] items = {"保存到相册"};
        new AlertDialog.Builder(MyTwoDimenCodeActivity.this).setTitle("保存").setItems(items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The menu has one item, so index 0 is the only choice that saves.
                        if (which == 0) {
                            GalleryHelper helper = new GalleryHelper();
                            if(helper.saveBitmap2Gallery(container, "我的二维码")) {
                                toast("保存成功");
                            } else {
                                toast("保存失败");
                            }
                        }
                    }
                }).show();
        return true;
    }

    @Override
    public void rightBtnClick(View v) {
        super.rightBtnClick(v);
        // The second item has no handler branch, so choosing it just closes the dialog.
        String[] items = {"保存到相册", "取消"};
        new AlertDialog.Builder(MyTwoDimenCodeActivity.this).setItems(items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            GalleryHelper helper = new GalleryHelper();
                            if(helper.saveBitmap2Gallery(container, "我的二维码")) {
                                toast("保存成功");
                            } else {
                                toast("保存失败");
                            }
                        }
                    }
                }).show();
    }

    /**
     * Shared image options for avatars: cached on disk and in memory, drawn with corners rounded
     * to a radius of 10.
     */
    protected static DisplayImageOptions avatarImgOptions = new DisplayImageOptions.Builder()
            .cacheOnDisc(true).cacheInMemory(true).displayer(new RoundedBitmapDisplayer(10)).build();
}
