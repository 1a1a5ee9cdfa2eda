/*
 * Backs the image grid on the event-creation screen, showing picked images as 66 dip square cells.
 * While fewer than MAX_IMG images are present, a trailing add-button cell is also shown. getCount
 * caches the image count in dataSize, and getView uses that cached value to tell the add cell
 * apart, so getCount has to run before getView, as the list widget does.
 */
package com.melnetor.swm.mine.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.mine.activity.CreateCalEventActivity;
import com.melnetor.swm.model.ImgItem;
import com.daltenex.utils.image.BitmapUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class CalPicAdapter extends BaseAdapter {
	private CreateCalEventActivity context;
	private DisplayImageOptions imgOpts = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).build();
	private ArrayList<ImgItem> pics = new ArrayList<ImgItem>();
	private ImageView addBtn;
	private int dataSize;
	/**
	 * With the limit at 1 the grid shows either the add button alone or the single image.
	 */
	private static final int MAX_IMG = 1;

	public CalPicAdapter(CreateCalEventActivity context) {
		this.context = context;
		initAddBtn();
	}
	
	/**
	 * Keeps the caller's list itself and does not redraw; a redraw needs a separate
	 * notifyDataSetChanged call.
	 */
	public void setData(ArrayList<ImgItem> pics){
		this.pics = pics;
	}

	/**
	 * A single add-button view is created here and returned for every add cell.
	 */
	private void initAddBtn() {
		addBtn = new ImageView(context);
		addBtn.setImageResource(R.drawable.btn_cal_add_img);
		addBtn.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int size = CommonUtils.dip2px(context, 66);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(size,
				size);
		addBtn.setLayoutParams(layoutParams);

	}

	@Override
	public int getCount() {
		dataSize = pics == null ? 0 : pics.size();
		// one extra cell for the add button while below the image limit
		return dataSize < MAX_IMG ? (dataSize + 1) : dataSize;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Example: with no images dataSize is 0 and count is 1, so position 0 is the add button.
		// With one image count stays 1 and position 0 is that image.
		if (position == dataSize) {
			return addBtn;
		}
		ImgItem item = pics.get(position);
		// A new view is built on each call; convertView is not reused.
		ImageView img = new ImageView(context);
		int size = CommonUtils.dip2px(context, 66);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(size,
				size);
		img.setLayoutParams(layoutParams);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		// Remote images load by url through the shared loader, with the url kept as tag. Local
		// picks are decoded from their file path at 132 by 132.
		if (item.url != null) {
			img.setTag(item.url);
			BaseActivity.DisplayImage(img, item.url);
		} else {
			img.setImageBitmap(BitmapUtil.getBitmap(item.path, 132, 132));
		}
		return img;
	}
}
