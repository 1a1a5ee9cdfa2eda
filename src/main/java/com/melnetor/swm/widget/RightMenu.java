/*
 * Shows a list of icon-and-text entries in a focusable PopupWindow dropped below an anchor view,
 * and reports which entry was tapped. The constructor inflates the popup layout and connects its
 * ListView to the inner adapter, which reads the shared menuList. setMenu refills that list and
 * refreshes the rows, and show places the popup. A tap dismisses the popup and then passes the row
 * position, an index into the list last given to setMenu, to the registered listener.
 */
package com.melnetor.swm.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

import java.util.ArrayList;
import java.util.List;

public class RightMenu implements AdapterView.OnItemClickListener{
	/**
	 * Internal copy of the entries; the adapter reads it by position, so row positions match its
	 * indexes.
	 */
	private List<MenuItem> menuList = new ArrayList<MenuItem>();
	private MenuAdapter menuAdapter = new MenuAdapter();
	private OnMenuClickListener onMenuClickListener;
	private PopupWindow popupWindow;
	private Context context;
	private ListView listView;
	private View anchor;
	
	public RightMenu(Context context, View anchor){
		// Default popup width is 150 dp, converted to pixels with dip2px in init.
		init(context, anchor, 150);
	}
	
	public RightMenu(Context context, View anchor, int width){
		init(context, anchor, width);
	}
	private void init(Context context, View anchor, int width){
		this.context = context;
		this.anchor = anchor;
		View view =  LayoutInflater.from(context).inflate(R.layout.view_right_menu, null);
		popupWindow = new PopupWindow(view, CommonUtils.dip2px(context, width), ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set together with focusable and outside-touchable so that a
		// touch outside the popup closes it.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(menuAdapter);
		listView.setOnItemClickListener(this);
	}
	
	public RightMenu setMenu(List<MenuItem> menuList){
		// Copies the caller's entries into the internal list instead of keeping the caller's list,
		// then refreshes the rows; returning this lets show be chained.
		this.menuList.clear();
		this.menuList.addAll(menuList);
		menuAdapter.notifyDataSetChanged();
		return this;
	}
	
	public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener){
		this.onMenuClickListener = onMenuClickListener;
	}
	
	public void show(){
		// Shifts the popup 104 dp, converted to pixels, to the left of the anchor's left edge,
		// with no vertical offset.
		int offset = CommonUtils.dip2px(context, -104f);
		popupWindow.showAsDropDown(anchor, offset, 0);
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
			// A recycled row is reused when one is given; the label is reset on every call, and
			// the icon is applied only when a drawable is returned.
			if(view == null){
				view = LayoutInflater.from(context).inflate(R.layout.view_item_right_menu, null);
			}
			
			TextView menuName =  (TextView) view.findViewById(R.id.menuName);
			menuName.setText(item.menuName);
			Drawable d = context.getResources().getDrawable(item.iconResId);
			if(d != null){
				menuName.setCompoundDrawablePadding(CommonUtils.dip2px(context, 20f));
				// setCompoundDrawables draws nothing without bounds, so the drawable is sized to
				// its intrinsic width and height first.
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				menuName.setCompoundDrawables(d, null, null, null);
			}
			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismisses before calling the listener, so the popup is already closed when the callback
		// runs; with no listener a tap only closes it.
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
