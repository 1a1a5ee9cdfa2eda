/*
 * Opens an ImagesViewer widget on the list of ImageInfo carried in the "com.nu.extra.images"
 * extra, starting at the "offset" index. Without that extra the layout is shown with nothing
 * handed to the widget. A private helper builds such a list from the device media store, keeping
 * only image files under the camera folder, newest modified first.
 */
package com.melnetor.swm.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.melnetor.swm.R;
import com.melnetor.swm.widget.ImagesViewer;

import java.io.Serializable;
import java.util.ArrayList;

public class ImagesViewerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_images_viewer);
		Serializable data = getIntent().getSerializableExtra("com.nu.extra.images");
		int offset = getIntent().getIntExtra("offset", 0);
		if (data == null){
			return;
		}
		@SuppressWarnings("unchecked")
		ArrayList<ImagesViewer.ImageInfo> imgs = (ArrayList<ImagesViewer.ImageInfo>)data;
		if (imgs == null){
			return;
		}
		ImagesViewer view = (ImagesViewer)findViewById(R.id.viewer);
		view.setImages(imgs,offset);
	}
	/**
	 * Appends to iList, in the cursor's order, one entry per matching media store row, using the
	 * file path for both the thumbnail and the original.
	 */
	private void test(ArrayList<ImagesViewer.ImageInfo> iList) {
		ContentResolver resolver = getContentResolver();  
		String[] columns = new String[] {  
				MediaStore.Images.Media._ID, 
				MediaStore.Images.Media.BUCKET_ID,  
				MediaStore.Images.Media.PICASA_ID,  
				MediaStore.Images.Media.DATA,  
				MediaStore.Images.Media.DISPLAY_NAME,  
				MediaStore.Images.Media.TITLE,  
				MediaStore.Images.Media.SIZE,  
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME  
		};  
		Cursor cursor = resolver.query (MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, MediaStore.Images.Media.DATE_MODIFIED+ " desc");
		if (cursor == null)  
			return; // no media on the sdcard  
		if (!cursor.moveToFirst())  
		{  
			cursor.close();
			return; // cursor is empty  
		}  
		int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA); 
		do {
			String path = cursor.getString(pathColumn);
			if (TextUtils.isEmpty(path)){
				// In a do-while, continue jumps to the moveToNext condition, so skipped rows still
				// advance the cursor.
				continue;
			}
			int index = path.lastIndexOf('.');
			// Rejects paths with no dot or with a dot only at the very start; "a/photo.JPG" gives
			// extension "JPG", which is accepted because the comparison below ignores case.
			if (index < 1){
				continue;
			}
			String ext = path.substring(index +1);
			boolean isImage = ext.equalsIgnoreCase("jpg") ||
					ext.equalsIgnoreCase("jpeg") ||
					ext.equalsIgnoreCase("png") ||
					ext.equalsIgnoreCase("bmp");
			// Only the four extensions above under this exact folder prefix are kept.
			if(isImage && path.startsWith("/storage/emulated/0/DCIM/Camera/")){
				ImagesViewer.ImageInfo info = new ImagesViewer.ImageInfo();
				info.thumbUrl = path;
				info.origUrl = path;
				iList.add(info);
			}
		} while(cursor.moveToNext());
		cursor.close();
	}
}
