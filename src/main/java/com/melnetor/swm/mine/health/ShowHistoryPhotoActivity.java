/*
 * Lists a user's history entries of one kind, either personal photos or medical reports, chosen by
 * the "type" extra (1 by default). onCreate sends the single reused GetHistoryPhotoTask for page 1
 * with 20 items. update() turns each returned JSON object into an ItemEntity with a date, a
 * description and a list of image URLs. It appends these to itemList and binds the list to a new
 * adapter.
 */
package com.melnetor.swm.mine.health;

import android.os.Bundle;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.GetHistoryPhotoTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.mine.activity.ItemEntity;
import com.melnetor.swm.mine.adapter.HistoryPhotoAdapter;
import com.daltenex.widgets.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowHistoryPhotoActivity extends BaseActivity {
	/**
	 * Page number for the reused task, starting at 1; onRefresh resets it and onLoadMore
	 * increments it.
	 */
	private int page=1;

	private XListView xListView;
	private HistoryPhotoAdapter historyPhotoAdapter;

	// 1: personal photos, 2: medical reports
	private int type;

	/**
	 * Entries from all loaded pages accumulate here, and only onRefresh clears the list.
	 */
	private ArrayList<ItemEntity> itemList = new ArrayList<ItemEntity>();

	private GetHistoryPhotoTask ghpt = new GetHistoryPhotoTask();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_history_photo);

		type = getIntent().getIntExtra("type",1);
		if(type == 1){
			setHeaderTitle("个人照片历史");
		}else if(type == 2){
			setHeaderTitle("体检报告历史");
		}

		xListView = (XListView)findViewById(R.id.xListView);
		// Pull-to-refresh and load-more are both switched off, so only the first page is requested
		// from onCreate.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		showPd("加载中");

		ghpt.setPage(page, 20, type);
		sendHttpTask(ghpt);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		// The loading dialog is closed for any finished task, before the task type is checked.
		cancelPd();
		if(task instanceof GetHistoryPhotoTask){
			// A new adapter is built on every result and given the whole accumulated list.
			historyPhotoAdapter = new HistoryPhotoAdapter(this);
			if(((GetHistoryPhotoTask) task).result.length()>0){
				if(((GetHistoryPhotoTask) task).result.length()==0){
					xListView.setPullLoadEnable(false);
				}
				for(int i=0;i<((GetHistoryPhotoTask) task).result.length();i++){
					// An entry missing a key is skipped by the catch, and the remaining entries
					// are still added.
					try {
						JSONObject curData = ((GetHistoryPhotoTask) task).result.getJSONObject(i);
						ItemEntity ie = new ItemEntity();
						ie.setDate(curData.getString("photo_day"));
						ie.setContent(curData.getString("des"));
						ie.setImageUrls(convertJsonArrayToArrayList(curData.getJSONArray("photos")));
						itemList.add(ie);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				historyPhotoAdapter.dataChanged(itemList);
			}else{
				toast("您还未上传过照片");
			}
			historyPhotoAdapter.setDate(itemList);
			xListView.setAdapter(historyPhotoAdapter);
		}
	}


	public void onRefresh() {
		itemList.clear();
		page = 1;
		ghpt.setPage(page, 20, type);
		sendHttpTask(ghpt);
	}

	public void onLoadMore() {
		page++;
		ghpt.setPage(page,20, type);
		sendHttpTask(ghpt);
	}
	/**
	 * Copies each element as a string, and any element that getString rejects is left out.
	 */
	private ArrayList<String> convertJsonArrayToArrayList(JSONArray jsonArray){
		ArrayList<String> curList = new ArrayList<String>();
		for(int i=0;i<jsonArray.length();i++){
			try {
				String imgUrl = jsonArray.getString(i);
				curList.add(imgUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return curList;
	}
}
