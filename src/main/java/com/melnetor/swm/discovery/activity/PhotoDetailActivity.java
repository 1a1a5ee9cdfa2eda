package com.melnetor.swm.discovery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.utils.ConfirmDialog;
import com.daltenex.utils.image.BitmapUtil;

import java.util.ArrayList;

/**
 * A full-screen viewer for a list of photo paths. Horizontal swipes move between photos, and the
 * list, minus any deletions, is returned on back, or once the last photo is deleted, with result
 * code 103.
 */
public class PhotoDetailActivity extends BaseActivity {

	private ImageView photo;
	private ArrayList<String> photoPaths;
	int curruntNum;
	private String fromPage;
	private float mPosX, mPosY, mCurrentPosX, mCurrentPosY;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_detail);		
		
		curruntNum = getIntent().getIntExtra("NUM", 0);
		// The "ARL" list and the "NUM" index are both used without checks. The index must be
		// within the list.
		photoPaths = getIntent().getStringArrayListExtra("ARL");
		fromPage = getIntent().getStringExtra("com.nu.extra.from.page");
		
		
		setHeadTitle(curruntNum);
		if(fromPage != null && fromPage.equals("SportsDetailPopActivity")){
			hideRightTxtBtn();
		}else{
			setRightBtnTxt("删除");
		}
		 photo = (ImageView) findViewById(R.id.photoDetail);
		 
		 
		 // Paths containing this prefix are loaded through DisplayImage. Any other path is decoded
		 // locally at up to 720x1280.
		 if(photoPaths.get(curruntNum).contains("http://static.health.example/p")){		
				DisplayImage(photo, photoPaths.get(curruntNum));
		 }else{
			 photo.setImageBitmap(BitmapUtil.getBitmap(photoPaths.get(curruntNum), 720, 1280));
		 }
		 
		 photo.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				int action = event.getAction();
				 switch(action){
						case MotionEvent.ACTION_DOWN:
							mPosX = event.getX();
							mPosY = event.getY();
							break;
					case MotionEvent.ACTION_MOVE:
							mCurrentPosX = event.getX();
							mCurrentPosY = event.getY();
							
							
							// A move counts as a swipe only when the vertical drift stays under 10
							// px. A rightward drag goes back one photo. Once a swipe is taken, the
							// start point is cleared so the rest of the drag is ignored until the next DOWN.
							if (mCurrentPosX - mPosX > 0 && (Math.abs(mCurrentPosY-mPosY) < 10)) {
								
								if (curruntNum > 0) {
									curruntNum--;
									setHeadTitle(curruntNum);
									if(photoPaths.get(curruntNum).contains("http://static.health.example/p")){		
										DisplayImage(photo, photoPaths.get(curruntNum));
									}else{
										photo.setImageBitmap(BitmapUtil.getBitmap(photoPaths.get(curruntNum), 720, 1280));
									}
								
								}else if(curruntNum == 0){
									toast("已到第一张");
								}
								mPosX = Float.NaN;
							} else if (mCurrentPosX - mPosX < 0 && (Math.abs(mCurrentPosY-mPosY) < 10)) {
								if(curruntNum+1 < photoPaths.size()){
								
									curruntNum++;
									setHeadTitle(curruntNum);
									if(photoPaths.get(curruntNum).contains("http://static.health.example/p")){		
										DisplayImage(photo, photoPaths.get(curruntNum));
									}else{
										photo.setImageBitmap(BitmapUtil.getBitmap(photoPaths.get(curruntNum), 720, 1280));
									}
								}else{
									toast("到最后一张");
								}
								mPosX = Float.NaN;
								
							}
							break;
							
						case MotionEvent.ACTION_UP:
							break;
		            }
				return true;
			}		 
		 });
	}
	
	@Override
	public void rightTxtBtnClick(View view) {		
		 confirmDialog = new ConfirmDialog(PhotoDetailActivity.this,ok);
		 confirmDialog.setTitle("提示");
		 confirmDialog.setMessage("确定删除这张照片？");			 
		 confirmDialog.setConfirm("确定");
		 confirmDialog.setCancle("取消");
		 confirmDialog.setCanceledOnTouchOutside(false);			
		 confirmDialog.show();
	}
	
	ConfirmDialog.DialogListener ok = new ConfirmDialog.DialogListener() {  
		@Override  
		public void ok() {
			confirmDialog.dismiss();
			// After a removal, the same index points at the next photo. If the last photo was
			// removed, the index moves back one instead.
			if (photoPaths.size() > 1) {
				if (curruntNum + 1 < photoPaths.size()) {
					photoPaths.remove(curruntNum);
					if (photoPaths.get(curruntNum).contains("http://static.health.example/p")) {
						DisplayImage(photo, photoPaths.get(curruntNum));
					} else {
						photo.setImageBitmap(BitmapUtil.getBitmap(
								photoPaths.get(curruntNum), 720, 1280));
					}
				}else if(curruntNum + 1 == photoPaths.size()){
					photoPaths.remove(curruntNum);
					curruntNum--;
					if (photoPaths.get(curruntNum).contains("http://static.health.example/p")) {
						DisplayImage(photo, photoPaths.get(curruntNum));
					} else {
						photo.setImageBitmap(BitmapUtil.getBitmap(
								photoPaths.get(curruntNum), 720, 1280));
					}
				}
				setHeadTitle(curruntNum);
			}else if(photoPaths.size() == 1){
				// Removing the only photo leaves the list empty and closes the screen, handing the
				// empty list back as the back button does.
				photoPaths.remove(curruntNum);
				leftBtnClick(null);
			}

		}  

		@Override
		public void cancle() {
			confirmDialog.dismiss();			
		}
		
	};
	/**
	 * The title reads 1-based, e.g. index 0 of 3 shows "1/3".
	 */
	private void setHeadTitle(int num) {
		// 设置标题
		if (photoPaths != null) {
			setHeaderTitle((num + 1) + "/" + photoPaths.size());
		} else {
			setHeaderTitle(String.valueOf(num + 1));
		}
	}
	
	@Override
	public void leftBtnClick(View view) {
		Intent i = new Intent();
		i.putStringArrayListExtra("ARL", photoPaths);
		// The caller reads the possibly shortened list from the "ARL" extra under result code 103.
		setResult(103, i);
		finish();
	}
}
