/*
 * Lets the user crop the image named by the "filePath" extra to a square, then uploads the crop as
 * a JPEG avatar. The image is decoded scaled to the screen size. On a successful upload, "thUrl"
 * and "url" go back in a RESULT_OK intent and the screen closes; otherwise it stays open with an
 * error toast.
 */
package com.melnetor.swm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.melnetor.swm.R;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.UploadAvatarTask;
import com.melnetor.swm.http.UploadTask;
import com.daltenex.utils.image.BitmapUtil;

public class CropImageActivity extends BaseActivity {

	private String imagePath;
	
	private CropImageView cropImageView;
	
	private UploadTask uploadTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		setHeaderTitle("编辑图片");
		imagePath = getIntent().getStringExtra("filePath");
		
		cropImageView = (CropImageView) findViewById(R.id.cropImageView);
		
		int w = CommonUtils.getWidth(this);
		int h = CommonUtils.getHeight(this);
		
		// A fixed 1:1 ratio keeps the crop square.
		cropImageView.setAspectRatio(1, 1);
		cropImageView.setFixedAspectRatio(true);
		cropImageView.setImageBitmap(BitmapUtil.getBitmap(imagePath, w, h));
	}

	/**
	 * Takes a View parameter, so it is separate from Activity.finish(). The crop is read from the
	 * view at the moment of the call.
	 */
	public void finish(View v) {
		byte[] b = BitmapUtil.bitmap2Bytes(cropImageView.getCroppedImage());
		showPd("正在处理");
		uploadTask = new UploadAvatarTask(b);
		uploadTask.mimeType = "image/jpeg";
		sendHttpTask(uploadTask);
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		// Clears the progress dialog for every task result, not only uploads.
		cancelPd();
		if (task instanceof UploadTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				UploadTask t = (UploadTask) task;
				Intent i = new Intent();
				i.putExtra("thUrl", t.thUrl);
				i.putExtra("url", t.url);
				setResult(RESULT_OK, i);
				finish();
			} else {
				toast("处理异常，建议更换图片");
			}
		}
	}
}
