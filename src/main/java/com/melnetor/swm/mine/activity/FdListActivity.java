package com.melnetor.swm.mine.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.FeedBackTask;
import com.melnetor.swm.http.HttpTask;

/**
 * 意见反馈: the user picks one feedback kind, as ComplaintActivity lists its reasons, writes the
 * content and sends both with FeedBackTask.
 */
public class FdListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/** Each kind's position plus 1 is its type code. */
	private String[] names = new String[] { "功能建议", "使用问题", "内容错误", "其他" };

	private int selected = -1;
	private EditText contentEdit;
	private FeedbackAdapter adapter = new FeedbackAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fd_list);
		setHeaderTitle("意见反馈");
		setRightBtnTxt("发送");

		contentEdit = (EditText) findViewById(R.id.fdContent);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Send stays disabled until a kind is picked.
		enableRightTxtBtn(false);
	}

	@Override
	public void rightTxtBtnClick(View v) {
		showPd("发送中");
		sendHttpTask(new FeedBackTask(selected + 1, contentEdit.getText().toString().trim()));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		enableRightTxtBtn(true);
		selected = position;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof FeedBackTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				finish();
				toast("反馈成功");
			} else {
				toast(task.getErrorMsg());
			}
		}
	}

	private class FeedbackAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return names[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_complaint, null);
			}
			((TextView) convertView.findViewById(R.id.complaintName)).setText(names[position]);
			convertView.findViewById(R.id.arrow).setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
