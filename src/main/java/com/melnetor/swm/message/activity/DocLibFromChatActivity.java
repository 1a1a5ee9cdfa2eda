package com.melnetor.swm.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.GetDocLibTag2Task;
import com.melnetor.swm.http.GetDocLibTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.message.adapter.DocLibFromChatAdapter;
import com.melnetor.swm.model.DocLibTag;
import com.melnetor.swm.widget.TagRadioButton;
import com.daltenex.widgets.xlistview.XListView;

import java.util.ArrayList;

/**
 * Document picker opened from a chat (request 117). The tags are the user's own document tags
 * (GetDocLibTag2Task); a row's send button (DocLibFromChatAdapter) returns RESULT_OK with the
 * DocLibDoc under "com.veltefen.extra.msg". Tapping a row previews the document.
 */
public class DocLibFromChatActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
		XListView.IXListViewListener, RadioGroup.OnCheckedChangeListener {
	private XListView docList;
	private RadioGroup radioGroup;
	private TagRadioButton sample;
	private TextView searchText;
	private EditText searchEdit;
	private DocLibFromChatAdapter docLibAdapter;
	private int last_tag_id = -1;
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doc_lib);
		setHeaderTitle("资料");
		String fromPage = getIntent().getStringExtra("com.nu.extra.from.page");
		docLibAdapter = new DocLibFromChatAdapter(this, ChatActivity.class.getSimpleName().equals(fromPage));

		docList = (XListView) findViewById(R.id.docListView);
		docList.setPullLoadEnable(false);
		docList.setAdapter(docLibAdapter);
		docList.setXListViewListener(this);
		docList.setPullRefreshHeight(PreferenceHelper.getInt("com.veltefen.height") / 4);
		docList.setOnItemClickListener(this);

		radioGroup = (RadioGroup) findViewById(R.id.taglRadioGroup);
		sample = (TagRadioButton) findViewById(R.id.sampleTagRadio);
		radioGroup.setOnCheckedChangeListener(this);

		searchEdit = (EditText) findViewById(R.id.searchEdit);
		searchText = (TextView) findViewById(R.id.searchTxt);
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				searchText.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
			}
		});
		searchText.setOnClickListener(this);

		sendHttpTask(new GetDocLibTag2Task(-1));
		showPd("加载中");
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		TagRadioButton n = (TagRadioButton) group.findViewById(checkedId);
		if (n == null)
			return;
		fillList(((DocLibTag) n.getTag()).tagid);
	}

	private void fillList(int tagid) {
		if (last_tag_id == tagid)
			return;
		last_tag_id = tagid;
		sendHttpTask(new GetDocLibTask(tagid, 0, 1000));
	}

	/**
	 * One radio button per tag, laid out like the sample button; the first is selected. With no
	 * tags of his own the user gets all documents (tag 0).
	 */
	private void updateTag(ArrayList<DocLibTag> tags) {
		ViewGroup.LayoutParams params = sample.getLayoutParams();
		radioGroup.removeAllViews();
		TagRadioButton first = null;
		for (DocLibTag tag : tags) {
			TagRadioButton newRadio = new TagRadioButton(this);
			if (first == null)
				first = newRadio;
			newRadio.setText(tag.name);
			newRadio.setVisibility(View.VISIBLE);
			radioGroup.addView(newRadio, params);
			newRadio.setPadding(sample.getPaddingLeft(), sample.getPaddingTop(), sample.getPaddingRight(), sample.getPaddingBottom());
			newRadio.setTag(tag);
		}
		if (first != null) {
			first.setChecked(true);
		} else {
			fillList(0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the XListView header row.
		if (docLibAdapter.getItem(position - 1) == null)
			return;
		ViewFlipper viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
		if (viewFlipper != null) {
			view = viewFlipper.getCurrentView();
			if (view == null)
				return;
		}
		String url = (String) view.getTag(R.id.view_tag_url);
		if (url == null || url.length() == 0)
			return;
		Intent i = new Intent(getBaseContext(), WebViewActivity.class);
		i.putExtra("com.nu.extra.url", url);
		i.putExtra("com.nu.extra.title", (String) view.getTag(R.id.view_tag_title));
		i.putExtra("com.nu.extra.desc", (String) view.getTag(R.id.view_tag_desc));
		i.putExtra("com.nu.extra.icon", (String) view.getTag(R.id.view_tag_icon));
		startActivity(i);
	}

	@Override
	public void onRefresh() {
		sendHttpTask(new GetDocLibTask(last_tag_id < 0 ? 0 : last_tag_id, 0, 1000));
	}

	@Override
	public void onLoadMore() {
		GetDocLibTask task = new GetDocLibTask(0, ++page, 20);
		task.setIsFocus(0);
		task.setTitle(searchEdit.getText().toString());
		sendHttpTask(task);
	}

	@Override
	public void onClick(View v) {
		if (v == searchText) {
			showPd("加载中");
			page = 1;
			GetDocLibTask task = new GetDocLibTask(0, page, 20);
			task.setIsFocus(0);
			task.setTitle(searchEdit.getText().toString());
			sendHttpTask(task);
		}
	}

	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof GetDocLibTag2Task) {
			cancelPd();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				updateTag(((GetDocLibTag2Task) task).tags);
			} else {
				fillList(0);
			}
		} else if (task instanceof GetDocLibTask) {
			cancelPd();
			docList.stopRefresh();
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				GetDocLibTask t = (GetDocLibTask) task;
				docLibAdapter.dataChanged(t.docs, t.flipper);
			}
		}
	}
}
