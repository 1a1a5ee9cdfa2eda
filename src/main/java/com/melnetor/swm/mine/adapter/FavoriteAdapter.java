/*
 * A list adapter that shows favorited messages: each row carries a sender name and avatar, a
 * yy-MM-dd date, a body laid out according to the message type, and, in edit mode, a checkbox.
 * dataChanged copies new favorites into the adapter's own list and redraws, setSelected shares the
 * caller's selection list, and setEditMode toggles the checkboxes and redraws. getView builds
 * every row from a freshly inflated layout and tags it with the converted message.
 */
package com.melnetor.swm.mine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.model.Favorite;
import com.melnetor.swm.model.MsgAudio;
import com.melnetor.swm.model.MsgBase;
import com.melnetor.swm.model.MsgHtml;
import com.melnetor.swm.model.MsgImage;
import com.melnetor.swm.model.UserBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/***
 * 收藏adapter
 * 
 */
public class FavoriteAdapter extends BaseAdapter {
	/**
	 * Only dataChanged fills this list, by clearing it and copying references in, so later edits
	 * to the caller's list show only after another dataChanged call.
	 */
	private ArrayList<Favorite> favoriteList = new ArrayList<Favorite>();
	private Context context;
	protected static DisplayImageOptions imgOpts = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).displayer(new RoundedBitmapDisplayer(10))
			.build();
	/**
	 * setSelected stores the caller's own list, so later additions or removals there are seen on
	 * the next redraw; entries are matched to rows by favoriteId.
	 */
	private ArrayList<Favorite> selectedList = new ArrayList<Favorite>();
	private boolean isEdit = false;

	public FavoriteAdapter(Context context) {
		this.context = context;
	}

	public void dataChanged(ArrayList<Favorite> list) {
		favoriteList.clear();
		favoriteList.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * This does not call notifyDataSetChanged, so checkbox states change only when rows are next
	 * drawn.
	 */
	public void setSelected(ArrayList<Favorite> list) {
		selectedList = list;
	}

	public void setEditMode(boolean isEdit) {
		this.isEdit = isEdit;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return favoriteList.size();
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
		final Favorite favorite = favoriteList.get(position);
		// convertView is ignored and a new row is inflated every time, so no visibility or text
		// set for an earlier row carries over.
		convertView = LayoutInflater.from(context).inflate(R.layout.item_favorite, null);
		UserBase user = favorite.getUser();
		TextView userName = ((TextView) convertView.findViewById(R.id.fa_item_userName));
		
		String nickname = user.nickName;
		String realname = user.realName;
		// Nickname wins unless it is empty or starts with '@'; real name is then tried by the same
		// rule, else blank. Example: nickname "@x", real name "Li" gives "Li".
		if(nickname != null && nickname.length() > 0 && nickname.charAt(0) != '@'){
			userName.setText(nickname);
		}else if(realname != null && realname.length() > 0 && realname.charAt(0) != '@'){
			userName.setText(realname);
		}else {
			userName.setText("");
		}
		
		ImageView userImage = (ImageView) convertView.findViewById(R.id.fa_item_avatar);
		final String header = user.avatar;
		if (!TextUtils.isEmpty(header)) {
			userImage.setTag(header);
			BaseActivity.DisplayImage(userImage, header);
		}

		TextView title = (TextView) convertView.findViewById(R.id.fa_item_title);
		TextView desc = (TextView) convertView.findViewById(R.id.fa_item_desc);
		ImageView icon = (ImageView) convertView.findViewById(R.id.fa_item_icon);
		TextView content = (TextView) convertView.findViewById(R.id.fa_item_text);

		TextView updateTime = (TextView) convertView.findViewById(R.id.fa_item_time);

		// Date(long) reads updatetime as milliseconds since the epoch, formatted in the device's
		// default locale and time zone.
		SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd", Locale.getDefault());
		String date = format.format(new Date(favorite.updatetime));
		updateTime.setText(date);

		MsgBase msgBase = favorite.toMsg(1, 0);
		// With no message the row keeps only name, avatar and date, with no tag and the layout's
		// default views.
		if (msgBase == null) {
			return convertView;
		}
		convertView.setTag(msgBase);
		// Each case casts msgBase to the subtype for its msgtype, so toMsg must return that
		// subtype or a ClassCastException follows.
		switch (favorite.msgtype) {
		case 1:
			// INVISIBLE rather than GONE keeps the space of the hidden views in the row.
			icon.setVisibility(View.INVISIBLE);
			desc.setVisibility(View.INVISIBLE);
			title.setVisibility(View.INVISIBLE);
			content.setVisibility(View.VISIBLE);

			content.setText(msgBase.getBody());
			break;
		case 2:
			content.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
			desc.setVisibility(View.GONE);

			MsgImage image = (MsgImage) msgBase;
			if (image.url.length() > 0) {
				BaseActivity.DisplayImage(icon, image.url);
			}
			break;
		case 3:
			icon.setImageResource(R.drawable.ic_audio);
			content.setVisibility(View.GONE);

			if (TextUtils.isEmpty(favorite.keywords)) {
				title.setText("语音");
			} else {
				title.setText(favorite.keywords);
			}

			MsgAudio audio = (MsgAudio) msgBase;
			// Duration is shown as seconds, e.g. 12 gives "12秒".
			desc.setText(audio.duration + "秒");

			break;
		case 5:
			content.setVisibility(View.GONE);

			MsgHtml mohtml = (MsgHtml) msgBase;

			if (mohtml.icon.length() > 0) {
				BaseActivity.DisplayImage(icon, mohtml.icon);
			}

			title.setText(mohtml.title.length() > 0 ? mohtml.title : "网页");
			desc.setText(mohtml.intro);

			break;
		// Types 4, 6 and 9 only hide the text view; unknown types leave the inflated layout as is.
		case 4:
			content.setVisibility(View.GONE);

			break;
		case 7:
			content.setVisibility(View.GONE);
			title.setText("名片");
			break;
		case 6:
			content.setVisibility(View.GONE);

			break;
		case 9:
			content.setVisibility(View.GONE);

			break;

		default:
			break;
		}

		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.fa_item_check);

		if (isEdit) {
			checkBox.setVisibility(View.VISIBLE);
			// Reset to unchecked first, then a linear scan of the selection checks the box on the
			// first favoriteId match.
			checkBox.setChecked(false);

			for (Favorite item : selectedList) {
				if (item.favoriteId == favorite.favoriteId) {
					checkBox.setChecked(true);
					break;
				}
			}
		} else {
			checkBox.setVisibility(View.GONE);
		}

		return convertView;
	}
}
