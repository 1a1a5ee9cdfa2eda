/*
 * Creates or edits a user-defined food. The ADD extra picks add mode ("1") or edit mode ("2"), and
 * the mode decides which fields are prefilled and whether the red delete button is shown. Tapping
 * the image goes through ChooseImageActivity's pickers, and the camera or gallery result is
 * uploaded; the returned thUrl is stored in url and shown. The header's submit button sends
 * AddEatingTask with the entered name, unit, heat, url and FOOD_ID. The delete button sends
 * DelFoodTask, and update closes the screen when either request succeeds.
 */
package com.melnetor.swm.mine.health;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.ChooseImageActivity;
import com.melnetor.swm.http.AddEatingTask;
import com.melnetor.swm.http.DelFoodTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.UploadTask;
import com.daltenex.utils.image.BitmapUtil;

public class DietAddFoodActivity extends ChooseImageActivity implements View.OnClickListener {

    private EditText foodName;
    private EditText foodUnit;
    private EditText foodHeat;
    private ImageView foodImage;
    private Button delButton;

    /**
     * Image address sent with the save request. It stays empty until edit mode loads FOODIMG or an
     * upload succeeds, and each successful upload replaces it.
     */
    String url = "";
    private UploadTask uploadTask;
    private String FOOD_NAME;
    private String isAdd;
    private String FOOD_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diet_add_food);
        setHeaderTitle("自定义");
        setRightBtnTxt("提交");

        foodName = (EditText) findViewById(R.id.hd_diet_add_food_name);
        foodUnit = (EditText) findViewById(R.id.hd_diet_add_food_unit);
        foodHeat = (EditText) findViewById(R.id.hd_diet_add_food_heat);
        foodImage = (ImageView) findViewById(R.id.hd_diet_add_food_image);
        foodImage.setOnClickListener(this);
        delButton = (Button) findViewById(R.id.hd_diet_add_food_save_button);
        delButton.setOnClickListener(this);

        Intent intent = getIntent();

        FOOD_NAME = intent.getStringExtra("FOODNAME");
        isAdd = intent.getStringExtra("ADD");
        FOOD_ID = intent.getStringExtra("ID");

       // Add mode prefills only a non-empty name and hides the delete button. Edit mode fills
       // every field from the extras and shows the stored image. Any other ADD value leaves the
       // delete button as the layout defines it.
       if (isAdd.equals("1")){

           if (!FOOD_NAME.equals("")){
               foodName.setText(FOOD_NAME);
           }
           delButton.setClickable(false);
           delButton.setVisibility(View.INVISIBLE);

       }else  if(isAdd.equals("2")){

           delButton.setVisibility(View.VISIBLE);
           delButton.setClickable(true);
           delButton.setText("删除");
           delButton.setBackgroundColor(getResources().getColor(R.color.red));
           foodName.setText(FOOD_NAME);
           foodUnit.setText(intent.getStringExtra("FOODUNIT"));
           foodHeat.setText(intent.getStringExtra("FOODHEAT"));
           url = intent.getStringExtra("FOODIMG");

           DisplayImage(foodImage, url);
       }

    }

    @Override
    public void onClick(View view) {
        if (view == foodImage) {
            getImage(view);
        } else if (view == delButton){
            // Deletion uses the food id passed in the ID extra.
            sendHttpTask(new DelFoodTask(FOOD_ID));
        }
    }

    @Override
    public void rightTxtBtnClick(View view) {
        // A name is required. In both modes the same AddEatingTask is built, and FOOD_ID tells the
        // request which food it refers to.
        if (TextUtils.isEmpty(foodName.getText().toString())) {
            Toast.makeText(getApplicationContext(), "请输入食物名称", Toast.LENGTH_LONG)
                    .show();
        } else if (isAdd.equals("1")) {
            sendHttpTask(new AddEatingTask(foodName.getText().toString(),
                    foodUnit.getText().toString(),foodHeat.getText().toString(),
                    url,FOOD_ID));
        } else if (isAdd.equals("2")){
            sendHttpTask(new AddEatingTask(foodName.getText().toString(),
                    foodUnit.getText().toString(),foodHeat.getText().toString(),url,FOOD_ID));
        }
    }

    @Override
    protected void handleCaptureResult(int resultCode, Intent data) {
        super.handleCaptureResult(resultCode, data);
        if (resultCode == RESULT_OK) {
            // mCurrentPhotoPath is the capture target kept by the base class, so the photo is
            // uploaded from there.
            uploadImage(mCurrentPhotoPath);
        }
    }

    @Override
    protected void handleGalleryResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A gallery pick returns a Uri, so it is turned into a file path and kept as the
            // current photo before uploading.
            mCurrentPhotoPath = getPath(this, data.getData());
            uploadImage(mCurrentPhotoPath);
        }
    }

    /**
     * Decodes the file with the 720 and 1280 size arguments and converts it to bytes. It then
     * shows a progress dialog and sends the bytes as JPEG; update dismisses the dialog when any
     * task returns.
     */
    private void uploadImage(String path) {
        Bitmap bitmap = BitmapUtil.getBitmap(path, 720, 1280);
        byte[] b = BitmapUtil.bitmap2Bytes(bitmap);
        showPd("正在处理");
        uploadTask = new UploadTask(b);
        uploadTask.mimeType = "image/jpeg";
        sendHttpTask(uploadTask);
    }

    @Override
    public void update(HttpTask task) {
        super.update(task);
        cancelPd();
        if (task instanceof UploadTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                UploadTask uploadTask = (UploadTask) task;
                url = uploadTask.thUrl;
                DisplayImage(foodImage, uploadTask.thUrl);
            }
        } else if (task instanceof AddEatingTask || task instanceof DelFoodTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "操作失败，请重试", Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

}
