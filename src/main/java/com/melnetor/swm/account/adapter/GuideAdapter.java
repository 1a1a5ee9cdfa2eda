/*
 * Feeds a ViewPager a fixed series of guide pages, one per drawable in imgResIds, each built from
 * the same inflated layout with only its image changed. Pages are cached in viewArray by position
 * while attached and removed again in destroyItem.
 */
package com.melnetor.swm.account.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.melnetor.swm.R;

public class GuideAdapter extends PagerAdapter {
	/**
	 * The order here is the page order, and the array length is the page count returned by
	 * getCount.
	 */
	private int[] imgResIds = { R.drawable.ic_guide_one, R.drawable.ic_guide_two, R.drawable.ic_guide_three,  R.drawable.ic_guide_four, R.drawable.ic_guide_five};
	private Context context;
	/**
	 * Holds attached pages keyed by position, so instantiateItem reuses a page that has not been
	 * destroyed instead of inflating again.
	 */
	private SparseArray<View> viewArray = new SparseArray<View>();

	public GuideAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return imgResIds.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewArray.get(position);
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.view_guide, null);
			viewArray.put(position, view);
		}
		((ImageView)view.findViewById(R.id.bg_guide)).setImageResource(imgResIds[position]);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = viewArray.get(position);
		viewArray.remove(position);
		container.removeView(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity check is enough
		// to match them.
		return view == object;
	}
}
