package com.melnetor.swm.activity.pickImages;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnetor.swm.R;

import java.util.ArrayList;

/**
 * Popup listing the picture folders (R.layout.list_dir with the list id_list_dir); choosing one
 * is reported to the OnImageDirSelected listener.
 */
public class ListImageDirPopupWindow extends PopupWindow {

	public interface OnImageDirSelected {
		void selected(ImageFolder folder);
	}

	private final ArrayList<ImageFolder> mDatas;
	private OnImageDirSelected mImageDirSelected;

	public ListImageDirPopupWindow(int width, int height, ArrayList<ImageFolder> datas, View convertView) {
		super(convertView, width, height, true);
		mDatas = datas;
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setTouchable(true);
		setOutsideTouchable(true);
		ListView listDir = (ListView) convertView.findViewById(R.id.id_list_dir);
		listDir.setAdapter(new CommonAdapter<ImageFolder>(convertView.getContext(), mDatas, R.layout.item_image_dir) {
			@Override
			public void convert(ViewHolder helper, ImageFolder item) {
				helper.setImageResource(R.id.id_dir_item_image, R.drawable.pictures_no);
				if (item.getFirstImagePath() != null) {
					helper.setImageByUrl(R.id.id_dir_item_image, item.getFirstImagePath());
				}
				String name = item.getName();
				TextView nameView = helper.getView(R.id.id_dir_item_name);
				nameView.setText(name == null || name.length() == 0 ? "全部图片" : name);
				TextView countView = helper.getView(R.id.id_dir_item_count);
				countView.setText(item.getCount() + "张");
			}
		});
		listDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mImageDirSelected != null) {
					mImageDirSelected.selected(mDatas.get(position));
				}
			}
		});
	}

	public void setOnImageDirSelected(OnImageDirSelected imageDirSelected) {
		mImageDirSelected = imageDirSelected;
	}
}
