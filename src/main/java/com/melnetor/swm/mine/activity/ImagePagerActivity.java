package com.melnetor.swm.mine.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.daltenex.widgets.gallery.GalleryViewPager;
import com.daltenex.widgets.gallery.TouchImageView;
import java.util.ArrayList;
import java.util.List;

/**
 * Swipes through the pictures in "image_urls" (network urls or file:// paths), starting at
 * "image_index". The title shows the position, e.g. "2/5".
 */
public class ImagePagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private GalleryViewPager mViewPager;
	private List<String> urls = new ArrayList<String>();
	private int currentPos = -1;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		List<String> list = (List<String>) getIntent().getSerializableExtra("image_urls");
		if (list != null) {
			urls = list;
		}
		int pos = getIntent().getIntExtra("image_index", 0);
		if (pos < 0 || pos >= urls.size()) {
			pos = 0;
		}
		mViewPager = (GalleryViewPager) findViewById(R.id.image_pager);
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(new UrlPagerAdapter());
		mViewPager.setCurrentItem(pos);
		mViewPager.setOnPageChangeListener(this);
		setHeaderTitle((pos + 1) + "/" + urls.size());
	}

	private class UrlPagerAdapter extends PagerAdapter {

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			if (currentPos == position)
				return;
			GalleryViewPager vvp = (GalleryViewPager) container;
			if (vvp.mCurrentView != null) {
				vvp.mCurrentView.resetScale();
			}
			vvp.mCurrentView = (TouchImageView) ((View) object).findViewById(R.id.image_pager_item);
			currentPos = position;
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_image_pager, null);
			TouchImageView img = (TouchImageView) view.findViewById(R.id.image_pager_item);
			imgLoader.displayImage(urls.get(position), img, imgOpts);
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
		setHeaderTitle((pos + 1) + "/" + urls.size());
	}
}
