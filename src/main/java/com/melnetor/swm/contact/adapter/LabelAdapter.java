/*
 * Adapter that lists contact labels, each drawn as its name followed by its user count in
 * brackets, such as "Friends(3)". dataChanged copies the given list and refreshes. getView
 * inflates a new TextView on every call and does not reuse convertView.
 */
package com.melnetor.swm.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.model.ContactLabel;

import java.util.ArrayList;

public class LabelAdapter extends BaseAdapter{
	private ArrayList<ContactLabel> labelList = new ArrayList<ContactLabel>();
	private Context context;
	
	public LabelAdapter(Context context) {
		this.context = context;
	}
	
	public void dataChanged(ArrayList<ContactLabel> lList){
		labelList.clear();
		labelList.addAll(lList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return labelList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactLabel label = labelList.get(position);
		// The inflated layout's root is cast directly to a TextView, so item_contact_label must
		// have a TextView as its root.
		TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_contact_label, null);
		tv.setText(label.labelName+"("+label.userCnt+")");
		return tv;
	}
}
