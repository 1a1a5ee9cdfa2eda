/*
 * Feeds a list of document-library rows, optionally preceded by one banner row that cycles through
 * featured documents in a ViewFlipper. dataChanged() copies the documents and the banner set into
 * the adapter's own lists and refreshes the list. getCount, getItem and getView shift positions by
 * one whenever the banner set is non-empty. Views are recycled by checking a holder tag whose type
 * field (1 banner, 2 document) tells which layout a convertView holds, and a mismatched one is
 * discarded. Tapping a row's send button, shown only when isFromChat, returns that document as
 * DocLibActivity's result and finishes it.
 */
package com.melnetor.swm.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.message.activity.DocLibActivity;
import com.melnetor.swm.model.DocLibDoc;
import com.melnetor.swm.model.DocLibFlipper;

import java.util.ArrayList;

public class DocLibAdapter extends BaseAdapter 
{
	/**
	 * Stays null unless the adapter is built with a DocLibActivity, yet views are inflated from it
	 * and the send button uses it, so that context is required for rows to be built.
	 */
	private DocLibActivity docLibActivity;
	
	private ArrayList<DocLibDoc> docList = new ArrayList<DocLibDoc>();
	/**
	 * One instance is kept and refilled by dataChanged, so it never shares the caller's list;
	 * later changes to the caller's lists do not appear until the next dataChanged call.
	 */
	private DocLibFlipper tagFlipper = new DocLibFlipper();
	boolean isFromChat;
	
	public DocLibAdapter(Context context, boolean isFromChat) {
		this.isFromChat = isFromChat;
		if(context instanceof DocLibActivity) {
			docLibActivity = (DocLibActivity)context;
		}
	}
	
	public void dataChanged(ArrayList<DocLibDoc> docs, DocLibFlipper tag)
	{
		// docs must be non-null, since its items are copied in; tag may be null.
		docList.clear();
		docList.addAll(docs);
		
		// Clearing before the null check means a null tag removes the banner; tagid then keeps its
		// previous value.
		tagFlipper.flippers.clear();
		if(tag != null) {
			tagFlipper.tagid = tag.tagid;
			tagFlipper.flippers.addAll(tag.flippers);
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Example: 5 documents with 3 banner images give 6 rows; with no banner images, 5 rows.
		if(tagFlipper.flippers.size() == 0) {
			return docList.size();
		}
		else {
			return docList.size() + 1;
		}	
	}

	@Override
	public Object getItem(int position) 
	{
		if(position < 0) {
			return null;
		}
			
		if(tagFlipper.flippers.size() > 0) {
			if(position == 0) {
				return tagFlipper;
			}
			// Example: with a banner, position 3 maps to docList index 2; positions past the end
			// return null.
			position--;
		}
		if(position < docList.size()) {
			return docList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(tagFlipper.flippers.size() > 0) {
			if(position == 0) {
				return getFlipView(convertView, parent);
			}
			else {
				return getDocView(convertView, position - 1);
			}
		}
		else {
			return getDocView(convertView, position);
		}
	}

	private View getDocView(View convertView, int position) 
	{
		View view = convertView;
		DocViewTag tag = null;
		
		if(view != null) {
			// Every view this adapter builds carries a ViewTagBase holder, which makes this cast
			// hold for its own recycled views.
			ViewTagBase base = (ViewTagBase)view.getTag();
			if( base.type == 2) {
				tag = (DocViewTag)base;
			}
			else {
				// A recycled banner view cannot serve as a document row, so a new row is inflated.
				view = null;
			}
		}
		
		if(view == null) {
			view = LayoutInflater.from(docLibActivity).inflate(R.layout.item_doc_lib, null);
			
			tag = new DocViewTag();
			tag.icon = (ImageView)view.findViewById(R.id.docIcon);
			tag.title = (TextView)view.findViewById(R.id.docTitle);
			tag.desc = (TextView)view.findViewById(R.id.docDesc);
			tag.send = (Button)view.findViewById(R.id.sendBtn);
			tag.date = (TextView)view.findViewById(R.id.docDate);
			tag.layout = (LinearLayout) view.findViewById(R.id.linearLayout);
			// The extra layout and the date and time views are hidden once at inflation; nothing
			// here shows them again.
			tag.layout.setVisibility(View.GONE);
			tag.time = (TextView)view.findViewById(R.id.docTime);
			tag.time.setVisibility(View.GONE);
			tag.date.setVisibility(View.GONE);
			tag.desc.setLineSpacing(5, 1.2f);
			view.setTag(tag);
		}
		
		final DocLibDoc doc = docList.get(position);
		BaseActivity.DisplayImage(tag.icon, doc.icon);
		if (isFromChat) {
			tag.send.setVisibility(View.VISIBLE);
			// The listener is replaced on every bind so the captured doc always matches the row's
			// current position.
			tag.send.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("com.veltefen.extra.msg", doc);
					docLibActivity.setResult(Activity.RESULT_OK, intent);
					docLibActivity.finish();
				}
			});
		} else {
			// INVISIBLE keeps the button's space, so the text is laid out the same in both modes.
			tag.send.setVisibility(View.INVISIBLE);
		}
		tag.title.setText(doc.title);
		tag.desc.setText(doc.desc);
		
		// These keyed tags sit beside the holder stored by setTag(tag), so code that reads the
		// row's url, title, desc or icon gets them without the holder.
		view.setTag(R.id.view_tag_url, doc.url);
		view.setTag(R.id.view_tag_title, doc.title);
		view.setTag(R.id.view_tag_desc, doc.desc);
		view.setTag(R.id.view_tag_icon, doc.icon);
		
		return view;
	}
	
	private View getFlipView(View convertView, ViewGroup parent) 
	{
		View view = convertView;
		FlipViewTag tag = null;
		
		if(view != null) {
			ViewTagBase base = (ViewTagBase)view.getTag();
			if( base.type == 1) {
				// A recycled banner with the same tagid is returned untouched, without rebuilding
				// its images, so new flipper items under an unchanged tagid show only once the
				// tagid differs.
				if(base.tagid == tagFlipper.tagid) {
					return view;
				}
				tag = (FlipViewTag)base;
				tag.tagid = tagFlipper.tagid;
				// Old images are removed first so the images for the new tag are not appended to
				// the previous set.
				tag.vf.removeAllViews();
			}
			else {
				view = null;
			}
		}
		
		if(view == null) {
			view = LayoutInflater.from(docLibActivity).inflate(R.layout.item_doclib_flipview, null);
			
			tag = new FlipViewTag();
			tag.tagid = tagFlipper.tagid;
			tag.vf = (ViewFlipper)view.findViewById(R.id.viewFlipper);
			view.setTag(tag);
		}
		
		int vfc = 0;
		for(DocLibDoc doc : tagFlipper.flippers) {
			ImageView item = new ImageView(docLibActivity);
			int width = parent.getWidth();
			// Height is a fixed share of the parent's current width, e.g. 1080 px wide gives
			// (int)(1080 × 0.5781) = 624 px.
			int height = (int)(width * 0.5781);
			item.setLayoutParams(new FrameLayout.LayoutParams(width, height));
			tag.vf.addView(item);
			BaseActivity.DisplayImage(item, doc.bthumb);
			
			item.setTag(R.id.view_tag_url, doc.url);
			item.setTag(R.id.view_tag_title, doc.title);
			item.setTag(R.id.view_tag_desc, doc.desc);
			item.setTag(R.id.view_tag_icon, doc.icon);
			vfc++;
		}	
		
		// Slide animations and a 3000 ms interval are set only when there is more than one image;
		// startFlipping is called in both cases.
		if(vfc > 1) {
			tag.vf.setInAnimation(docLibActivity, R.anim.in_slide_right);
			tag.vf.setOutAnimation(docLibActivity, R.anim.out_slide_left);
			tag.vf.setFlipInterval(3000);
		}
		
		tag.vf.startFlipping();
		return view;
	}
	
	/**
	 * Holder base: type is set to 1 or 2 by each subclass, and tagid is only compared for banner
	 * holders.
	 */
	private class ViewTagBase {
		public int type = 0;
		public int tagid = 0;
	}
	
	private class FlipViewTag extends ViewTagBase {
		ViewFlipper vf;
		public FlipViewTag() {
			type = 1;
		}
	}

	private class DocViewTag extends ViewTagBase {
		ImageView icon;
		TextView title;
		TextView desc;
		Button send;
		TextView date;
		LinearLayout layout;
		TextView time;
		
		public DocViewTag() {
			type = 2;
		}
	}	
}
