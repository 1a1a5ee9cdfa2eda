package com.melnetor.swm.mine.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.mine.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * 我的文件: browses the folder "path" (a sub folder opens a new instance) and opens a tapped file
 * in an app that can show it.
 */
public class MyLocalFilesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private File[] files = new File[0];
	private FilesAdapter adapter = new FilesAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_local_files);
		setHeaderTitle("我的文件");

		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			toastL("没有SD卡");
			finish();
			return;
		}
		String path = getIntent().getStringExtra("path");
		File[] list = path == null ? null : new File(path).listFiles();
		if (list != null) {
			files = list;
			// Folders first, then by name.
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					if (a.isDirectory() != b.isDirectory()) {
						return a.isDirectory() ? -1 : 1;
					}
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
		}
		findViewById(R.id.noData).setVisibility(files.length == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = files[position];
		if (file.isDirectory()) {
			Intent intent = new Intent(this, MyLocalFilesActivity.class);
			intent.putExtra("path", file.getAbsolutePath());
			startActivity(intent);
			return;
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileType(file.getAbsolutePath()));
		Uri uri = FileProvider.getUriForFile(this, "com.melnetor.swm.fileprovider", file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, type == null ? "*/*" : type);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			toast("没有可以打开此文件的应用");
		}
	}

	private class FilesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return files.length;
		}

		@Override
		public Object getItem(int position) {
			return files[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_mine_select_file, null);
			}
			File file = files[position];
			ImageView typeImage = (ImageView) convertView.findViewById(R.id.avatar);
			((TextView) convertView.findViewById(R.id.fileName)).setText(file.getName());
			TextView size = (TextView) convertView.findViewById(R.id.fileSize);
			if (file.isDirectory()) {
				typeImage.setImageResource(R.drawable.ic_mine_file_directory);
				size.setText(FileUtils.formatFileSize(FileUtils.getFileSizes(file)));
			} else {
				typeImage.setImageResource(R.drawable.ic_file_unknow);
				size.setText(FileUtils.formatFileSize(FileUtils.getFileSize(file)));
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
			((TextView) convertView.findViewById(R.id.fileTime)).setText(format.format(new Date(file.lastModified())));
			// This screen only opens files; the send action belongs to SelectLocalFileToSendActivity.
			convertView.findViewById(R.id.send).setVisibility(View.GONE);
			return convertView;
		}
	}
}
