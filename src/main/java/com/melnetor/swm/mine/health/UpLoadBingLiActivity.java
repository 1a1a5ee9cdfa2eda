/*
 * Lets the user attach up to four report images and a description for one user and day, then
 * submit them. urlList holds every image in slot order: a remote URL from the incoming "pic" JSON
 * array, or a local path starting with "/" from the camera or the picker. showImgs redraws five
 * tiles from it, with an add tile after the last image and a delete-mode toggle tile after that.
 * On submit, addJsonArray and update form a chain that uploads each local path, appends the
 * returned URL to pics, and finally sends SetInputPhysicalTask.
 */
package com.melnetor.swm.mine.health;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.ChooseImageActivity;
import com.melnetor.swm.activity.pickImages.PickImageMainAcitivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetInputPhysicalTask;
import com.melnetor.swm.http.UploadTask;
import com.melnetor.swm.message.activity.BigImageActivity;
import com.daltenex.utils.image.BitmapUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Helpers such as getImageMore, DisplayImage, sendHttpTask, showPd, cancelPd and mCurrentPhotoPath
 * come from the ChooseImageActivity hierarchy, so the capture, gallery and network callbacks below
 * are overrides driven by that parent.
 */
public class UpLoadBingLiActivity extends ChooseImageActivity implements View.OnClickListener {
    private EditText desEditText;
    /**
     * img1 to img5 are the five tile slots. del1 to del4 are the delete badges over the first four
     * slots and are visible only while delete mode is on.
     */
    private ImageView img1,img2,img3,img4,img5,del1,del2,del3,del4;
    private String img1Url = null , img2Url = null , img3Url = null , img4Url = null;
    /**
     * Marks which slot currently acts as the add tile. init and showImgs leave at most one of
     * these true, and onClick consults them only when the tapped slot holds no image.
     */
    private boolean isImg1Add= true,isImg2Add = false , isImg3Add = false , isImg4Add = false , isImg5Add = false;
    /**
     * Marks which slot acts as the delete-mode toggle, one position after the add tile. img5 is
     * the toggle once three or four images are present, because no add tile is needed after the
     * fourth.
     */
    private boolean isImg1Del= false,isImg2Del = false , isImg3Del = false , isImg4Del = false , isImg5Del = true;
    /**
     * Target user for the submission. It defaults to the signed-in user's id when the intent
     * carries no USERID.
     */
    private int userid;
    /**
     * day is passed through to SetInputPhysicalTask, picString is a JSON array of already stored
     * image URLs, and picDes prefills the description box.
     */
    private String day, picString, picDes;
    /**
     * Remote URLs that SetInputPhysicalTask will send. It starts as the incoming array or empty,
     * loses entries when a remote image is deleted, and gains each URL returned by an upload.
     */
    private JSONArray pics;
    private int picId1;
    private int picId2;
    private int picId3;
    private int picId4;

    private UploadTask uploadTask;

    /**
     * Number of leading urlList entries that are already remote and present in pics. It is also
     * the index of the next entry addJsonArray will upload, so it must rise and fall in step with
     * pics.
     */
    private int img_num = 0;
    /**
     * All images in slot order. Index k is shown in slot k+1, and entries starting with "/" are
     * local files that still need uploading.
     */
    private ArrayList<String> urlList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_physical_image);
        setHeaderTitle("体检报告");

        Intent intent = getIntent();
        // Falls back to the user id from CommonUtils.getSelfInfo() when the caller does not pass
        // USERID.
        userid = intent.getIntExtra("USERID", CommonUtils.getSelfInfo().userId);

        day = intent.getStringExtra("DAY");
        picString = intent.getStringExtra("pic");
        picDes = intent.getStringExtra("des");
        // init runs only after the extras are read, because it prefills the text and tiles from
        // picDes and picString.
        init();
    }

    /**
     * 初始化页面
     */
    public void init(){
        //设置上传按钮
        setRightBtnTxt("提交");
        // Submit stays disabled until the description changes or a new image arrives from the
        // camera or gallery.
        enableRightTxtBtn(false);

        desEditText = (EditText)findViewById(R.id.upload_physical_edittext);
        // Any edit enables submit. setText on the prefilled description further down runs after
        // this watcher is registered, so an incoming "des" value also enables submit.
        desEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                enableRightTxtBtn(true);
            }
        });
        img1 = (ImageView)findViewById(R.id.upload_physical_image1);
        img1.setOnClickListener(this);
        img2 = (ImageView)findViewById(R.id.upload_physical_image2);
        img2.setOnClickListener(this);
        // Slots 2 to 5 start unclickable and become tiles only when init or showImgs turns them
        // into an add or toggle tile.
        img2.setClickable(false);
        img3 = (ImageView)findViewById(R.id.upload_physical_image3);
        img3.setOnClickListener(this);
        img3.setClickable(false);
        img4 = (ImageView)findViewById(R.id.upload_physical_image4);
        img4.setOnClickListener(this);
        img4.setClickable(false);
        img5 = (ImageView)findViewById(R.id.upload_physical_image5);
        img5.setOnClickListener(this);
        img5.setClickable(false);
        del1 = (ImageView)findViewById(R.id.upload_physical_image_delete1);
        del1.setOnClickListener(this);
        del2 = (ImageView)findViewById(R.id.upload_physical_image_delete2);
        del2.setOnClickListener(this);
        del3 = (ImageView)findViewById(R.id.upload_physical_image_delete3);
        del3.setOnClickListener(this);
        del4 = (ImageView)findViewById(R.id.upload_physical_image_delete4);
        del4.setOnClickListener(this);

        if (picDes != null){
            if (!TextUtils.isEmpty(picDes)){
                desEditText.setText(picDes);
            }
        }

        // Example: a "pic" value holding two URLs sets img_num to 2, fills urlList with both,
        // shows them in img1 and img2, and leaves img3 as the add tile and img4 as the toggle.
        if (picString != null) {
            try {
                pics = new JSONArray(picString);
                // Counting every incoming URL as already uploaded makes addJsonArray skip them and
                // upload only images added afterwards.
                img_num = pics.length();

                // Each iteration overwrites all the flags, so the last index reached decides the
                // final tile layout. Entries past index 3 still go into urlList and pics but get
                // no slot here.
                for (int i = 0 ; i < pics.length() ; i++){
                    urlList.add(pics.getString(i));
                    if (i == 0){
                        img1Url = pics.getString(i);
                        DisplayImage(img1,pics.getString(i));
                        img2.setVisibility(View.VISIBLE);
                        img2.setImageResource(R.drawable.ic_health_diary_add_image);
                        img2.setClickable(true);

                        img3.setVisibility(View.VISIBLE);
                        img3.setImageResource(R.drawable.ic_health_diary_del_image);
                        img3.setClickable(true);

                        isImg1Add = false;
                        isImg2Add = true;
                        isImg3Add = false;
                        isImg4Add = false;

                        isImg1Del = false;
                        isImg2Del = false;
                        isImg3Del = true;
                        isImg4Del = false;
                        isImg5Del = false;

                    }else if (i == 1){
                        img2Url = pics.getString(i);
                        DisplayImage(img2,pics.getString(i));
                        img3.setVisibility(View.VISIBLE);
                        img3.setImageResource(R.drawable.ic_health_diary_add_image);
                        img3.setClickable(true);

                        img4.setVisibility(View.VISIBLE);
                        img4.setImageResource(R.drawable.ic_health_diary_del_image);
                        img4.setClickable(true);

                        isImg1Add = false;
                        isImg2Add = false;
                        isImg3Add = true;
                        isImg4Add = false;

                        isImg1Del = false;
                        isImg2Del = false;
                        isImg3Del = false;
                        isImg4Del = true;
                        isImg5Del = false;

                    }else if (i==2){
                        img3Url = pics.getString(i);
                        DisplayImage(img3,pics.getString(i));
                        img4.setVisibility(View.VISIBLE);
                        img4.setImageResource(R.drawable.ic_health_diary_add_image);
                        img4.setClickable(true);

                        img5.setVisibility(View.VISIBLE);
                        img5.setImageResource(R.drawable.ic_health_diary_del_image);
                        img5.setClickable(true);

                        isImg1Add = false;
                        isImg2Add = false;
                        isImg3Add = false;
                        isImg4Add = true;

                        isImg1Del = false;
                        isImg2Del = false;
                        isImg3Del = false;
                        isImg4Del = false;
                        isImg5Del = true;
                    }else if (i == 3){
                        img4Url = pics.getString(i);
                        DisplayImage(img4,pics.getString(i));
                        img5.setVisibility(View.VISIBLE);
                        img5.setImageResource(R.drawable.ic_health_diary_del_image);
                        img5.setClickable(true);
                        isImg1Add = false;
                        isImg2Add = false;
                        isImg3Add = false;
                        isImg4Add = false;

                        isImg1Del = false;
                        isImg2Del = false;
                        isImg3Del = false;
                        isImg4Del = false;
                        isImg5Del = true;
                    }
                }

            } catch (JSONException e) {
            }
        }else {
            // With no incoming images, pics starts empty so later put and remove calls have an
            // array to work on.
            pics = new JSONArray();
        }

    }

    /**
     * 按钮点击事件总方法
     */
    @Override
    public void onClick(View view) {
        // A slot that holds an image opens the full-size viewer. An empty slot acts as the add
        // tile or the delete-mode toggle, depending on the flags.
        if (view == img1){
            if (urlList.size() > 0 && urlList.get(0) != null){
                String url = urlList.get(0);
                Intent i = new Intent(this, BigImageActivity.class); // 查看大图的Activity
                // A leading "/" marks a local file, which the viewer receives as filePath;
                // anything else is passed as a url.
                if (url.startsWith("/")) {
                    i.putExtra("filePath", url);
                }else{
                    i.putExtra("url", url);
                }
                startActivity(i);
            }else {
                if (isImg1Add){
                    // Leaving delete mode before picking keeps the badges from showing over slots
                    // that are about to be redrawn.
                    hideDelBtn();
                    getImageMore(view);
                }else if (isImg1Del){
                    showDelBtn();
                }
            }
        }else if (view == img2){
            // Example: with urlList size 1, tapping img2 falls through to the flags, and showImgs
            // has made img2 the add tile, so a picker opens.
            if (urlList.size() > 1){
                String url = urlList.get(1);
                Intent i = new Intent(this, BigImageActivity.class); // 查看大图的Activity
                if (url.startsWith("/")) {
                    i.putExtra("filePath", url);
                }else{
                    i.putExtra("url", url);
                }
                startActivity(i);
            }else{
                if (isImg2Add){
                    hideDelBtn();
                    getImageMore(view);
                }else if (isImg2Del){
                    showDelBtn();
                }
            }
        }else if (view == img3){
            if (urlList.size() > 2){
                String url = urlList.get(2);
                Intent i = new Intent(this, BigImageActivity.class); // 查看大图的Activity
                if (url.startsWith("/")) {
                    i.putExtra("filePath", url);
                }else{
                    i.putExtra("url", url);
                }
                startActivity(i);
            }else {
                if (isImg3Add){
                    hideDelBtn();
                    getImageMore(view);
                }else if (isImg3Del){
                    showDelBtn();
                }
            }
        }else if (view == img4){
            if (urlList.size() > 3){
                String url = urlList.get(3);
                Intent i = new Intent(this, BigImageActivity.class); // 查看大图的Activity
                if (url.startsWith("/")) {
                    i.putExtra("filePath", url);
                }else{
                    i.putExtra("url", url);
                }
                startActivity(i);
            }else {
                if (isImg4Add){
                    hideDelBtn();
                    getImageMore(view);
                }else if (isImg4Del){
                    showDelBtn();
                }
            }
        }else if (view == img5){
            // img5 never displays an image; it only ever serves as the toggle tile.
            if (isImg5Del){
                showDelBtn();
            }
        }else if (view == del1){
            // Deleting a remote image also removes its URL from pics and decrements img_num, so
            // img_num keeps counting the remote prefix. A local path only leaves urlList. Example:
            // urlList [remoteA, /a.jpg] with img_num 1 becomes [/a.jpg] with img_num 0 and pics
            // empty.
            if (!urlList.get(0).startsWith("/")){
                for (int i = 0 ; i < pics.length(); i++){
                    try {
                        if (pics.getString(i).equals(urlList.get(0))){
                            pics.remove(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                img_num --;
            }
            // Removing the entry shifts later images down one slot, and showImgs then redraws
            // every tile and hides the badges for the new count.
            urlList.remove(0);
            showImgs();
            return;
        }else if (view == del2){
            // Same handling as del1 for the second slot, matching pics entries against urlList
            // index 1.
            if (!urlList.get(1).startsWith("/")){
                for (int i = 0 ; i < pics.length(); i++){
                    try {
                        if (pics.getString(i).equals(urlList.get(1))){
                            pics.remove(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                img_num --;
            }
            urlList.remove(1);
            showImgs();
            return;
        }else if (view == del3){
            // Same handling as del1 for the third slot.
            if (!urlList.get(2).startsWith("/")){
                for (int i = 0 ; i < pics.length(); i++){
                    try {
                        if (pics.getString(i).equals(urlList.get(2))){
                            pics.remove(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                img_num --;
            }
            urlList.remove(2);
            showImgs();
            return;
        }else if (view == del4){
            // Same handling as del1 for the fourth slot.
            if (!urlList.get(3).startsWith("/")){
                for (int i = 0 ; i < pics.length(); i++){
                    try {
                        if (pics.getString(i).equals(urlList.get(3))){
                            pics.remove(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                img_num --;
            }
            urlList.remove(3);
            showImgs();
            return;
        }
    }

    /**
     * 上传身体数据
     */
    @Override
    public void rightTxtBtnClick(View v) {
        // The progress dialog stays up across the whole upload chain. update closes it on an
        // upload failure or when the final submit task returns.
        showPd("上传中");
        try {
            // Starts the chain: this uploads the first local image, or sends the final task at
            // once when every entry is already remote.
            addJsonArray();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 拍照返回
     */
    @Override
    protected void handleCaptureResult(int resultCode, Intent data) {
        // The parent handles the capture first; only a successful result adds mCurrentPhotoPath as
        // a new local entry and enables submit.
        super.handleCaptureResult(resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            enableRightTxtBtn(true);
            urlList.add(mCurrentPhotoPath);
            showImgs();
        }
    }

    /**
     * 从相册返回
     */
    @Override
    protected void handleGalleryResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Appends every returned path in order after the existing entries. The picker was
            // given the current count and a cap of 4 in openGalleryMore.
            for (int i = 0 ; i < data.getStringArrayListExtra("ImgList").size() ; i++){
                urlList.add(data.getStringArrayListExtra("ImgList").get(i));
            }
            enableRightTxtBtn(true);
            showImgs();
        }
    }

    /**
     * 压缩上传图片
     */
    private void uploadImage(String imagePath) {
        // Decodes the file through BitmapUtil with the 720 and 1280 arguments and sends the
        // re-encoded bitmap bytes rather than the file itself.
        Bitmap bitmap = BitmapUtil.getBitmap(imagePath, 720, 1280);
        byte[] imgData = BitmapUtil.bitmap2Bytes(bitmap);
        // The request runs through sendHttpTask, and its result comes back to update, which
        // continues the chain.
        uploadTask = new UploadTask(imgData);
        uploadTask.mimeType = "image/jpeg";
        sendHttpTask(uploadTask);
    }

    /**
     * 网络任务返回
     */
    @Override
    public void update(HttpTask task) {
        super.update(task);
        // Example: urlList [remoteA, /p1, /p2] with img_num 1 uploads /p1, raises img_num to 2 and
        // appends its thUrl, then uploads /p2, raises img_num to 3, and then submits.
        if (task instanceof UploadTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                img_num ++;
                try {
                    pics.put(((UploadTask) task).thUrl);
                    addJsonArray();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A failed upload ends the chain without changing img_num. Pressing submit again
                // therefore resumes at the same image, keeping the earlier uploads already stored
                // in pics.
                cancelPd();
                toast("处理异常，建议更换图片");
            }
        }else if (task instanceof SetInputPhysicalTask){
            // The final submission closes the dialog either way, and the screen closes only on
            // success.
            cancelPd();
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                finish();
            } else {
                toast("提交失败");
            }
        }

    }

    /**
     * 保存数据
     */
    private void addJsonArray() throws JSONException {
        // Decides the next step from img_num alone: upload the entry at that index, or, once every
        // entry is counted, send the whole record.
        if (img_num < urlList.size()){
            String url = urlList.get(img_num);
            // Only paths starting with "/" are uploaded; remote entries are expected to sit before
            // index img_num.
            if (url.startsWith("/")) {
                uploadImage(url);
            }
        }else{
            // The description is read when the task is built, so edits made during uploads are
            // included.
            sendHttpTask(new SetInputPhysicalTask(userid, day, desEditText.getText().toString(), pics));
        }
    }

    /**
     * 显示图片
     */
    private void showImgs(){

        // Each branch lays out tiles for one image count from 0 to 4. A count above 4 matches no
        // branch and leaves the tiles unchanged.
        if (urlList.size() == 0){
            // With no images, slot 1 becomes the add tile and slot 2 the toggle, and slots 3 to 5
            // are hidden.
            img1.setVisibility(View.VISIBLE);
            img1.setImageResource(R.drawable.ic_health_diary_add_image);
            img1.setClickable(true);
            del1.setVisibility(View.GONE);
            img2.setVisibility(View.VISIBLE);
            img2.setImageResource(R.drawable.ic_health_diary_del_image);
            img2.setClickable(true);
            del2.setVisibility(View.GONE);
            img3.setVisibility(View.GONE);
            del3.setVisibility(View.GONE);
            img4.setVisibility(View.GONE);
            del4.setVisibility(View.GONE);
            img5.setVisibility(View.GONE);

            isImg1Add = true;
            isImg2Add = false;
            isImg3Add = false;
            isImg4Add = false;

            isImg1Del = false;
            isImg2Del = true;
            isImg3Del = false;
            isImg4Del = false;
            isImg5Del = false;

        }else if (urlList.size() == 1){
            if (urlList.get(0) != null){
                if (urlList.get(0).startsWith("/")) {
                    // Local files are decoded to a thumbnail through BitmapUtil with the 400
                    // argument, while remote URLs go through DisplayImage.
                    Bitmap bitmap = BitmapUtil.getBitmap(urlList.get(0), 400);
                    img1.setImageBitmap(bitmap);
                }else {
                    DisplayImage(img1, urlList.get(0));
                }
            }

            // After one image, slot 2 is the add tile and slot 3 the toggle. The delete badges
            // from slot 2 on are hidden because those slots hold no image.
            img2.setVisibility(View.VISIBLE);
            img2.setImageResource(R.drawable.ic_health_diary_add_image);
            img2.setClickable(true);
            del2.setVisibility(View.GONE);
            img3.setVisibility(View.VISIBLE);
            img3.setImageResource(R.drawable.ic_health_diary_del_image);
            img3.setClickable(true);
            del3.setVisibility(View.GONE);
            img4.setVisibility(View.GONE);
            del4.setVisibility(View.GONE);
            img5.setVisibility(View.GONE);

            isImg1Add = false;
            isImg2Add = true;
            isImg3Add = false;
            isImg4Add = false;

            isImg1Del = false;
            isImg2Del = false;
            isImg3Del = true;
            isImg4Del = false;
            isImg5Del = false;

        }else if (urlList.size() == 2){
            if (urlList.get(0) != null){
                if (urlList.get(0).startsWith("/")) {
                    Bitmap bitmap = BitmapUtil.getBitmap(urlList.get(0), 400);
                    img1.setImageBitmap(bitmap);
                }else {
                    DisplayImage(img1, urlList.get(0));
                }
            }

            if (urlList.get(1) != null){
                if (urlList.get(1).startsWith("/")) {
                    Bitmap bitmap = BitmapUtil.getBitmap(urlList.get(1), 400);
                    img2.setImageBitmap(bitmap);
                }else {
                    DisplayImage(img2, urlList.get(1));
                }
            }
            // After two images, slot 3 is the add tile and slot 4 the toggle.
            img3.setVisibility(View.VISIBLE);
            img3.setImageResource(R.drawable.ic_health_diary_add_image);
            img3.setClickable(true);
            img4.setVisibility(View.VISIBLE);
            img4.setImageResource(R.drawable.ic_health_diary_del_image);
            img4.setClickable(true);
            del3.setVisibility(View.GONE);
            del4.setVisibility(View.GONE);
            img5.setVisibility(View.GONE);

            isImg1Add = false;
            isImg2Add = false;
            isImg3Add = true;
            isImg4Add = false;

            isImg1Del = false;
            isImg2Del = false;
            isImg3Del = false;
            isImg4Del = true;
            isImg5Del = false;

        }else if (urlList.size() == 3){
            if (urlList.get(0) != null){
                if (urlList.get(0).startsWith("/")) {
                    Bitmap bitmap = BitmapUtil.getBitmap(urlList.get(0), 400);
                    img1.setImageBitmap(bitmap);
                }else {
                    DisplayImage(img1, urlList.get(0));
                }
            }

            if (urlList.get(1) != null){
                if (urlList.get(1).startsWith("/")) {
                    Bitmap bitmap = BitmapUtil.getBitmap(urlList.get(1), 400);
                    img2.setImageBitmap(bitmap);
                }else {
                    DisplayImage(img2, urlList.get(1));
                }
            }

            if (urlList.get(2) != null){
                if (urlList.get(2).startsWith("/")) {
                    Bitmap bitmap = BitmapUtil.getBitmap(urlList.get(2), 400);
                    img3.setImageBitmap(bitmap);
                }else {
                    DisplayImage(img3, urlList.get(2));
                }
            }
            // After three images, slot 4 is the add tile and img5 becomes the toggle.
            img4.setVisibility(View.VISIBLE);
            img4.setImageResource(R.drawable.ic_health_diary_add_image);
            img4.setClickable(true);
            del4.setVisibility(View.GONE);
            img5.setVisibility(View.VISIBLE);
            img5.setImageResource(R.drawable.ic_health_diary_del_image);
            img5.setClickable(true);


            isImg1Add = false;
            isImg2Add = false;
            isImg3Add = false;
            isImg4Add = true;

            isImg1Del = false;
            isImg2Del = false;
            isImg3Del = false;
            isImg4Del = false;
            isImg5Del = true;

        }else if (urlList.size() == 4){
            if (urlList.get(0) != null){
                if (urlList.get(0).startsWith("/")) {
                    Bitmap bitmap = BitmapUtil.getBitmap(urlList.get(0), 400);
                    img1.setImageBitmap(bitmap);
                }else {
                    DisplayImage(img1, urlList.get(0));
                }
            }

            if (urlList.get(1) != null){
                if (urlList.get(1).startsWith("/")) {
                    Bitmap bitmap = BitmapUtil.getBitmap(urlList.get(1), 400);
                    img2.setImageBitmap(bitmap);
                }else {
                    DisplayImage(img2, urlList.get(1));
                }
            }

            if (urlList.get(2) != null){
                if (urlList.get(2).startsWith("/")) {
                    Bitmap bitmap = BitmapUtil.getBitmap(urlList.get(2), 400);
                    img3.setImageBitmap(bitmap);
                }else {
                    DisplayImage(img3, urlList.get(2));
                }
            }

            if (urlList.get(3) != null){
                if (urlList.get(3).startsWith("/")) {
                    Bitmap bitmap = BitmapUtil.getBitmap(urlList.get(3), 400);
                    img4.setImageBitmap(bitmap);
                }else {
                    DisplayImage(img4, urlList.get(3));
                }
            }
            // At four images there is no add tile; only img5 remains as the toggle.
            img5.setVisibility(View.VISIBLE);
            img5.setImageResource(R.drawable.ic_health_diary_del_image);
            img5.setClickable(true);

            isImg1Add = false;
            isImg2Add = false;
            isImg3Add = false;
            isImg4Add = false;

            isImg1Del = false;
            isImg2Del = false;
            isImg3Del = false;
            isImg4Del = false;
            isImg5Del = true;
        }

    }

    /**
     * 显示删除按钮
     */
    private void showDelBtn(){
        // Shows and shakes one badge for each filled slot. With an empty list nothing is shown,
        // since no branch matches.
        Animation mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
        if (urlList.size() == 1){
            del1.setVisibility(View.VISIBLE);
            del1.startAnimation(mShakeAnim);
        }else if (urlList.size() == 2){
            del1.setVisibility(View.VISIBLE);
            del1.startAnimation(mShakeAnim);
            del2.setVisibility(View.VISIBLE);
            del2.startAnimation(mShakeAnim);
        }else if (urlList.size() == 3){
            del1.setVisibility(View.VISIBLE);
            del1.startAnimation(mShakeAnim);
            del2.setVisibility(View.VISIBLE);
            del2.startAnimation(mShakeAnim);
            del3.setVisibility(View.VISIBLE);
            del3.startAnimation(mShakeAnim);
        }else if (urlList.size() == 4){
            del1.setVisibility(View.VISIBLE);
            del1.startAnimation(mShakeAnim);
            del2.setVisibility(View.VISIBLE);
            del2.startAnimation(mShakeAnim);
            del3.setVisibility(View.VISIBLE);
            del3.startAnimation(mShakeAnim);
            del4.setVisibility(View.VISIBLE);
            del4.startAnimation(mShakeAnim);
        }
    }

    /**
     * 隐藏删除按钮
     */
    private void hideDelBtn(){
        // Hides only the badges for filled slots; badges beyond the count are already hidden by
        // showImgs.
        if (urlList.size() == 1){
            del1.setVisibility(View.GONE);
        }else if (urlList.size() == 2){
            del1.setVisibility(View.GONE);
            del2.setVisibility(View.GONE);
        }else if (urlList.size() == 3){
            del1.setVisibility(View.GONE);
            del2.setVisibility(View.GONE);
            del3.setVisibility(View.GONE);
        }else if (urlList.size() == 4){
            del1.setVisibility(View.GONE);
            del2.setVisibility(View.GONE);
            del3.setVisibility(View.GONE);
            del4.setVisibility(View.GONE);
        }
    }

    @Override
    public void openGalleryMore(){
        // Without storage permission, it asks for it under request code 5 and returns; the picker
        // is then opened from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 5);
            return;
        }

        Intent i = new Intent(getBaseContext(), PickImageMainAcitivity.class);
        // Passes the current image count and a cap of 4, so the picker can limit how many more
        // images are chosen. The result comes back under request code 101.
        i.putExtra("CurrentNum", urlList.size());
        i.putExtra("MaxImages" , 4);
        startActivityForResult(i, 101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Opens the same picker as openGalleryMore when the answer to request 5 arrives, without
        // reading grantResults.
        if (requestCode == 5) {
            Intent i = new Intent(getBaseContext(), PickImageMainAcitivity.class);
            i.putExtra("CurrentNum", urlList.size());
            i.putExtra("MaxImages" , 4);
            startActivityForResult(i, 101);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
