/*
 * Shows a list of entries in a focusable PopupWindow placed above an anchor view and centred on
 * it, and reports the tapped row. The constructor builds the popup and connects the ListView to
 * the inner adapter over menuList. setMenu replaces that list, and show computes screen
 * coordinates from the anchor and the list's height. A tap dismisses the popup before notifying
 * the listener with the row position.
 */
package com.melnetor.swm.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.WLog;

import java.util.ArrayList;
import java.util.List;

public class StageMenu implements AdapterView.OnItemClickListener{

	/**
	 * Pixel value of 100 dp, used in show to centre the popup over the anchor; the popup itself is
	 * made 120 dp wide.
	 */
	private int width;
	private int height;
	private List<MenuItem> menuList = new ArrayList<MenuItem>();
	private MenuAdapter menuAdapter = new MenuAdapter();
	private OnMenuClickListener onMenuClickListener;
	private PopupWindow popupWindow;
	private Context context;
	private ListView listView;
	private View anchor;
	
	public StageMenu(Context context, View anchor){
		this.context = context;
		this.anchor = anchor;
		width = CommonUtils.dip2px(context, 100f);
		height = CommonUtils.dip2px(context, 260f);
		View view =  LayoutInflater.from(context).inflate(R.layout.view_stage_menu, null);
		popupWindow = new PopupWindow(view, CommonUtils.dip2px(context, 120f), ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, a background drawable and outside-touchable together let a touch outside the
		// popup close it.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(menuAdapter);
		listView.setOnItemClickListener(this);
	}
	
	public StageMenu setMenu(List<MenuItem> menuList){
		// Copies the caller's entries into the internal list, refreshes the rows, and returns this
		// for chaining.
		this.menuList.clear();
		this.menuList.addAll(menuList);
		menuAdapter.notifyDataSetChanged();
		return this;
	}
	
	public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener){
		this.onMenuClickListener = onMenuClickListener;
	}
	
	public void show(){
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		WLog.debug("popupWindow height:" + popupWindow.getHeight());
		// Centres a span of width on the anchor: with the anchor at screen x 300, an anchor width
		// of 60 and width 200 px, x is 300 - 70 = 230.
		int x = location[0] - (width - anchor.getWidth()) / 2;
		// Places the popup's top so the list, measured by CommonUtils.getListViewHeight, ends 15
		// dp above the anchor's top edge.
		int y = location[1] - CommonUtils.getListViewHeight(listView) - CommonUtils.dip2px(context, 15f);
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}
	
	public boolean isShowing(){
		return popupWindow.isShowing();
	}
	
	public void dismiss(){
		popupWindow.dismiss();
	}
	
	private class MenuAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return menuList == null ? 0 : menuList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			MenuItem item = menuList.get(position);
			if(view == null){
				view = LayoutInflater.from(context).inflate(R.layout.item_stage_menu, null);
			}
			TextView menuName =  (TextView) view.findViewById(R.id.menuName);
			View iconView = view.findViewById(R.id.fa_item_icon);
			menuName.setText(item.menuName);
			// An icon id of -1 leaves the icon view's background as it is.
			if(item.iconResId != -1){
				iconView.setBackgroundResource(item.iconResId);
			}
			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The popup is dismissed first, so it is already closed when the listener receives the
		// position.
		popupWindow.dismiss();
		if(onMenuClickListener != null){
			onMenuClickListener.onMenuClick(position);
		}
	}
	
	public static interface OnMenuClickListener{
		public void onMenuClick(int position);
	}
	
	public static class MenuItem{
		int iconResId;
		String menuName;
		
		public MenuItem(int iconResId, String menuName){
			this.iconResId = iconResId;
			this.menuName = menuName;
		}
	}
}
