package com.melnetor.swm.mine.customer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.audio.MicPlayer;
import com.melnetor.swm.common.FileResManager;
import com.melnetor.swm.http.GetDiaryHistoryTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.model.Customer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The diary replies given to the customer "Customer id", newest as the server sends them: day,
 * text and, when there is one, a voice reply that plays on tap.
 */
public class DiaryHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private JSONArray history = new JSONArray();
	private HistoryAdapter adapter = new HistoryAdapter();
	private View noData;
	private GetDiaryHistoryTask historyTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary_history);
		setHeaderTitle("历史回复");

		noData = findViewById(R.id.noData);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		Customer customer = new Customer();
		customer.userId = getIntent().getIntExtra("Customer id", 0);
		historyTask = new GetDiaryHistoryTask(customer);
		showPd("加载中");
		sendHttpTask(historyTask);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject item = history.optJSONObject(position);
		String audio = item == null ? "" : item.optString("audio");
		if (TextUtils.isEmpty(audio)) {
			return;
		}
		FileResManager.getInstance().get(audio, new FileResManager.DownloadListener() {
			@Override
			public void onDownloadEnd(int code, String localPath) {
				if (code == 0) {
					MicPlayer.getPlayer().play(localPath);
				}
			}
		});
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task == historyTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				history = historyTask.historyArray;
				adapter.notifyDataSetChanged();
				noData.setVisibility(history.length() == 0 ? View.VISIBLE : View.GONE);
			} else {
				toast(task.getErrorMsg());
			}
		}
	}

	@Override
	protected void onDestroy() {
		MicPlayer.getPlayer().stop();
		super.onDestroy();
	}

	private class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return history.length();
		}

		@Override
		public Object getItem(int position) {
			return history.optJSONObject(position);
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
			JSONObject item = history.optJSONObject(position);
			if (item == null) {
				item = new JSONObject();
			}
			String text = item.optString("content");
			if (!TextUtils.isEmpty(item.optString("audio"))) {
				text = "[语音，点击播放] " + text;
			}
			((TextView) convertView.findViewById(R.id.rowTitle)).setText(item.optString("day"));
			((TextView) convertView.findViewById(R.id.rowDesc)).setText(text);
			return convertView;
		}
	}
}
