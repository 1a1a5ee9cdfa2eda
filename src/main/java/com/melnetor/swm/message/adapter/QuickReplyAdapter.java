/*
 * Shows quick-reply messages as single text rows, one per message content. dataChanged replaces
 * the held list and refreshes the view. getItem returns null and getItemId returns 0 for
 * out-of-range positions; otherwise the item id is the message's svr_id.
 */
package com.melnetor.swm.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.model.QuickReplyMsg;

import java.util.ArrayList;

public class QuickReplyAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<QuickReplyMsg> msgs = new ArrayList<QuickReplyMsg>();
	
	public QuickReplyAdapter(Context context){
		this.context = context;
	}
	
	public void dataChanged(ArrayList<QuickReplyMsg> lists){
		// Copies the entries into this adapter's own list, so later changes to the passed list do
		// not reach the rows until the next call.
		this.msgs.clear();
		this.msgs.addAll(lists);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		
		return msgs.size();
	}

	@Override
	public Object getItem(int pos) {
		if(pos < 0 || pos >= msgs.size()){
			return null;
		}
		return msgs.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		if(pos < 0 || pos >= msgs.size()){
			return 0;
		}
		return msgs.get(pos).svr_id;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView.
		View v = LayoutInflater.from(context ).inflate(R.layout.item_quick_reply, null);
		TextView text = (TextView) v.findViewById(R.id.text);
		text.setText(msgs.get(pos).content);
		return v;
	}

}
