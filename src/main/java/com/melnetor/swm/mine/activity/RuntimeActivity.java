/*
 * Shows a live status list of the app's uptime and this process's memory use, refreshed once a
 * second. Each row is an RTItem whose update() computes fresh text. The adapter inflates each
 * row's view once and caches that view and its content TextView on the item. run() is posted on
 * the main-looper handler; it rewrites those cached views and then re-posts itself. onDestroy
 * removes the pending callback so the loop stops with the activity.
 */
package com.melnetor.swm.mine.activity;

import android.app.ActivityManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.XApp;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;

import java.util.ArrayList;

public class RuntimeActivity extends BaseActivity implements Runnable{

	private ArrayList<RTItem> mItems = new ArrayList<RTItem>();
	private RuntimeAdapter adapter = new RuntimeAdapter();
	
	/**
	 * Bound to the main looper because run() touches views directly.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_runtime);
		setHeaderTitle("运行状态");

		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);

		createItems();
		adapter.notifyDataSetChanged();
		
		// run() skips items whose view is still null, so refreshes only take effect once getView
		// has built the rows.
		handler.postDelayed(this, 100);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without this the handler would keep re-posting run() after the activity is gone.
		handler.removeCallbacks(this);
	}
	
	/*----------------------------------
	 * Private Methods
	 *---------------------------------*/
	private void createItems() {
		uptimeItem();
		memItem();
	}
	
	private void uptimeItem() {
		RTItem item = new RTItem() {
			@Override
			String update() {
				return CommonUtils.uptimeString(XApp.getInstance().uptime());
			}
		};
		item.icon_resid = R.drawable.em_231a;
		item.title = "运行时长";
		item.content = CommonUtils.uptimeString(XApp.getInstance().uptime());
		mItems.add(item);
	}
	
	private void memItem() {
		RTItem item = new RTItem() {
			@Override
			String update() {
				ActivityManager am = (ActivityManager) XApp.getInstance().getSystemService(ACTIVITY_SERVICE);
				if (am == null) {
					return "null";
				}
				// Asks for a single pid, the current process. The null and empty checks return the
				// text "null" instead of failing. A total PSS of 51200 KB prints as 50.00M.
				Debug.MemoryInfo[] infoe = am.getProcessMemoryInfo(new int[] {android.os.Process.myPid()});
				if (infoe == null) {
					return "null";
				}
				if (infoe.length == 0) {
					return "null";
				}
				//fixme(仅仅是当前进程的,不是app使用的总内存)
				// getTotalPss() is in KB
				return String.format("%.2fM", (float)infoe[0].getTotalPss()/1024);
			}
		};
		item.icon_resid = R.drawable.em_1f193;
		item.title = "内存占用";
		item.content = CommonUtils.uptimeString(XApp.getInstance().uptime());
		mItems.add(item);
	}
	
	/**
	 * Each row carries its own cached view and content TextView, so it is inflated once and
	 * afterwards refreshed in place.
	 */
	abstract private class RTItem {
		int icon_resid;
		String title;
		String content;
		View view;
		TextView cntView;

		abstract String update();
	}

	class RuntimeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItems.size();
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
			RTItem item = mItems.get(position);
			View view;
			// convertView is not used; reuse comes from the view cached on the item, so every row
			// keeps its own view.
			if (item.view != null) {
				view = item.view;
			}
			else {
				view = LayoutInflater.from(RuntimeActivity.this).inflate(R.layout.item_runtime, null);
				item.view = view;
			}
			ImageView iconView = (ImageView) view.findViewById(R.id.icon);
			TextView titleView = (TextView) view.findViewById(R.id.title);
			TextView cntView = (TextView) view.findViewById(R.id.content);
			item.cntView = cntView;
			iconView.setImageResource(item.icon_resid);
			titleView.setText(item.title);
			cntView.setText(item.content);
			return view;
		}
	}

	@Override
	public void run() {
		// update() runs only for rows that have been drawn, because getView sets cntView together
		// with view.
		for (RTItem item : mItems) {
			if (item.view == null) {
				continue;
			}
			item.content = item.update();
			item.cntView.setText(item.content);
		}
		handler.postDelayed(this, 1000);
		// Invalidating the data set makes the list call getView again, which re-applies
		// item.content to the cached views.
		adapter.notifyDataSetInvalidated();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
}
