/*
 * Lists the picture posts of one meeting room, given by the "com.nu.extra.groupid" extra, in a
 * paged pull-to-refresh list. Each load builds a GetHealthMeetingRoomFileListTask for roomId with
 * 20 entries per page and the value 2. update merges the results into roomPictureArray, which
 * PictureAdapter renders as a poster row over a grid of thumbnails. The poster of an entry can
 * delete it after a confirm dialog, and a successful SetHealthMeetingRoomFileTask reloads page 1.
 * The header's right button opens the upload screen, and onResume reloads page 1 when the user
 * returns.
 */
package com.melnetor.swm.discovery.HealthMeetingRoom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomUploadFilesActivity.ImageUnit;
import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomUploadFilesActivity.RoomFileUnit;
import com.melnetor.swm.http.GetHealthMeetingRoomFileListTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetHealthMeetingRoomFileTask;
import com.melnetor.swm.message.activity.BigImageActivity;
import com.melnetor.swm.mine.activity.ImagePagerActivity;
import com.melnetor.swm.utils.ConfirmDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.daltenex.widgets.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HealthMeetingRoomPictureShowActivity extends BaseActivity implements XListView.IXListViewListener {

	private Context context;
	private XListView xListView;
	private TextView hintTxt;
	private PictureAdapter adapter;
	/**
	 * Shared by update and PictureAdapter, and read directly by the adapter. Each change is
	 * followed by notifyDataSetChanged.
	 */
	public ArrayList<RoomFileUnit> roomPictureArray = new ArrayList<RoomFileUnit>();
	private int roomId;
	private GetHealthMeetingRoomFileListTask roomFileListTask;
	/**
	 * Current 1-based page. update lowers it again when a load fails, so the next load-more asks
	 * for the same page.
	 */
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_room_upload_picture);
		setHeaderTitle("会议室图片");
		setRightBtnTxt("上传");
		context = getBaseContext();
		// The id defaults to 0 when the extra is missing. In that case setup stops here and the
		// list views are not wired.
		roomId = getIntent().getIntExtra("com.nu.extra.groupid", 0);
		if (roomId == 0) {
			return;
		}
		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setXListViewListener(this);
		// Pull-to-load starts enabled. update switches it off on an empty page, and onRefresh
		// switches it back on.
		xListView.setPullLoadEnable(true);
		hintTxt = (TextView) findViewById(R.id.hintTxt);
		adapter = new PictureAdapter();
		xListView.setAdapter(adapter);
	}
	
	@Override
	public void rightTxtBtnClick(View v) {
		super.rightTxtBtnClick(v);
		// Passes the room id and the type "PICTURE" to the upload detail screen. onResume
		// refreshes this list on return.
		Intent intent = new Intent(this, HealthMeetingRoomUploadPictureDetailActivity.class);
		intent.putExtra("com.nu.extra.groupid", roomId);
		intent.putExtra("TYPE","PICTURE");
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including after coming back from the upload screen, and reloads
		// the first page with 20 entries per page. The last argument 2 is the same value the
		// delete request passes.
		page = 1;
		roomFileListTask = new GetHealthMeetingRoomFileListTask(roomId, 20, 2);
		roomFileListTask.setPage(page);
		sendHttpTask(roomFileListTask);
	}
	
	@Override
	public void onRefresh() {
		roomPictureArray.clear();
		adapter.notifyDataSetChanged();
		xListView.setPullLoadEnable(true);
		page = 1;
		roomFileListTask = new GetHealthMeetingRoomFileListTask(roomId, 20, 2);
		roomFileListTask.setPage(page);
		sendHttpTask(roomFileListTask);
	}
	
	@Override
	public void onLoadMore() {
		page++;
		roomFileListTask = new GetHealthMeetingRoomFileListTask(roomId, 20, 2);
		roomFileListTask.setPage(page);
		sendHttpTask(roomFileListTask);
	}
	
	@Override
	public void update(HttpTask task) {
		super.update(task);
		// Handles two kinds of task: list loads, and the change request sent by the delete dialog.
		if (task instanceof GetHealthMeetingRoomFileListTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				GetHealthMeetingRoomFileListTask t = (GetHealthMeetingRoomFileListTask) task;
				// The hint replaces the list only when nothing is shown and the new page is also
				// empty.
				if (roomPictureArray.size() == 0 && t.roomFileArray.size() == 0) {
					xListView.setVisibility(View.GONE);
					hintTxt.setVisibility(View.VISIBLE);
				} else {
					xListView.setVisibility(View.VISIBLE);
					hintTxt.setVisibility(View.GONE);
					
					xListView.stopRefresh();
					xListView.stopLoadMore();
					
					if (t.roomFileArray.size() == 0) {
						xListView.setPullLoadEnable(false);
					}
					// Page 1 replaces the list. Other pages are appended.
					if (page == 1) {
						roomPictureArray.clear();
					}
					roomPictureArray.addAll(t.roomFileArray);
					adapter.notifyDataSetChanged();
				}
			} else {
				// On failure the page increment is undone. For example, if page 3 fails, page
				// returns to 2 and the next load-more asks for 3 again. Page 1 stays at 1.
				if (page > 1) {
					page--;
				}
				xListView.stopRefresh();
				xListView.stopLoadMore();
			}
		} else if (task instanceof SetHealthMeetingRoomFileTask) {
			// Only a successful change request triggers a reload, and the reload always starts
			// from page 1.
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				// After a delete succeeds, the first page is fetched again to show the change.
				page = 1;
				roomFileListTask = new GetHealthMeetingRoomFileListTask(roomId, 20, 2);
				roomFileListTask.setPage(page);
				sendHttpTask(roomFileListTask);
			}
		}
	}
	
	private class PictureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return roomPictureArray.size();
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			// Each call inflates a fresh row and ignores convertView. Because of this, extra grid
			// rows and thumbnails added below never carry over from another entry.
			ViewHolder viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_room_picture, null);
			viewHolder.avator = (RoundedImageView) convertView.findViewById(R.id.avatar);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.delete = (TextView) convertView.findViewById(R.id.delete);
			viewHolder.message = (TextView) convertView.findViewById(R.id.content);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.imgAll = (LinearLayout) convertView.findViewById(R.id.images);
			viewHolder.imgLayouts[0] = (LinearLayout) convertView.findViewById(R.id.images1);
			viewHolder.img1 = (ImageView) convertView.findViewById(R.id.image1);
			convertView.setTag(viewHolder);
			
			final RoomFileUnit fileUnit = roomPictureArray.get(position);
			if (!TextUtils.isEmpty(fileUnit.createrPhoto)) {
				DisplayImage(viewHolder.avator, fileUnit.createrPhoto);
			} else {
				viewHolder.avator.setImageResource(R.drawable.ic_avatar);
			}
			viewHolder.avator.setBorderColor(0xDDDDDD);
			viewHolder.avator.setBorderWidth(2.0f);
			viewHolder.avator.setCornerRadius(200.0f);
			
			viewHolder.name.setText(fileUnit.createrName);
			
			// The delete button appears only on entries whose creator id matches the user id
			// stored in preferences.
			if (fileUnit.fileCreaterId == PreferenceHelper.getInt("com.veltefen.xuser.userid")) {
				viewHolder.delete.setVisibility(View.VISIBLE);
				viewHolder.delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						confirmDialog = new ConfirmDialog(HealthMeetingRoomPictureShowActivity.this, new ConfirmDialog.DialogListener() {
							@Override
							public void ok() {
								confirmDialog.dismiss();
								// The request carries the room id, the entry id, the value 2 and
								// the entry's own desc, with status 1. Its OK result is what makes
								// update reload page 1.
								SetHealthMeetingRoomFileTask task = new SetHealthMeetingRoomFileTask(roomId, fileUnit.id, 2, fileUnit.desc);
								task.setStatus(1);
								sendHttpTask(task);
							}

							@Override
							public void cancle() {
								confirmDialog.dismiss();
							}
						});
						confirmDialog.setTitle("提示");
						confirmDialog.setMessage("确定从会议室删除图片？");
						confirmDialog.setConfirm("删除");
						confirmDialog.setCancle("取消");
						confirmDialog.setCanceledOnTouchOutside(false);
						confirmDialog.show();
					}
				});
			} else {
				viewHolder.delete.setVisibility(View.GONE);
			}
			
			if (!TextUtils.isEmpty(fileUnit.desc)) {
				viewHolder.message.setVisibility(View.VISIBLE);
				viewHolder.message.setText(fileUnit.desc);
			} else {
				viewHolder.message.setVisibility(View.GONE);
			}
			viewHolder.imgAll.setVisibility(View.VISIBLE);
			
			// A single picture is shown alone and opens BigImageActivity. Two or more are laid out
			// in rows of three and open ImagePagerActivity.
			int length = fileUnit.files.size();
			if (length == 1) {
				ViewGroup.LayoutParams params = viewHolder.img1.getLayoutParams();
				// Square thumbnail side: the stored width minus 60, divided by 3. For example, a
				// stored width of 1080 gives (1080 - 60) / 3 = 340.
				params.width = (PreferenceHelper.getInt("com.veltefen.width") - 60) / 3;
				params.height = params.width;
				viewHolder.img1.setLayoutParams(params);
				
				viewHolder.img1.setScaleType(ImageView.ScaleType.FIT_START);
				DisplayImage(viewHolder.img1, fileUnit.files.get(0).fileThumb);
				viewHolder.img1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(HealthMeetingRoomPictureShowActivity.this, BigImageActivity.class);
						intent.putExtra("url", fileUnit.files.get(0).fileUrl);
						startActivity(intent);
					}
				});
			} else {
				// params is img1's own layout params object, changed in place. Each added
				// thumbnail gets the same object, so all thumbnails share one square size.
				ViewGroup.LayoutParams params = viewHolder.img1.getLayoutParams();
				params.width = (PreferenceHelper.getInt("com.veltefen.width") - 60) / 3;
				params.height = params.width;
				
				// Row 0 comes from the layout. Row 1 is added for 4 or more pictures, and row 2
				// for 7 or more.
				if (length > 3 && viewHolder.imgLayouts[1] == null) {
					viewHolder.imgLayouts[1] = new LinearLayout(HealthMeetingRoomPictureShowActivity.this);
					viewHolder.imgLayouts[1].setLayoutParams(viewHolder.imgLayouts[0].getLayoutParams());
					viewHolder.imgAll.addView(viewHolder.imgLayouts[1]);
				}
				if (length > 6 && viewHolder.imgLayouts[2] == null) {
					viewHolder.imgLayouts[2] = new LinearLayout(HealthMeetingRoomPictureShowActivity.this);
					viewHolder.imgLayouts[2].setLayoutParams(viewHolder.imgLayouts[0].getLayoutParams());
					viewHolder.imgAll.addView(viewHolder.imgLayouts[2]);
				}
				for (int i = 0; i < length; i++) {
					ImageView imageView;
					if (i == 0) {
						imageView = viewHolder.img1;
					} else {
						// i / 3 picks the row and i % 3 the position inside it. For example, i = 4
						// gives row 1, position 1. Index 0 always uses img1.
						int index = i / 3;
						imageView = (ImageView) viewHolder.imgLayouts[index].getChildAt(i % 3);
						// When the row has no view at that position yet, a new one is created with
						// img1's scale type and square params.
						if (imageView == null) {
							imageView = new ImageView(HealthMeetingRoomPictureShowActivity.this);
							imageView.setScaleType(viewHolder.img1.getScaleType());
							imageView.setLayoutParams(params);
							viewHolder.imgLayouts[index].addView(imageView);
						}
					}
					DisplayImage(imageView, fileUnit.files.get(i).fileThumb);
					// Each thumbnail opens the pager on its own index in this entry's full URL
					// list.
					setImageViewClick(imageView, fileUnit.files.get(i).fileUrl, fileUnit.files, i);
				}
			}
			// Times are in seconds, so they are multiplied by 1000 for Date. The later of update
			// and creation time is shown. For example, creatTime 100 and updateTime 200 show 200.
			// "hh" gives a 12-hour clock.
			SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd hh:mm", Locale.getDefault());
            if (fileUnit.updateTime > fileUnit.creatTime) {
            	viewHolder.time.setText(sdf.format(new Date(fileUnit.updateTime * 1000L)) + "上传");
            } else {
            	viewHolder.time.setText(sdf.format(new Date(fileUnit.creatTime * 1000L)) + "上传");
            }
			return convertView;
		}
		
	}
	
	private class ViewHolder {
		RoundedImageView avator;
		TextView name;
		TextView delete;
		TextView message;
		TextView time;
		LinearLayout imgAll;
		/**
		 * Up to three row layouts of three thumbnails each. Slot 0 is filled from the inflated
		 * layout.
		 */
		LinearLayout[] imgLayouts = new LinearLayout[3];
		ImageView img1;
	}
	
	/**
	 * Collects every file URL of the entry so the pager can browse them all, starting at offset.
	 * The url argument is only stored as the view's tag.
	 */
	private void setImageViewClick(ImageView imageview, String url, ArrayList<ImageUnit> files, final int offset) {
		imageview.setTag(R.id.view_tag_url, url);
		final ArrayList<String> images = new ArrayList<String>();
		for (ImageUnit iu : files) {
			images.add(iu.fileUrl);
		}
		imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, ImagePagerActivity.class);
				intent.putExtra("image_urls", images);
				intent.putExtra("image_index", offset);
				startActivity(intent);
			}
		});
	}

}
