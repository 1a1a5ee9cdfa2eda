/*
 * Browses a document library grouped by tags. A row of radio buttons lists the child tags of a
 * root tag, and checking one fills the list with that tag's documents. Tags and documents come
 * from the local DAO when they were fetched within the last day; otherwise HTTP tasks fetch them,
 * and update rebuilds the buttons or the list from the results. Tapping a document opens its URL
 * in a web view. Outside chat, a long press offers favoriting or forwarding, and the search box
 * sends title searches through the same document task.
 */
package com.melnetor.swm.message.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.ContactActivityHelper;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.http.AddFavoriteTask;
import com.melnetor.swm.http.GetDocLibTagTask;
import com.melnetor.swm.http.GetDocLibTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.message.adapter.DocLibAdapter;
import com.melnetor.swm.model.DocLibDoc;
import com.melnetor.swm.model.DocLibFlipper;
import com.melnetor.swm.model.DocLibTag;
import com.melnetor.swm.model.MsgBase;
import com.melnetor.swm.model.MsgHtml;
import com.melnetor.swm.model.User;
import com.melnetor.swm.widget.TagRadioButton;
import com.daltenex.widgets.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class DocLibActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemLongClickListener, RadioGroup.OnCheckedChangeListener {
	private XListView docList;
	private RadioGroup radioGroup;
	private TagRadioButton sample;
	/**
	 * True only when the caller's page extra equals ChatActivity's simple name. It is passed to
	 * the adapter and turns off the long-press menu.
	 */
	boolean fromChat = true;

	private int root_tag_id = -1;
	/**
	 * Holds the tag whose documents are shown. fillList compares against it to skip reloading the
	 * same tag, and onRefresh reloads it.
	 */
	private int last_tag_id = -1;
	private DocLibAdapter docLibAdapter;
	private MsgHtml msgHtml;
	private String fromPage;
	/**
	 * Records, per tag id, when its child tags were last requested from the server. The map is
	 * static, so the one-day window holds across instances of this screen.
	 */
	public static HashMap<Integer,Long> lastTagSyncTime = new HashMap<Integer,Long>();
	/**
	 * A single timestamp shared by all tags, so fetching documents for any tag restarts the
	 * one-day window for every tag.
	 */
	private static long lastDocSyncTime;
    private TextView searchText;
	private EditText searchEdit;
	private View searchView;
	/**
	 * Set by a long press so the touch listener can consume the release that follows it.
	 */
	private boolean isLongClick=false;
	/**
	 * Search page number. onLoadMore increments it before requesting, while the search button
	 * sends it unchanged.
	 */
	private int page=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doc_lib);

		// get parameters
		String  fromPageName=getIntent().getStringExtra("com.nu.extra.from.page");
		root_tag_id = getIntent().getIntExtra("com.nu.extra.root_tagid", -1);
		String rootName =getIntent().getStringExtra("com.nu.extra.root_tagname");
		fromPage= getIntent().getStringExtra("com.nu.extra.from.page");
		if(rootName != null && rootName.length() > 0){
			this.setHeaderTitle(rootName);
		}else {
			this.setHeaderTitle("资料");
		}
		String chatActivityName =ChatActivity.class.getSimpleName();

		if(fromPageName!=null && fromPageName.equals(chatActivityName)){
			fromChat=true;
		}else {
			fromChat=false;
		}
		
		docLibAdapter = new DocLibAdapter(this,fromChat);
		
		docList = (XListView) findViewById(R.id.docListView);
		docList.setPullLoadEnable(false);
		docList.setAdapter(docLibAdapter);
		
		radioGroup = (RadioGroup) findViewById(R.id.taglRadioGroup);
		sample = (TagRadioButton) findViewById(R.id.sampleTagRadio);
		
		this.searchView =findViewById(R.id.searchView);
		this.searchEdit =(EditText)findViewById(R.id.searchEdit);
		this.searchText =(TextView) findViewById(R.id.searchTxt);
		
		// Keeps the search button visible only while the search field has focus.
		this.searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					searchText.setVisibility(View.VISIBLE);
				}else{
					searchText.setVisibility(View.GONE);
				}
			}
		});

		searchText.setOnClickListener(this);
		fillTagList(root_tag_id);
		
		docList.setXListViewListener(this);
		
		radioGroup.setOnCheckedChangeListener(this);
		// The pull distance needed to refresh is a quarter of the stored height preference.
		docList.setPullRefreshHeight(PreferenceHelper.getInt("com.veltefen.height")/4);
		
		docList.setOnItemClickListener(this);
		docList.setOnItemLongClickListener(this);
		//swallow the release that follows a long click
		docList.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Consuming this release keeps an item click from firing after a long press. Each
				// new press clears the flag, so only the release right after the long press is
				// swallowed.
				if(isLongClick&&event.getAction()==MotionEvent.ACTION_UP)
				{
					isLongClick=false;
					return true;
				}
				if(event.getAction()==MotionEvent.ACTION_DOWN)isLongClick=false;
				return v.onTouchEvent(event);
			}
		
		});
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		TagRadioButton n = (TagRadioButton) group.findViewById(checkedId);
		// The checked id can match no button, such as -1 when the check is cleared; nothing is
		// loaded in that case.
		if(n == null)
			return;
		
		DocLibTag t = (DocLibTag) n.getTag();
		fillList(t);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		Object obj = docLibAdapter.getItem(position-1);
		ViewFlipper viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
		
		if(viewFlipper != null){
			view = viewFlipper.getCurrentView();
			if(view == null){
				return;
			}
		}

		// Rows carry their link, title, description and icon as view tags, and a row with a
		// ViewFlipper reads them from the page currently showing. A tap on a row with no URL does
		// nothing.
		String url = (String) view.getTag(R.id.view_tag_url);

		String titile = (String) view.getTag(R.id.view_tag_title);
		String desc = (String) view.getTag(R.id.view_tag_desc);
		String icon = (String) view.getTag(R.id.view_tag_icon);

		if(url != null && url.length() != 0){
			Intent i = new Intent(getBaseContext(), WebViewActivity.class);
			i.putExtra("com.nu.extra.url", url);
			i.putExtra("com.nu.extra.title", titile);
			i.putExtra("com.nu.extra.desc", desc);
			i.putExtra("com.nu.extra.icon", icon);
			i.putExtra("com.veltefen.extra.share", true);
			startActivity(i);
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		// Set before any check, so the next release is swallowed even when this method returns
		// false and no menu appears.
		isLongClick=true;
		// List positions run one ahead of adapter indexes, so position 1 reads item 0.
		Object o = docLibAdapter.getItem(position-1);
		if(! (o instanceof DocLibDoc))
			return false;
		DocLibDoc doc = (DocLibDoc) o;
		if(doc == null)
			return false;
		
		if(doc.url == null || doc.url.length() == 0)
			return false;
		
		// Returning false leaves the press unconsumed, so documents listed for chat get no menu.
		if(fromChat){
			return false;
		}else{
			final DocLibDoc fdoc = doc;
			String[] items = {"收藏", "转发"};
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle("操作").setItems(items,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {

									// The message is rebuilt on each choice and kept in msgHtml.
									// Index 0 favorites it and index 1 forwards it.
									msgHtml = fdoc.toMsg(0, 1);

									switch (which) {
									case 0:
										favorite(msgHtml);
										break;
									case 1:
										forward(msgHtml);
										break;

									default:
										msgHtml = null;
										break;
									}
								}
							}).create();

			alertDialog.show();
		}
		return true;
	}

	private void forward(MsgHtml html){

		ArrayList<MsgBase> msgs = new ArrayList<MsgBase>();
		msgs.add(html);
		// Forwarding passes a one-element message list to the contact helper.
		ContactActivityHelper.forward(this, msgs,0x01);
	}

	private void favorite(MsgHtml html){
		// A null message is reported as a failed favorite, and no request is sent.
		if(html == null){
			toastL("收藏失败");
		}else{
			User user = CommonUtils.getSelfInfo();
			// Saved for the current user. The success or failure toast comes from update when the
			// task returns.
			AddFavoriteTask task = new AddFavoriteTask(html, user);
			sendHttpTask(task);
		}
	}

	private boolean longClickFromChat(View view, final DocLibDoc doc) {

		if(view.findViewById(R.id.viewFlipper) != null){
			return false;
		}

		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_doc_send, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

		ImageView iconView = (ImageView) dialogView.findViewById(R.id.icon);
		TextView titleView = (TextView) dialogView.findViewById(R.id.title);
		TextView descView = (TextView) dialogView.findViewById(R.id.desc);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel);
		Button sendBtn = (Button) dialogView.findViewById(R.id.send);

		DisplayImage(iconView, doc.icon);
		titleView.setText(doc.title);
		descView.setText(doc.desc);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("com.veltefen.extra.msg", doc);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		return true;
	}

	GetDocLibTask getDocLibTask;
	@Override
	public void onRefresh() {
		// Reloads the selected tag. Before any tag is checked, last_tag_id is still -1.
		sendHttpTask(new GetDocLibTask(last_tag_id, 0,1000));
	}

	@Override
	public void onLoadMore() {
		// Pre-increments the page, so the first load-more after a search on page 1 asks for page
		// 2. It requests 20 per page, filtered by the current search text.
		getDocLibTask =new GetDocLibTask( 0,++page,20);
		getDocLibTask.setIsFocus(0);
		getDocLibTask.setTitle(searchEdit.getText().toString());
		sendHttpTask(getDocLibTask);
	}

	
	private void fillTagList(int tagid) {
		
		long now = System.currentTimeMillis();
		// Example: a tag last fetched 30 hours ago is past 86400000 ms (24 hours) and is requested
		// again. At 5 hours, the DAO copy is used unless it is empty.
		Long last = lastTagSyncTime.get(tagid);
		
		if(last == null || (now - last) > 86400000L){
			sendHttpTask(new GetDocLibTagTask(tagid));
			// Stamped when the request is sent. Until a day passes, later calls read the DAO and
			// refetch only if it is empty.
			lastTagSyncTime.put(tagid, now);
			return;
		}
		
		ArrayList<DocLibTag> tags = DAOFactory.getInstance().getDocTagDao().get(tagid);
		//if not exist, then send http request
		if(tags.size() == 0){
			sendHttpTask(new GetDocLibTagTask(tagid));
			lastTagSyncTime.put(tagid, now);
			return;
		}else {
			updateTag(tags);
		}
		
	}
	
	private void fillList(DocLibTag tag) {
		
		// Makes the listener call from updateTag's setChecked return at once, because fillList has
		// already run for that tag.
		if(last_tag_id == tag.tagid){
			return;
		}
		
		last_tag_id = tag.tagid;
		
		long now = System.currentTimeMillis();
		
		if((now - lastDocSyncTime) > 86400000L){
			sendHttpTask(new GetDocLibTask(tag.tagid,0,1000));
			lastDocSyncTime = now;
			return;
		}
		
		ArrayList<DocLibDoc> docs = DAOFactory.getInstance().getDocLibDao().get(tag.tagid);
		
		if(docs.size() == 0){
			sendHttpTask(new GetDocLibTask(tag.tagid,0,1000));
			lastDocSyncTime = now;
			return;
		}else {
			// The flipper is given its tag id before the adapter receives it.
			tag.flipper.tagid = tag.tagid;
			updateDocLib(docs, tag.flipper);
		}
		
	}

	@Override
	public void leftBtnClick(View v) {
		super.leftBtnClick(v);
		
		// When the screen was opened from the web view, going back starts the main tab screen.
		if(fromPage != null && fromPage.equals("WebViewActivity") ){
			Intent i = new Intent(this, MainTabActivity.class);
			startActivity(i);
			finish();
		}else{
			finish();
		}
	}

	private void updateTag(ArrayList<DocLibTag> tags) {
		// New buttons copy the layout params and padding of the sample button from the layout.
		ViewGroup.LayoutParams params = sample.getLayoutParams();
		
		TagRadioButton first = null;
		
		int paddingLeft = sample.getPaddingLeft();
		int paddingRight = sample.getPaddingRight();
		int paddingTop = sample.getPaddingTop();
		int paddingBottom = sample.getPaddingBottom();
		
		// Clears the old buttons so that repeated results from the cache and the server don't
		// stack up.
		radioGroup.removeAllViews();
		
		for (DocLibTag tag : tags) {
			
			TagRadioButton newRadio = new TagRadioButton(this);
			
			if(first == null ){
				first = newRadio;
			}
			
			newRadio.setText(tag.name);
			newRadio.setVisibility(View.VISIBLE);
			
			radioGroup.addView(newRadio, params);
			
			newRadio.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			
			newRadio.setTag(tag);
		}
		
		// fillList runs before setChecked, so last_tag_id already matches when onCheckedChanged
		// fires. An empty tag list checks nothing and leaves the document list as it was.
		if(first != null){
			fillList((DocLibTag) first.getTag());
			first.setChecked(true);
		}
	}

	private void updateDocLib(ArrayList<DocLibDoc> docs, DocLibFlipper flipper) {
		// Ends the pull-refresh indicator before the new data goes into the adapter.
		docList.stopRefresh(); 
		docLibAdapter.dataChanged(docs, flipper);
	}
	
	@Override
	public void update(HttpTask task) {
		
		if(task instanceof GetDocLibTagTask){
			
			if(task.getResultCode() == HttpTask.ResultCode.OK){
				GetDocLibTagTask t = (GetDocLibTagTask) task;
				// A failed tag request changes nothing on screen.
				updateTag(t.tags);
			}
		}else if(task instanceof GetDocLibTask){
			
			// Closes the progress dialog that a search opens; this runs on every document result.
			cancelPd();
			
			if(task.getResultCode() == HttpTask.ResultCode.OK){
				GetDocLibTask t = (GetDocLibTask) task; 
				updateDocLib(t.docs, t.flipper);
			}else{
				// On failure only the refresh indicator stops, and the list keeps its current
				// data.
				docList.stopRefresh();
			}
		}else if(task instanceof AddFavoriteTask){
			if(task.getResultCode() == HttpTask.ResultCode.OK){
				toastL("收藏成功");
			}else{
				toastL("收藏失败");
			}
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_doc_lib, menu);
		// Returning false keeps the options menu from being shown, even though it was inflated.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			// The settings item is consumed and does nothing.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Searches by the typed title with tag 0 and shows a progress dialog until update receives
		// the result.
		if(v ==searchText){
			showPd("加载中");
			GetDocLibTask getDocLibTask1 =new GetDocLibTask(0, page, 20);
			getDocLibTask1.setIsFocus(0);
			getDocLibTask1.setTitle(searchEdit.getText().toString());
			sendHttpTask(getDocLibTask1);
		}
	}
}
