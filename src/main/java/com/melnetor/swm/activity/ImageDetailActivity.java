/*
 * Shows a swipeable full-screen gallery of the ImgItem entries passed in the launching Intent. It
 * starts at the "pos" extra and keeps the header title as a one-based "current/total" counter. The
 * pager adapter inflates one zoomable view per item, loading a local file when a path is set and a
 * URL otherwise. The header's right button asks for confirmation, then broadcasts the deleted
 * index, drops the item locally and rebuilds the pages. The screen closes when no items remain.
 */
package com.melnetor.swm.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnetor.swm.R;
import com.melnetor.swm.model.ImgItem;
import com.melnetor.swm.utils.ConfirmDialog;
import com.daltenex.utils.image.BitmapUtil;
import com.daltenex.widgets.gallery.GalleryViewPager;
import com.daltenex.widgets.gallery.TouchImageView;

import java.util.ArrayList;

public class ImageDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

	private GalleryViewPager mViewPager;
	private ImgItemAdapter itemAdapter;
	private ArrayList<ImgItem> itemList;
	/**
	 * Index of the page last bound as the pager's zoomable view; -1 forces the next setPrimaryItem
	 * call to rebind.
	 */
	private int currentPos = -1;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_detail);
		itemAdapter= new ImgItemAdapter();
		setRightBtnImg(R.drawable.ic_del_img);
		// The list comes from the "itemList" extra and is edited in place on deletion; getCount
		// treats null as zero pages, but the title line below needs it non-null.
		itemList = (ArrayList<ImgItem>) getIntent().getSerializableExtra("itemList");
		int pos = getIntent().getIntExtra("pos", 0);
		mViewPager = (GalleryViewPager) findViewById(R.id.galleyPager);
		// Keeps up to three pages on each side of the current one alive, so nearby images are not
		// reloaded on every swipe.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(itemAdapter);
		mViewPager.setCurrentItem(pos);
		mViewPager.setOnPageChangeListener(this);
		// The title is one-based: starting at pos 0 with 5 items shows "1/5".
		setHeaderTitle((pos+1)+"/"+itemList.size());
	}
	@Override
	public void rightBtnClick(View v) {
		confirmDialog = new ConfirmDialog(this, new ConfirmDialog.DialogListener() {

			@Override
			public void ok() {
				confirmDialog.dismiss();
				Intent mIntent = new Intent("delImage");
				// The index is read before the item is removed, so receivers of "delImage" get its
				// position in the list as it was when shown.
				mIntent.putExtra("pos", mViewPager.getCurrentItem());
				sendBroadcast(mIntent);
				itemList.remove(mViewPager.getCurrentItem());
				// Reset so that setPrimaryItem rebinds mCurrentView to the freshly created view
				// now sitting at the same index.
				currentPos = -1;
				itemAdapter.notifyDataSetChanged();
				// Read after notifyDataSetChanged, which clamps the pager's current item to the
				// new count: deleting index 2 of 3 leaves index 1 and shows "2/2".
				int pos = mViewPager.getCurrentItem();
				setHeaderTitle((pos+1)+"/"+itemList.size());
				if(itemList.isEmpty())
					finish();
			}

			@Override
			public void cancle() {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.setMessage("确定要删除这张图片吗?");
		confirmDialog.setConfirm("确定");
		confirmDialog.setCancle("取消");
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.show();
	}
	private class ImgItemAdapter extends PagerAdapter{

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
			// ViewPager calls this repeatedly for the same page; returning early then keeps the
			// zoom state of the page being viewed.
			if(currentPos == position)
				return;
			
			GalleryViewPager vvp = (GalleryViewPager) container;
			if (vvp.mCurrentView != null) {
				// Returns the page being left to its unzoomed scale before the new page becomes
				// the zoom target.
				vvp.mCurrentView.resetScale();
			}
			vvp.mCurrentView = (TouchImageView) ((View) object).findViewById(R.id.zoomImageView);
			currentPos = position;

		}
		@Override
		public int getCount() {
			return itemList==null?0:itemList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImgItem item = itemList.get(position);
			View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_image_detail, null);
			TouchImageView img = (TouchImageView) view.findViewById(R.id.zoomImageView);
			if(item.path != null){
				// Local files are decoded through BitmapUtil with 720 and 1280 as size arguments;
				// items without a path go through the base class's DisplayImage with their URL.
				Bitmap bmp = BitmapUtil.getBitmap(item.path, 720, 1280);
				img.setImageBitmap(bmp);
			}else{
				DisplayImage(img, item.url);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(((View) object));
		}

		@Override
		public int getItemPosition(Object object) {
			// Marks every existing page as stale on notifyDataSetChanged, so after a deletion all
			// pages are destroyed and recreated at their new indexes.
			return POSITION_NONE;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {}


	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}


	@Override
	public void onPageSelected(int pos) {
		// Keeps the counter in step as the user swipes.
		setHeaderTitle((pos+1)+"/"+itemList.size());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
