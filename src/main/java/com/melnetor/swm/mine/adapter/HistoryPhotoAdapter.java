/*
 * A list adapter for dated history entries, each showing up to four thumbnails and optional text.
 * Rows are recycled through a ViewHolder kept in the row's tag, so each branch on image count sets
 * the visibility of every thumbnail it controls rather than trusting the recycled state. Tapping a
 * thumbnail starts ImagePagerActivity with the entry's whole URL list and the tapped index. Data
 * comes in through dataChanged, which copies and redraws, or setDate, which swaps in the caller's
 * list without redrawing.
 */
package com.melnetor.swm.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.mine.activity.ImagePagerActivity;
import com.melnetor.swm.mine.activity.ItemEntity;

import java.util.ArrayList;

public class HistoryPhotoAdapter extends BaseAdapter {
	/**
	 * dataChanged refills this list in place, while setDate replaces it with the caller's own list
	 * object.
	 */
	private ArrayList<ItemEntity> itemArrayList = new ArrayList<ItemEntity>();
	private Context context;

	public HistoryPhotoAdapter(Context context) {
		this.context = context;
	}

	public void dataChanged(ArrayList<ItemEntity> list) {
		itemArrayList.clear();
		itemArrayList.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * No notifyDataSetChanged here: the new list shows on the next redraw, and the caller's later
	 * changes to it are seen directly.
	 */
	public void setDate(ArrayList<ItemEntity> arrayList) {
		itemArrayList = arrayList;

	}

	@Override
	public int getCount() {
		return itemArrayList.size();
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
		ViewHolder holder = null;
		final ItemEntity historyPhotoItem = itemArrayList.get(position);

		// Views are looked up once per new row and kept in the holder; a recycled row reuses its
		// holder from the tag.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_history_photo, null);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.imgLayout = (LinearLayout) convertView.findViewById(R.id.imageLayout);
			holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
			holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
			holder.img4 = (ImageView) convertView.findViewById(R.id.img4);
			holder.des = (TextView) convertView.findViewById(R.id.desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.date.setText(historyPhotoItem.getDate());

		// The count picks the branch: 0 hides the whole image strip, 1 to 3 show that many
		// thumbnails and make the rest INVISIBLE, 4 or more fill all four.
		int size = historyPhotoItem.getImageUrls().size();

		if (size == 0) {
			// Only the container is hidden here; the child views keep whatever state a recycled
			// row left, since they cannot show through an invisible parent.
			holder.imgLayout.setVisibility(View.INVISIBLE);
		} else if (size == 1) {
			holder.imgLayout.setVisibility(View.VISIBLE);
			holder.img1.setVisibility(View.VISIBLE);
			BaseActivity.DisplayImage(holder.img1, historyPhotoItem.getImageUrls().get(0));
			// Each listener captures the final historyPhotoItem, so a tap opens this entry's
			// images even after the row is later reused and given new listeners.
			holder.img1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					imageBrower(0, historyPhotoItem.getImageUrls());
				}
			});
			holder.img2.setVisibility(View.INVISIBLE);
			holder.img3.setVisibility(View.INVISIBLE);
			holder.img4.setVisibility(View.INVISIBLE);
		} else if (size == 2) {
			holder.imgLayout.setVisibility(View.VISIBLE);
			holder.img1.setVisibility(View.VISIBLE);
			BaseActivity.DisplayImage(holder.img1, historyPhotoItem.getImageUrls().get(0));
			holder.img1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					imageBrower(0, historyPhotoItem.getImageUrls());
				}
			});
			holder.img2.setVisibility(View.VISIBLE);
			BaseActivity.DisplayImage(holder.img2, historyPhotoItem.getImageUrls().get(1));
			holder.img2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					imageBrower(1, historyPhotoItem.getImageUrls());
				}
			});
			holder.img3.setVisibility(View.INVISIBLE);
			holder.img4.setVisibility(View.INVISIBLE);
		} else if (size == 3) {
			holder.imgLayout.setVisibility(View.VISIBLE);
			holder.img1.setVisibility(View.VISIBLE);
			BaseActivity.DisplayImage(holder.img1, historyPhotoItem.getImageUrls().get(0));
			holder.img1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					imageBrower(0, historyPhotoItem.getImageUrls());
				}
			});
			holder.img2.setVisibility(View.VISIBLE);
			BaseActivity.DisplayImage(holder.img2, historyPhotoItem.getImageUrls().get(1));
			holder.img2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					imageBrower(1, historyPhotoItem.getImageUrls());
				}
			});
			holder.img3.setVisibility(View.VISIBLE);
			BaseActivity.DisplayImage(holder.img3, historyPhotoItem.getImageUrls().get(2));
			holder.img3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					imageBrower(2, historyPhotoItem.getImageUrls());
				}
			});
			holder.img4.setVisibility(View.INVISIBLE);
		} else if (size >= 4) {
			holder.imgLayout.setVisibility(View.VISIBLE);
			holder.img1.setVisibility(View.VISIBLE);
			BaseActivity.DisplayImage(holder.img1, historyPhotoItem.getImageUrls().get(0));
			holder.img1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					imageBrower(0, historyPhotoItem.getImageUrls());
				}
			});
			holder.img2.setVisibility(View.VISIBLE);
			BaseActivity.DisplayImage(holder.img2, historyPhotoItem.getImageUrls().get(1));
			holder.img2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					imageBrower(1, historyPhotoItem.getImageUrls());
				}
			});
			holder.img3.setVisibility(View.VISIBLE);
			BaseActivity.DisplayImage(holder.img3, historyPhotoItem.getImageUrls().get(2));
			holder.img3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					imageBrower(2, historyPhotoItem.getImageUrls());
				}
			});
			holder.img4.setVisibility(View.VISIBLE);
			BaseActivity.DisplayImage(holder.img4, historyPhotoItem.getImageUrls().get(3));
			holder.img4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					imageBrower(3, historyPhotoItem.getImageUrls());
				}
			});
		}

		// The description is GONE when empty or null, so it takes no space in the row.
		if (!TextUtils.isEmpty(historyPhotoItem.getContent())) {
			holder.des.setVisibility(View.VISIBLE);
			holder.des.setText(historyPhotoItem.getContent());
		} else {
			holder.des.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Removes the two characters before the last '.' and keeps the extension. Example: "a/p_s.jpg"
	 * splits into "a/p_s" and ".jpg" and gives "a/p.jpg". With no '.', lastIndexOf returns -1 and
	 * substring throws StringIndexOutOfBoundsException; it also throws when fewer than two
	 * characters come before the dot.
	 */
	public String getBigUrl(String paramString) {
		String str1 = paramString.substring(0, paramString.lastIndexOf("."));
		String str2 = paramString.substring(paramString.lastIndexOf("."), paramString.length());
		return str1.substring(0, str1.length() - 2) + str2;
	}

	/**
	 * The URL list is sent as a Serializable extra under "image_urls" and the start position under
	 * "image_index"; the pager must read the same keys.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	/**
	 * Holds the lookups for one row layout and lives in that row's tag, so it belongs to the row
	 * view, not to any data item.
	 */
	private class ViewHolder {
		TextView date;
		LinearLayout imgLayout;
		ImageView img1;
		ImageView img2;
		ImageView img3;
		ImageView img4;
		TextView des;

	}

}
