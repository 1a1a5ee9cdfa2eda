package com.melnetor.swm.mine.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.CreateCalendarTask;
import com.melnetor.swm.http.GetTemplateTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.model.CalTemplate;
import com.melnetor.swm.model.CalTemplateCategory;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lists the templates of one leaf category ("category"). A row opens the template's detail page,
 * its check box picks it; "下一步" asks for the start date and previews the picked templates'
 * events in CalPreviewActivity ("templateList").
 */
public class CalTemplateListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ArrayList<CalTemplate> templateList = new ArrayList<CalTemplate>();
	private ArrayList<CalTemplate> selectedList = new ArrayList<CalTemplate>();
	private TemplateAdapter adapter = new TemplateAdapter();
	private View noData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cal_template_list);

		CalTemplateCategory category = (CalTemplateCategory) getIntent().getSerializableExtra("category");
		setHeaderTitle(category == null ? "模板" : category.name);
		setRightBtnTxt("下一步");
		enableRightTxtBtn(false);

		noData = findViewById(R.id.noData);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		if (category != null) {
			showPd("正在加载数据");
			sendHttpTask(new GetTemplateTask(category.id));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, CalTemplateDetailActivity.class);
		intent.putExtra("id", templateList.get(position).id);
		startActivity(intent);
	}

	private void toggle(CalTemplate template) {
		if (selectedList.contains(template)) {
			selectedList.remove(template);
		} else {
			selectedList.add(template);
		}
		enableRightTxtBtn(!selectedList.isEmpty());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void rightTxtBtnClick(View v) {
		Calendar cal = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				toPreview(year, month + 1, dayOfMonth);
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle("选择开始日期");
		dialog.show();
	}

	private void toPreview(int year, int month, int day) {
		for (CalTemplate t : selectedList) {
			t.startYear = String.valueOf(year);
			t.startMonth = String.valueOf(month);
			t.startDay = String.valueOf(day);
			t.startDate = year + "-" + month + "-" + day;
		}
		Intent intent = new Intent(this, CalPreviewActivity.class);
		intent.putExtra("templateList", new ArrayList<CalTemplate>(selectedList));
		startActivity(intent);
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof GetTemplateTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				templateList = ((GetTemplateTask) task).templateList;
				adapter.notifyDataSetChanged();
				noData.setVisibility(templateList.isEmpty() ? View.VISIBLE : View.GONE);
			} else {
				toast(task.getErrorMsg());
			}
		} else if (task instanceof CreateCalendarTask) {
			// The reminders made from the preview were sent, so the template pages close.
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				finish();
			}
		}
	}

	private class TemplateAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return templateList.size();
		}

		@Override
		public Object getItem(int position) {
			return templateList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_mine_list_row, null);
			}
			final CalTemplate template = templateList.get(position);
			((TextView) convertView.findViewById(R.id.rowTitle)).setText(template.name);
			((TextView) convertView.findViewById(R.id.rowDesc)).setText(template.desc + "（" + template.eventCnt + "个提醒）");
			CheckBox check = (CheckBox) convertView.findViewById(R.id.rowCheck);
			check.setVisibility(View.VISIBLE);
			check.setClickable(true);
			check.setChecked(selectedList.contains(template));
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle(template);
				}
			});
			return convertView;
		}
	}
}
