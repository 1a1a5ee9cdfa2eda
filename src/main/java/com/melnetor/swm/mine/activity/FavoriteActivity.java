package com.melnetor.swm.mine.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.FavoriteDaoImpl;
import com.melnetor.swm.http.AddFavoriteLabelTask;
import com.melnetor.swm.http.DelFavoriteTask;
import com.melnetor.swm.http.GetFavoritesTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.mine.adapter.FavoriteAdapter;
import com.melnetor.swm.model.Favorite;
import com.melnetor.swm.model.MsgBase;

import java.util.ArrayList;

/**
 * 我的收藏. Shows the stored favourites, then loads every page from the server. Opened from a chat
 * ("com.nu.extra.from.page" = "ChatActivity") a tap returns the favourite as a message of that
 * chat under "com.veltefen.extra.msg"; otherwise a tap opens the detail screen of its type.
 */
public class FavoriteActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private static final int PAGE_SIZE = 20;

	private ListView listView;
	private View noData;
	private FavoriteAdapter favoriteAdapter;
	private FavoriteDaoImpl favoriteDao = DAOFactory.getInstance().getFavoriteDao();

	private ArrayList<Favorite> favorites = new ArrayList<Favorite>();
	private ArrayList<Favorite> loadedList = new ArrayList<Favorite>();
	private ArrayList<Favorite> selectedList = new ArrayList<Favorite>();
	private int page = 1;

	private boolean isFromChat = false;
	private int msgCategory;
	private int sessionId;
	private boolean isEdit = false;

	private Favorite labelFavorite;
	private String labelKeyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		setHeaderTitle("我的收藏");

		isFromChat = "ChatActivity".equals(getIntent().getStringExtra("com.nu.extra.from.page"));
		msgCategory = getIntent().getIntExtra("com.nu.extra.msgcategory", 1);
		sessionId = getIntent().getIntExtra("com.nu.extra.sessionid", 0);

		listView = (ListView) findViewById(R.id.listView);
		noData = findViewById(R.id.noData);
		favoriteAdapter = new FavoriteAdapter(this);
		favoriteAdapter.setSelected(selectedList);
		listView.setAdapter(favoriteAdapter);
		listView.setOnItemClickListener(this);
		if (!isFromChat) {
			setRightBtnTxt("编辑");
			listView.setOnItemLongClickListener(this);
		}

		favorites = favoriteDao.getFavorites();
		showList();

		loadPage();
	}

	private void loadPage() {
		GetFavoritesTask task = new GetFavoritesTask(0);
		task.setPage(page);
		sendHttpTask(task);
	}

	private void showList() {
		favoriteAdapter.dataChanged(favorites);
		noData.setVisibility(favorites.isEmpty() ? View.VISIBLE : View.GONE);
	}

	public void toSearch(View v) {
		startActivity(new Intent(this, SearchFavoriteActivity.class));
	}

	@Override
	public void rightTxtBtnClick(View v) {
		if (!isEdit) {
			setEditMode(true);
		} else if (!selectedList.isEmpty()) {
			showPd("正在删除");
			sendHttpTask(new DelFavoriteTask(new ArrayList<Favorite>(selectedList)));
		}
	}

	@Override
	public void leftTxtBtnClick(View v) {
		setEditMode(false);
	}

	private void setEditMode(boolean edit) {
		isEdit = edit;
		selectedList.clear();
		if (edit) {
			setLeftBtnTxt("取消");
			setRightBtnTxt("删除");
			enableRightTxtBtn(false);
		} else {
			hideLeftTxt();
			showLeftBtn();
			setRightBtnTxt("编辑");
			enableRightTxtBtn(true);
		}
		favoriteAdapter.setEditMode(edit);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Favorite fa = favorites.get(position);
		if (isEdit) {
			Favorite found = null;
			for (Favorite item : selectedList) {
				if (item.favoriteId == fa.favoriteId) {
					found = item;
					break;
				}
			}
			if (found != null) {
				selectedList.remove(found);
			} else {
				selectedList.add(fa);
			}
			enableRightTxtBtn(!selectedList.isEmpty());
			favoriteAdapter.notifyDataSetChanged();
			return;
		}
		if (isFromChat) {
			MsgBase msg = fa.toMsg(msgCategory, sessionId);
			if (msg == null) {
				toast("该收藏无法发送");
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("com.veltefen.extra.msg", msg);
			setResult(RESULT_OK, intent);
			finish();
			return;
		}
		Intent intent = null;
		switch (fa.msgtype) {
		case 1:
			intent = new Intent(this, FavoriteDetailTextActivity.class);
			break;
		case 2:
			intent = new Intent(this, FavoriteDetailImageActivity.class);
			break;
		case 3:
			intent = new Intent(this, FavoriteDetailAudioActivity.class);
			break;
		case 5:
			intent = new Intent(this, FavoriteDetailHtmlActivity.class);
			break;
		}
		if (intent != null) {
			intent.putExtra("com.nu.extra.favorite", fa);
			intent.putExtra("com.veltefen.extra.msg", fa.toMsg(1, 0));
			startActivity(intent);
		}
	}

	/**
	 * A long press names the favourite; the label is kept as its keywords.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (isEdit) {
			return false;
		}
		final Favorite fa = favorites.get(position);
		final EditText edit = new EditText(this);
		edit.setText(fa.keywords);
		new AlertDialog.Builder(this).setTitle("添加标签").setView(edit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						labelFavorite = fa;
						labelKeyword = edit.getText().toString().trim();
						showPd("正在保存");
						sendHttpTask(new AddFavoriteLabelTask((int) fa.favoriteId, labelKeyword));
					}
				}).setNegativeButton("取消", null).show();
		return true;
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof GetFavoritesTask) {
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				GetFavoritesTask t = (GetFavoritesTask) task;
				loadedList.addAll(t.favoriteList);
				if (t.favoriteList.size() >= PAGE_SIZE) {
					page++;
					loadPage();
				} else {
					// The task keeps only the last page in the database, so all pages are stored
					// again once the last one is in.
					favoriteDao.clear(true, true);
					for (Favorite f : loadedList) {
						favoriteDao.save(f);
					}
					favorites = loadedList;
					showList();
				}
			}
		} else if (task instanceof DelFavoriteTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				for (Favorite del : ((DelFavoriteTask) task).faList) {
					for (int i = favorites.size() - 1; i >= 0; i--) {
						if (favorites.get(i).favoriteId == del.favoriteId) {
							favorites.remove(i);
						}
					}
				}
				setEditMode(false);
				showList();
			} else {
				toast(task.getErrorMsg());
			}
		} else if (task instanceof AddFavoriteLabelTask) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				labelFavorite.keywords = labelKeyword;
				favoriteDao.update(labelFavorite);
				favoriteAdapter.dataChanged(favorites);
			} else {
				toast(task.getErrorMsg());
			}
		}
	}
}
