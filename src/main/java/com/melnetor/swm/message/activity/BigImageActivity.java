/*
 * Shows one chat image full screen in a zoomable view and offers to save it to the gallery on a
 * long press. onCreate reads three sources from the intent: a thumbnail URL, a full URL and a
 * local path. It displays the first usable one in the order local file, full URL, thumbnail. The
 * save action walks the same order, so it saves the source that is on screen.
 */
package com.melnetor.swm.message.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.GalleryHelper;
import com.daltenex.widgets.gallery.TouchImageView;

import java.io.File;

/**
 * 大图查看
 */
public class BigImageActivity extends BaseActivity {
	private ImageView imageView;
	private String thUrl,url,filePath;
	/**
	 * Set once in onCreate. It stays false when filePath is null, because new File(null) throws
	 * and the empty catch leaves the flag unchanged.
	 */
	boolean fexists = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_image_detail);
		setHeaderTitle("图片查看");
		imageView = (TouchImageView)findViewById(R.id.zoomImageView);
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				String[] items = {"保存至相册"};
				AlertDialog alertDialog = new AlertDialog.Builder(BigImageActivity.this).setItems(items,new DialogInterface.OnClickListener() {
	           
	             
	                @Override  
	                public void onClick(DialogInterface dialog, int which) {  
	                    if(which == 0){
	                    	GalleryHelper galleryHelper = new GalleryHelper();
	                    	// A local file is copied into the gallery right away and the result is
	                    	// shown as a toast. The URL branches hand the download to
	                    	// GalleryHelper and show no feedback here.
	                    	if(!TextUtils.isEmpty(filePath) && fexists){
	                    		boolean result =galleryHelper.saveImage2Gallery(filePath, null,"会话图片");
		                    	if(!result){
		                    		toast("保存失败");
		                    	}else{
		                    		toast("保存成功");
		                    	}
	                    	}else if(!TextUtils.isEmpty(url)){
	                    		galleryHelper.saveNetImage2Gallery(url);
	                    	}else if(!TextUtils.isEmpty(thUrl)){
	                    		galleryHelper.saveNetImage2Gallery(thUrl);
	                    	}
	                    }
	                }  
	            }).show();
				return true;
			}
		});
		
		thUrl = getIntent().getStringExtra("thUrl");
		url =getIntent().getStringExtra("url");
		filePath =getIntent().getStringExtra("filePath");
		try {
			fexists =new File(filePath).exists();
		} catch (Exception e) {
		}
		
		if(!TextUtils.isEmpty(filePath) && fexists){
			DisplayImage(imageView, "file://"+filePath);
		}else if(!TextUtils.isEmpty(url)){
			DisplayImage(imageView, url);
		}else if(!TextUtils.isEmpty(thUrl)){
			DisplayImage(imageView, thUrl);
		}
	}

}
