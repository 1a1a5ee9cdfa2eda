/*
 * Same row scheme as the document-library adapter, hosted in DocLibFromChatActivity. One optional
 * banner row cycles featured documents in a ViewFlipper, followed by one row per document, and
 * positions shift by one whenever the banner set is non-empty. dataChanged() copies the documents
 * and banner set in and refreshes the list. Recycling checks a holder tag whose type (1 banner, 2
 * document) must match the row kind. Document rows also show a creation date and time when ctime
 * is non-zero, and the send button, visible only when isFromChat, hands the document back as the
 * activity result and finishes the activity.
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
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.message.activity.DocLibFromChatActivity;
import com.melnetor.swm.model.DocLibDoc;
import com.melnetor.swm.model.DocLibFlipper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DocLibFromChatAdapter extends BaseAdapter {
	/**
	 * Null unless built with a DocLibFromChatActivity, but inflation and the send button both use
	 * it, so that context is needed for rows to be built.
	 */
	private DocLibFromChatActivity docLibFromChatActivity;

	private ArrayList<DocLibDoc> docList = new ArrayList<DocLibDoc>();
	/**
	 * Refilled in place by dataChanged rather than replaced, so the adapter never holds the
	 * caller's objects.
	 */
	private DocLibFlipper tagFlipper = new DocLibFlipper();
	boolean isFromChat;

	public DocLibFromChatAdapter(Context context, boolean isFromChat) {
		this.isFromChat = isFromChat;
		if (context instanceof DocLibFromChatActivity) {
			docLibFromChatActivity = (DocLibFromChatActivity) context;
		}
	}

	public void dataChanged(ArrayList<DocLibDoc> docs, DocLibFlipper tag) {
		// docs must be non-null; a null tag clears the banner while tagid keeps its old value.
		docList.clear();
		docList.addAll(docs);

		tagFlipper.flippers.clear();
		if (tag != null) {
			tagFlipper.tagid = tag.tagid;
			tagFlipper.flippers.addAll(tag.flippers);
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: 4 documents plus 2 banner images give 5 rows; with no banner images, 4 rows.
		if (tagFlipper.flippers.size() == 0) {
			return docList.size();
		} else {
			return docList.size() + 1;
		}
	}

	@Override
	public Object getItem(int position) {
		if (position < 0) {
			return null;
		}

		if (tagFlipper.flippers.size() > 0) {
			if (position == 0) {
				return tagFlipper;
			}
			// Example: with a banner, position 1 maps to docList index 0, and any index past the
			// list end yields null.
			position--;
		}
		if (position < docList.size()) {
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
		if (tagFlipper.flippers.size() > 0) {
			if (position == 0) {
				return getFlipView(convertView, parent);
			} else {
				return getDocView(convertView, position - 1);
			}
		} else {
			return getDocView(convertView, position);
		}
	}

	private View getDocView(View convertView, int position) {
		View view = convertView;
		DocViewTag tag = null;

		if (view != null) {
			// Every view this adapter builds carries a ViewTagBase holder, which makes this cast
			// hold for its own recycled views.
			ViewTagBase base = (ViewTagBase) view.getTag();
			if (base.type == 2) {
				tag = (DocViewTag) base;
			} else {
				// A recycled banner view is dropped and a document row is inflated in its place.
				view = null;
			}
		}

		if (view == null) {
			view = LayoutInflater.from(docLibFromChatActivity).inflate(
					R.layout.item_doc_lib, null);

			tag = new DocViewTag();
			tag.icon = (ImageView) view.findViewById(R.id.docIcon);
			tag.title = (TextView) view.findViewById(R.id.docTitle);
			tag.desc = (TextView) view.findViewById(R.id.docDesc);
			tag.send = (Button) view.findViewById(R.id.sendBtn);
			tag.date = (TextView) view.findViewById(R.id.docDate);
			// Date and time start hidden and become visible only in the ctime branch below.
			tag.date.setVisibility(View.GONE);
			tag.time = (TextView) view.findViewById(R.id.docTime);
			tag.time.setVisibility(View.GONE);
			tag.desc.setLineSpacing(5, 1.2f);

			view.setTag(tag);
		}

		final DocLibDoc doc = docList.get(position);
		BaseActivity.DisplayImage(tag.icon, doc.icon);
		if (isFromChat) {
			tag.send.setVisibility(View.VISIBLE);
			// The listener is rebound on every bind so the captured doc matches the row now shown,
			// not the one first inflated.
			tag.send.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("com.veltefen.extra.msg", doc);
					docLibFromChatActivity.setResult(Activity.RESULT_OK, intent);
					docLibFromChatActivity.finish();
				}
			});
		} else {
			// INVISIBLE keeps the button's space, so the text keeps the same width in both modes.
			tag.send.setVisibility(View.INVISIBLE);
		}
		tag.title.setText(doc.title);
		tag.desc.setText(doc.desc);
		// ctime is passed to Date(long), so it is read as milliseconds since the epoch; 0 means no
		// timestamp and leaves the date and time untouched.
		if (doc.ctime != 0) {
			final Date date = new Date(doc.ctime);
			SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd",
					Locale.getDefault());
			tag.date.setText(format.format(date));
			tag.date.setVisibility(View.VISIBLE);
			// "hh" is the 12-hour clock with no AM/PM marker, so 13:05 shows as 01:05.
			format = new SimpleDateFormat("hh:mm", Locale.getDefault());
			tag.time.setText(format.format(date));
			tag.time.setVisibility(View.VISIBLE);
		}

		// Keyed tags sit beside the holder tag, so code that reads the clicked row's url, title,
		// desc or icon gets them without the holder.
		view.setTag(R.id.view_tag_url, doc.url);
		view.setTag(R.id.view_tag_title, doc.title);
		view.setTag(R.id.view_tag_desc, doc.desc);
		view.setTag(R.id.view_tag_icon, doc.icon);

		return view;
	}

	private View getFlipView(View convertView, ViewGroup parent) {
		View view = convertView;
		FlipViewTag tag = null;

		if (view != null) {
			ViewTagBase base = (ViewTagBase) view.getTag();
			if (base.type == 1) {
				// An unchanged tagid returns the recycled banner as-is without rebuilding its
				// images; only a different tagid clears and refills them.
				if (base.tagid == tagFlipper.tagid) {
					return view;
				}
				tag = (FlipViewTag) base;
				tag.tagid = tagFlipper.tagid;
				// Old images are removed so the new tag's images replace the previous set rather
				// than being added to it.
				tag.vf.removeAllViews();
			} else {
				view = null;
			}
		}

		if (view == null) {
			view = LayoutInflater.from(docLibFromChatActivity).inflate(
					R.layout.item_doclib_flipview, null);

			tag = new FlipViewTag();
			tag.tagid = tagFlipper.tagid;
			tag.vf = (ViewFlipper) view.findViewById(R.id.viewFlipper);
			view.setTag(tag);
		}

		int vfc = 0;
		for (DocLibDoc doc : tagFlipper.flippers) {
			ImageView item = new ImageView(docLibFromChatActivity);
			int width = parent.getWidth();
			// Height is a fixed share of the parent's width at bind time, e.g. 720 px gives
			// (int)(720 × 0.5781) = 416 px.
			int height = (int) (width * 0.5781);
			item.setLayoutParams(new FrameLayout.LayoutParams(width, height));
			tag.vf.addView(item);
			BaseActivity.DisplayImage(item, doc.bthumb);

			item.setTag(R.id.view_tag_url, doc.url);
			item.setTag(R.id.view_tag_title, doc.title);
			item.setTag(R.id.view_tag_desc, doc.desc);
			item.setTag(R.id.view_tag_icon, doc.icon);
			vfc++;
		}

		// Animations and the 3000 ms interval are applied only with two or more images;
		// startFlipping still runs for a single image.
		if (vfc > 1) {
			tag.vf.setInAnimation(docLibFromChatActivity, R.anim.in_slide_right);
			tag.vf.setOutAnimation(docLibFromChatActivity,
					R.anim.out_slide_left);
			tag.vf.setFlipInterval(3000);
		}

		tag.vf.startFlipping();
		return view;
	}

	/**
	 * Holder base: each subclass sets type to 1 or 2, and tagid is only compared for banner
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
		TextView time;

		public DocViewTag() {
			type = 2;
		}
	}
}
