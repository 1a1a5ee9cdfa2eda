package com.melnetor.swm.mine.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.ChooseImageActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.http.CreateCalendarTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.UpdateCalendarTask;
import com.melnetor.swm.http.UploadTask;
import com.melnetor.swm.mine.adapter.CalPicAdapter;
import com.melnetor.swm.model.CalendarEvent;
import com.melnetor.swm.model.ImageText;
import com.melnetor.swm.model.ImgItem;
import com.daltenex.utils.image.BitmapUtil;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Creates a reminder (title, text, time, one picture) on each of the dates in "dateList", or edits
 * the event given as "calEvent". Created events go to the server with CreateCalendarTask, whose
 * answer stores them and registers their alarms; an edit goes out with UpdateCalendarTask and its
 * alarm is registered again. With "com.nu.extra.from.page" = "for_result" nothing is sent: the
 * events are handed back as "eventList". The result for CalEventListActivity is the created event
 * of its day under "calEvent".
 */
public class CreateCalEventActivity extends ChooseImageActivity {

	private EditText titleEdit;
	private EditText contentEdit;
	private TextView timeTxt;
	private CalPicAdapter picAdapter;
	private ArrayList<ImgItem> pics = new ArrayList<ImgItem>();

	private String fromPage;
	private ArrayList<DateTime> dateList;
	private DateTime date;
	private CalendarEvent editEvent;
	private String time;

	private CreateCalendarTask createTask;
	private UpdateCalendarTask updateTask;
	private UploadTask uploadTask;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_cal_event);

		Intent intent = getIntent();
		fromPage = intent.getStringExtra("com.nu.extra.from.page");
		dateList = (ArrayList<DateTime>) intent.getSerializableExtra("dateList");
		if (dateList == null) {
			dateList = new ArrayList<DateTime>();
		}
		date = (DateTime) intent.getSerializableExtra("date");
		editEvent = (CalendarEvent) intent.getSerializableExtra("calEvent");

		titleEdit = (EditText) findViewById(R.id.calEventTitle);
		contentEdit = (EditText) findViewById(R.id.calEventContent);
		timeTxt = (TextView) findViewById(R.id.calEventTime);
		TextView datesTxt = (TextView) findViewById(R.id.calEventDates);
		GridView picGrid = (GridView) findViewById(R.id.calEventPics);
		picAdapter = new CalPicAdapter(this);
		picAdapter.setData(pics);
		picGrid.setAdapter(picAdapter);
		picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == pics.size()) {
					getImage(view);
				} else {
					removePic(position);
				}
			}
		});

		setRightBtnTxt("完成");
		if (editEvent != null) {
			setHeaderTitle("编辑提醒");
			titleEdit.setText(editEvent.eventTitle);
			time = editEvent.getTime();
			datesTxt.setText(editEvent.getDate());
			if (editEvent.imgTxtList != null && editEvent.imgTxtList.size() > 0) {
				ImageText it = editEvent.imgTxtList.get(0);
				contentEdit.setText(it.text);
				if (!TextUtils.isEmpty(it.img)) {
					ImgItem item = new ImgItem();
					item.url = it.img;
					pics.add(item);
				}
			} else {
				contentEdit.setText(editEvent.eventContent);
			}
		} else {
			setHeaderTitle("新建提醒");
			time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
			StringBuilder sb = new StringBuilder();
			for (DateTime d : dateList) {
				if (sb.length() > 0) {
					sb.append("，");
				}
				sb.append(d.format("YYYY-MM-DD"));
			}
			datesTxt.setText(sb.toString());
		}
		timeTxt.setText(time);
		picAdapter.notifyDataSetChanged();
	}

	public void selectTime(View v) {
		String[] hm = time.split(":");
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				time = String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minute);
				timeTxt.setText(time);
			}
		}, Integer.parseInt(hm[0]), Integer.parseInt(hm[1]), true).show();
	}

	private void removePic(final int position) {
		new AlertDialog.Builder(this).setMessage("删除这张图片？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pics.remove(position);
						picAdapter.notifyDataSetChanged();
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void handleCaptureResult(int resultCode, Intent data) {
		super.handleCaptureResult(resultCode, data);
		if (resultCode == RESULT_OK) {
			uploadImage(mCurrentPhotoPath);
		}
	}

	@Override
	protected void handleGalleryResult(int resultCode, Intent data) {
		super.handleGalleryResult(resultCode, data);
		if (resultCode == RESULT_OK) {
			uploadImage(mCurrentPhotoPath);
		}
	}

	private void uploadImage(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		ImgItem item = new ImgItem();
		item.path = path;
		pics.clear();
		pics.add(item);
		picAdapter.notifyDataSetChanged();
		showPd("正在上传图片");
		uploadTask = new UploadTask(BitmapUtil.bitmap2Bytes(BitmapUtil.getBitmap(path, 720, 1280)));
		uploadTask.mimeType = "image/jpeg";
		item.httpTaskId = uploadTask.getTaskId();
		sendHttpTask(uploadTask);
	}

	private ArrayList<ImageText> buildContent() {
		ArrayList<ImageText> list = new ArrayList<ImageText>();
		ImageText it = new ImageText();
		it.text = contentEdit.getText().toString();
		it.img = pics.isEmpty() ? "" : pics.get(0).url;
		list.add(it);
		return list;
	}

	private void fillEvent(CalendarEvent event) {
		event.eventTitle = titleEdit.getText().toString().trim();
		event.eventContent = contentEdit.getText().toString();
		event.imgTxtList = buildContent();
	}

	@Override
	public void rightTxtBtnClick(View v) {
		if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
			toast("请输入提醒标题");
			return;
		}
		if (!pics.isEmpty() && pics.get(0).url == null) {
			toast("图片正在上传");
			return;
		}
		if (editEvent != null) {
			fillEvent(editEvent);
			editEvent.setTime(time);
			showPd("正在保存");
			updateTask = new UpdateCalendarTask(editEvent, UpdateCalendarTask.OPT_UPDATE);
			sendHttpTask(updateTask);
			return;
		}
		if (dateList.isEmpty()) {
			toast("请选择日期");
			return;
		}
		if ("for_result".equals(fromPage)) {
			ArrayList<CalendarEvent> eventList = new ArrayList<CalendarEvent>();
			for (DateTime d : dateList) {
				CalendarEvent event = new CalendarEvent();
				fillEvent(event);
				event.set(d.format("YYYY-MM-DD"), time);
				eventList.add(event);
			}
			Intent intent = new Intent();
			intent.putExtra("eventList", eventList);
			setResult(RESULT_OK, intent);
			finish();
			return;
		}
		ArrayList<String> dates = new ArrayList<String>();
		for (DateTime d : dateList) {
			dates.add(d.format("YYYY-MM-DD"));
		}
		CalendarEvent event = new CalendarEvent();
		fillEvent(event);
		event.set(dates.get(0), time);
		showPd("正在保存");
		createTask = new CreateCalendarTask(dates, event);
		sendHttpTask(createTask);
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task == uploadTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				for (ImgItem item : pics) {
					if (item.httpTaskId == task.getTaskId()) {
						item.url = uploadTask.url;
					}
				}
			} else {
				pics.clear();
				toast(task.getErrorMsg());
			}
			picAdapter.notifyDataSetChanged();
		} else if (task == updateTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				CommonUtils.deleteAlarm(editEvent.eventId);
				CommonUtils.registerAlarm(editEvent);
				Intent intent = new Intent();
				intent.putExtra("calEvent", editEvent);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				toast(task.getErrorMsg());
			}
		} else if (task == createTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				CalendarEvent result = createTask.calEvent;
				if (result.eventList != null && !result.eventList.isEmpty()) {
					result = result.eventList.get(0);
					String day = date == null ? null : date.format("YYYY-MM-DD");
					for (CalendarEvent e : createTask.calEvent.eventList) {
						if (e.getDate().equals(day)) {
							result = e;
						}
					}
				}
				Intent intent = new Intent();
				intent.putExtra("calEvent", result);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				toast(task.getErrorMsg());
			}
		}
	}
}
