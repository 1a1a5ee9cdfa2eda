package com.melnetor.swm.activity.pickImages;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.daltenex.widgets.gallery.GalleryViewPager;
import com.daltenex.widgets.gallery.TouchImageView;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Preview of the pictures picked so far ("URL", local paths). Each page has a check box; the
 * "完成" button returns the still-checked paths, in their order, as "ImgList". Back leaves the
 * selection as it was.
 */
public class PhotoPreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private ArrayList<String> urls;
	private HashSet<String> unchecked = new HashSet<String>();
	private GalleryViewPager mViewPager;
	private CheckBox checkBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_preview);
		urls = getIntent().getStringArrayListExtra("URL");
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		urls = new ArrayList<String>(urls);
		mViewPager = (GalleryViewPager) findViewById(R.id.photo_preview_pager);
		checkBox = (CheckBox) findViewById(R.id.photo_preview_check);
		mViewPager.setAdapter(new PreviewAdapter());
		mViewPager.setOnPageChangeListener(this);
		checkBox.setChecked(true);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (urls.isEmpty()) {
					return;
				}
				String path = urls.get(mViewPager.getCurrentItem());
				if (isChecked) {
					unchecked.remove(path);
				} else {
					unchecked.add(path);
				}
				showCount();
			}
		});
		onPageSelected(0);
	}

	private void showCount() {
		setRightBtnTxt("完成(" + (urls.size() - unchecked.size()) + ")");
	}

	@Override
	public void rightTxtBtnClick(View v) {
		ArrayList<String> list = new ArrayList<String>();
		for (String path : urls) {
			if (!unchecked.contains(path)) {
				list.add(path);
			}
		}
		Intent data = new Intent();
		data.putStringArrayListExtra("ImgList", list);
		setResult(RESULT_OK, data);
		finish();
	}

	private class PreviewAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			TouchImageView current = (TouchImageView) ((View) object).findViewById(R.id.image_pager_item);
			if (mViewPager.mCurrentView != current) {
				if (mViewPager.mCurrentView != null) {
					mViewPager.mCurrentView.resetScale();
				}
				mViewPager.mCurrentView = current;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_image_pager, null);
			TouchImageView img = (TouchImageView) view.findViewById(R.id.image_pager_item);
			imgLoader.displayImage("file://" + urls.get(position), img, imgOpts);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int pos) {
		setHeaderTitle(urls.isEmpty() ? "0/0" : (pos + 1) + "/" + urls.size());
		if (!urls.isEmpty()) {
			checkBox.setChecked(!unchecked.contains(urls.get(pos)));
		}
		showCount();
	}
}
