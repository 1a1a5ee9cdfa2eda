package com.melnetor.swm.mine.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 崩溃日志: the crashlog_yyyyMMdd_HHmmss.log files CrashHandler writes to external storage, newest
 * first; a tap shows the log.
 */
public class CrashLogActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ArrayList<File> logs = new ArrayList<File>();
	private LogAdapter adapter = new LogAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crash_log);
		setHeaderTitle("崩溃日志");

		File[] files = Environment.getExternalStorageDirectory().listFiles();
		if (files != null) {
			for (File f : files) {
				String name = f.getName();
				if (f.isFile() && name.length() == 28 && name.startsWith("crashlog_") && name.endsWith(".log")) {
					logs.add(f);
				}
			}
		}
		// The date in the name sorts as text, so reverse name order is newest first.
		Collections.sort(logs);
		Collections.reverse(logs);

		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.noData).setVisibility(logs.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File f = logs.get(position);
		new AlertDialog.Builder(this).setTitle(f.getName()).setMessage(read(f))
				.setPositiveButton("关闭", null).show();
	}

	private String read(File f) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
		} catch (IOException e) {
			sb.append(e.toString());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return sb.toString();
	}

	private class LogAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return logs.size();
		}

		@Override
		public Object getItem(int position) {
			return logs.get(position);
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
			File f = logs.get(position);
			((TextView) convertView.findViewById(R.id.rowTitle)).setText(f.getName());
			((TextView) convertView.findViewById(R.id.rowDesc)).setText(f.length() + " 字节");
			return convertView;
		}
	}
}
