/*
 * Searches the user's saved favorites, either by typed text or by tapping a type button. The
 * favorites are loaded once from the favorite DAO when the screen opens. Each keystroke runs
 * search(), which picks a matcher for each favorite by its msgtype. Text and link favorites match
 * by substring on their content, while images and audio match only fixed keywords. Results go into
 * matchfas, which feeds the FavoriteAdapter and is also what onItemClick indexes into, so both
 * must refer to the same list. Tapping a result opens the detail activity for its type.
 */
package com.melnetor.swm.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.mine.adapter.FavoriteAdapter;
import com.melnetor.swm.model.Favorite;
import com.melnetor.swm.model.MsgBase;
import com.melnetor.swm.model.MsgHtml;
import com.melnetor.swm.model.MsgText;

import java.util.ArrayList;

public class SearchFavoriteActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {
	/**
	 * Full list read once in onCreate; this screen does not reload it later.
	 */
	private ArrayList<Favorite> fas;
	/**
	 * Filtered subset of fas, cleared and refilled in place by each search, so the adapter and
	 * onItemClick share one instance.
	 */
	private ArrayList<Favorite> matchfas = new ArrayList<Favorite>();
	private TextView editTxt;
	private EditText searchEdit;
	private FavoriteAdapter favoriteAdapter;
	private ListView listView;

	private View imgBtn;
	private View audioBtn;
	private View linkBtn;
	private View txtBtn;
	private View typeArea;
	private TextView noData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		favoriteAdapter = new FavoriteAdapter(SearchFavoriteActivity.this);
		setContentView(R.layout.activity_search_favorite);
		setHeaderTitle(R.string.label_favorite);
		noData = (TextView) findViewById(R.id.noData);
		searchEdit = (EditText) findViewById(R.id.searchEdit);
		searchEdit.setEnabled(true);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// With empty text every matcher returns false, so search() shows the no-data
				// label. The lines below then bring back the type buttons and hide that label,
				// while the list stays hidden.
				search();
				if (s.length() == 0) {
					typeArea.setVisibility(View.VISIBLE);
					noData.setVisibility(View.GONE);
				}
			}
		});
		editTxt = (TextView) findViewById(R.id.editText);
		editTxt.setText("搜索");
		// Hidden, yet still wired to run search() when clicked.
		editTxt.setVisibility(View.GONE);
		editTxt.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(favoriteAdapter);
		listView.setOnItemClickListener(this);
		imgBtn = findViewById(R.id.txtImg);
		audioBtn = findViewById(R.id.txtAudio);
		linkBtn = findViewById(R.id.txtLink);
		txtBtn = findViewById(R.id.txtText);
		imgBtn.setOnClickListener(this);
		audioBtn.setOnClickListener(this);
		linkBtn.setOnClickListener(this);
		txtBtn.setOnClickListener(this);

		typeArea = findViewById(R.id.typeArea);

		fas = DAOFactory.getInstance().getFavoriteDao().getFavorites();
		setLeftBtnTxt("取消");
	}

	@Override
	public void leftTxtBtnClick(View v) {
		super.leftTxtBtnClick(v);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editText:
			search();
			break;
		case R.id.txtText:
			searchByType(1);
			break;
		case R.id.txtImg:
			searchByType(2);
			break;
		case R.id.txtLink:
			searchByType(5);
			break;
		case R.id.txtAudio:
			searchByType(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Filters by exact msgtype code and ignores the search text. It also hides the keyboard before
	 * showing results.
	 */
	private void searchByType(int msgtype) {
		typeArea.setVisibility(View.GONE);
		matchfas.clear();
		int size = fas.size();
		for (int i = 0; i < size; i++) {
			Favorite fa = fas.get(i);
			if (fa.msgtype != msgtype) {
				continue;
			}
			matchfas.add(fa);
		}
		CommonUtils.hideSoftInput(this);
		// Here the adapter receives matchfas whether or not it is empty.
		if (matchfas.isEmpty()) {
			noData.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);

		} else {
			noData.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			favoriteAdapter.dataChanged(matchfas);
		}

		favoriteAdapter.dataChanged(matchfas);
	}

	/**
	 * Runs on every edit of the search field and rebuilds matchfas from fas using the matcher for
	 * each favorite's type. Types other than the four handled leave match false, so those
	 * favorites are never listed.
	 */
	private void search() {
		typeArea.setVisibility(View.GONE);
		String str = searchEdit.getText().toString();
		matchfas.clear();
		int size = fas.size();
		for (int i = 0; i < size; i++) {
			boolean match = false;
			Favorite fa = fas.get(i);
			int msgtype = fa.msgtype;
			// 1 text, 2 image, 3 audio, 5 link
			switch (msgtype) {
			case 1:
				match = matchText(fa, str);
				break;
			case 2:
				match = matchImage(str);
				break;
			case 3:
				match = matchAudio(str);
				break;
			case 5:
				match = matchHtml(fa, str);
				break;
			}
			if (match) {
				matchfas.add(fa);
			}
		}
		// When nothing matches, the adapter is not refreshed; the list is hidden instead, so its
		// old rows are not visible.
		if (matchfas.isEmpty()) {
			noData.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);

		} else {
			noData.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			favoriteAdapter.dataChanged(matchfas);
		}
	}

	/**
	 * Uses whole-string equality against fixed keywords, not a substring test. Typing one of them
	 * lists every audio favorite, and any other text lists none.
	 */
	private boolean matchAudio(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		if (str.equals("语")) {
			return true;
		}
		if (str.equals("音")) {
			return true;
		}
		if (str.equals("语音")) {
			return true;
		}
		if (str.equals("音频")) {
			return true;
		}

		return false;
	}

	/**
	 * Same keyword rule as matchAudio, with its own keyword set.
	 */
	private boolean matchImage(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		if (str.equals("图")) {
			return true;
		}
		if (str.equals("图片")) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the message already cached on the favorite, or converts it with toMsg(1, 0). The test
	 * is a case-sensitive substring match on the title, then on the intro; e.g. "news" matches a
	 * title "daily news" but not "News".
	 */
	private boolean matchHtml(Favorite fa, String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		MsgHtml msgHtml = null;
		if (fa.mMsg != null) {
			msgHtml = (MsgHtml) fa.mMsg;
		} else {
			msgHtml = (MsgHtml) fa.toMsg(1, 0);
		}
		if (msgHtml == null)
			return false;
		if (msgHtml.title.indexOf(str) >= 0) {
			return true;
		}
		if (msgHtml.intro.indexOf(str) >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Same conversion as matchHtml; the body from getText() is tested for the search string as a
	 * substring.
	 */
	private boolean matchText(Favorite fa, String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		MsgText msgText = null;
		if (fa.mMsg != null) {
			msgText = (MsgText) fa.mMsg;
		} else {
			msgText = (MsgText) fa.toMsg(1, 0);
		}
		if (msgText == null)
			return false;
		String text = msgText.getText();
		if (text.indexOf(str) >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * These activity-level TextWatcher callbacks do nothing; the search field is driven by the
	 * anonymous watcher set in onCreate.
	 */
	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = null;

		// position indexes matchfas, the list the adapter is showing.
		Favorite fa = matchfas.get(position);
		switch (fa.msgtype) {
		case 1:
			intent = new Intent(SearchFavoriteActivity.this,
					FavoriteDetailTextActivity.class);
			break;
		case 2:
			intent = new Intent(SearchFavoriteActivity.this,
					FavoriteDetailImageActivity.class);
			break;
		case 3:
			intent = new Intent(SearchFavoriteActivity.this,
					FavoriteDetailAudioActivity.class);
			break;
		case 5:
			intent = new Intent(SearchFavoriteActivity.this,
					FavoriteDetailHtmlActivity.class);
			break;

		}
		// A msgtype outside 1, 2, 3 and 5 leaves intent null, so the tap does nothing.
		if (intent != null) {
			// The detail screen receives both the favorite and a freshly converted message, under
			// separate extra keys.
			MsgBase msg = fa.toMsg(1, 0);
			intent.putExtra("com.nu.extra.favorite", fa);
			intent.putExtra("com.veltefen.extra.msg", msg);
			startActivity(intent);
		}

	}
}
