/*
 * Shows a paged feed of square posts and lets the user follow an author, praise a post, or open a
 * post or an author's profile. onCreate and onRefresh request page 1 with GetOpenSquareNewTask,
 * and onLoadMore requests the next page. update receives finished tasks and branches on their
 * type: feed pages are appended to squareItemNewsList, and successful follow or praise results
 * patch the cached items, after which the adapter is notified. Click handlers store the target
 * user or message id in a field just before sending their request, and update reads that field to
 * know which rows to change.
 */
package com.melnetor.swm.discovery.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.CommentOpenSquareMsgTask;
import com.melnetor.swm.http.FriendCircleFollowTask;
import com.melnetor.swm.http.GetOpenSquareNewTask;
import com.melnetor.swm.http.HttpTask;
import com.makeramen.roundedimageview.RoundedImageView;
import com.daltenex.widgets.xlistview.XListView;

import java.util.ArrayList;

public class OpenSquareNewActivity extends BaseActivity implements
		XListView.IXListViewListener{
	private XListView xListView;
	private SquareAdapter squareAdapter;
	/**
	 * One-based number of the most recently requested page. onLoadMore increments it before
	 * sending and onRefresh resets it, so after two load-mores it is 3.
	 */
	int page = 1;
	private GetOpenSquareNewTask openSquareNewTask;
	/**
	 * Backing list for SquareAdapter. It grows with each page and is cleared only in onRefresh.
	 */
	private ArrayList<GetOpenSquareNewTask.SquareItemNew> squareItemNewsList = new ArrayList<GetOpenSquareNewTask.SquareItemNew>();
	/**
	 * User id from the latest follow click, read by update to mark that author's posts as
	 * followed.
	 */
	private String guanzhuId;
	/**
	 * Message id from the latest praise click, read by update to bump that post's praise count.
	 */
	private int praiseMsgId;
	
	String fromPage ;//com.nu.extra.from.page
	private int commentMsgId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_square);
		setHeaderTitle("热门推荐");
		// When the caller passes "GuideFragment" here, a right-hand text button appears, and
		// rightTxtBtnClick opens FriendCircleActivity from it.
		fromPage =getIntent().getStringExtra("com.nu.extra.from.page");
		if (fromPage!=null && fromPage.equals("GuideFragment")) {
			setRightBtnTxt("健康圈");
		}
		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setXListViewListener(this);
		// Load-more starts enabled. update turns it off after an empty page and onRefresh turns it
		// back on.
		xListView.setPullLoadEnable(true);
		squareAdapter = new SquareAdapter();
		xListView.setAdapter(squareAdapter);

		openSquareNewTask = new GetOpenSquareNewTask(page);
		sendHttpTask(openSquareNewTask);
	}

	/**
	 * Both stop calls run whichever gesture started the feed request, so the list's loading
	 * indicators are cleared even when the page is empty.
	 */
	@Override
	public void update(HttpTask task) {
		super.update(task);
		if (task instanceof GetOpenSquareNewTask) {
			xListView.stopRefresh();
			xListView.stopLoadMore();
			GetOpenSquareNewTask t = (GetOpenSquareNewTask) task;
			// An empty page turns off pull-to-load until a refresh turns it back on.
			if (t.list.size() == 0) {
				xListView.setPullLoadEnable(false);
			}
			// New items go after the existing ones, so pages appear in request order.
			for (int i = 0; i < t.list.size(); i++) {
				GetOpenSquareNewTask.SquareItemNew osItemNew = t.list.get(i);
				squareItemNewsList.add(osItemNew);
				squareAdapter.notifyDataSetChanged();
			}
		} else if (task instanceof FriendCircleFollowTask) {
			// Every post whose author id equals guanzhuId gets messageLike 1, so all of that
			// author's rows switch to the followed look at once.
			if (task.getResultCode() == HttpTask.ResultCode.OK) {
				for (int j = 0; j < squareItemNewsList.size(); j++) {
					if (squareItemNewsList.get(j).getUserid()
							.equals(guanzhuId)) {
						squareItemNewsList.get(j).setMessageLike(1);
					}
				}
				squareAdapter.notifyDataSetChanged();
			}
		}else if (task instanceof CommentOpenSquareMsgTask) {
			// The praise request is a CommentOpenSquareMsgTask. On success the stored count text
			// is parsed and incremented, so "4" becomes "5". A non-numeric count would make
			// Integer.valueOf throw.
			if (task.getResultCode()== HttpTask.ResultCode.OK) {
				for (int j = 0; j < squareItemNewsList.size(); j++) {
					if (squareItemNewsList.get(j).getMessageid()==praiseMsgId) {
						int old =Integer.valueOf(squareItemNewsList.get(j).getPraiseCnt());
						squareItemNewsList.get(j).setPraiseCnt(String.valueOf(old+1));
					}
				}
				squareAdapter.notifyDataSetChanged();
			}
		}

	}
	
	@Override
	public void rightTxtBtnClick(View v) {
		super.rightTxtBtnClick(v);
		startActivity(new Intent(OpenSquareNewActivity.this, FriendCircleActivity.class));
	}

	/**
	 * Row count follows squareItemNewsList, and each row is built from the item at the same
	 * position.
	 */
	private class SquareAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return squareItemNewsList.size();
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
			// A fresh row is inflated on every call, so each row starts from the layout's defaults
			// instead of inheriting views added for another post.
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(getBaseContext()).inflate(
					R.layout.item_open_square, null);
			holder.avator = (RoundedImageView) convertView
					.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.like = (TextView) convertView.findViewById(R.id.addFocus);
			holder.message = (TextView) convertView.findViewById(R.id.content);
			holder.imgAll = (LinearLayout) convertView.findViewById(R.id.images);
			// Only the first slot of imgLayouts is filled here. The image loop below only ever
			// reaches index 0, because it stops at i < 3 and uses i / 3.
			holder.imgLayouts[0] = (LinearLayout) convertView.findViewById(R.id.images1);
			holder.img1 = (ImageView) convertView.findViewById(R.id.image1);
			holder.praise=(TextView)convertView.findViewById(R.id.praiseTxt);
			holder.comment=(TextView)convertView.findViewById(R.id.commentTxt);
			holder.commentView=(LinearLayout)convertView.findViewById(R.id.commentView);
			convertView.setTag(holder);
		
			
			final GetOpenSquareNewTask.SquareItemNew itemValue = squareItemNewsList.get(position);
			if (!TextUtils.isEmpty(itemValue.getUserAvator())) {
				DisplayImage(holder.avator, itemValue.getUserAvator());
			}else{
				holder.avator.setImageResource(R.drawable.ic_avatar);
			}
			holder.avator.setBorderColor(0xDDDDDD);
			holder.avator.setBorderWidth(2f);
			holder.avator.setCornerRadius(200);
			holder.avator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(OpenSquareNewActivity.this,
							PersonalFriendCircleActivity.class);
					// The string user id is converted with Integer.valueOf, so a non-numeric id
					// throws NumberFormatException here.
					i.putExtra("USERID", Integer.valueOf(itemValue.getUserid()));
					startActivity(i);
				}
			});
			
			holder.name.setText(itemValue.getUserName());

			// A value of 1 shows the greyed followed label and a value of 0 shows the red follow
			// label. Any other value keeps the layout's own text.
			if (itemValue.getMessageLike() == 1) {
				holder.like.setTextColor(Color.parseColor("#999999"));
				holder.like.setText("已关注");
				holder.like.setClickable(false);
			} else if (itemValue.getMessageLike() == 0) {

				holder.like.setTextColor(Color.parseColor("#f75252"));
				holder.like.setText("加关注");
				holder.like.setClickable(true);
			}
			holder.comment.setText(itemValue.getCommentCnt());
			// Praise state 0 gives a grey icon and a click handler that sends the praise. Any
			// other state gives a red icon and no handler.
			if (itemValue.getPraiseState()==0) {
				Drawable drawable = getResources().getDrawable(R.drawable.ic_praise3);
			    // 这一步必须要做,否则不会显示.
			    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			    holder.praise.setCompoundDrawables(drawable,null,null,null);
			    holder.praise.setClickable(true);
			    holder.praise.setTextColor(Color.parseColor("#999999"));
			    holder.praise.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The id is stored before sending so that update can find this row when
						// the response arrives.
						praiseMsgId=itemValue.getMessageid();
						sendHttpTask(new CommentOpenSquareMsgTask(itemValue.getMessageid(),0,2,""));
					}
				});
			}else {
				Drawable drawable = getResources().getDrawable(R.drawable.ic_praise4);
			    // 这一步必须要做,否则不会显示.
			    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			    holder.praise.setCompoundDrawables(drawable,null,null,null);
			    holder.praise.setClickable(false);
			    holder.praise.setTextColor(Color.parseColor("#f75252"));
			}
			
			
			holder.praise.setText(itemValue.getPraiseCnt());
			// Tapping the row and tapping the comment area both open the same message detail,
			// passing MSGID as a long and USERID as an int.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(getApplicationContext(),
							FriendCircleMessageFromOpenSquareActivity.class);
					i.putExtra("MSGID", Long.valueOf(itemValue.getMessageid()));
					i.putExtra("USERID", Integer.valueOf(itemValue.getUserid()));
					startActivity(i);

				}
			});
			
			holder.commentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(getApplicationContext(),
							FriendCircleMessageFromOpenSquareActivity.class);
					i.putExtra("MSGID", Long.valueOf(itemValue.getMessageid()));
					i.putExtra("USERID", Integer.valueOf(itemValue.getUserid()));
					startActivity(i);

				}
			});
			
			holder.like.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stored for update, which marks every post by this author as followed once
					// the request succeeds.
					guanzhuId = itemValue.getUserid();
					sendHttpTask(new FriendCircleFollowTask(String
							.valueOf(guanzhuId)));
				}
			});
			// Types "12" and "2" both show the image grid, but type "2" hides the text.
			if (itemValue.getType().equals("12") || itemValue.getType().equals("2")) {
				if (itemValue.getType().equals("2")) {
					holder.message.setVisibility(View.GONE);
				} else {
					holder.message.setVisibility(View.VISIBLE);
					holder.message.setText(itemValue.getMessage());
				}
				holder.imgAll.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = holder.img1.getLayoutParams();
				// Each thumbnail is a square one third of the stored width less 60. For example, a
				// width of 1080 gives (1080 - 60) / 3 = 340.
				params.width=(PreferenceHelper.getInt("com.veltefen.width")-60)/3;
				params.height=params.width;
				// img1 is resized and cropped only for single-image posts.
				if (itemValue.getImg().size()==1) {
					holder.img1.setLayoutParams(params);
					holder.img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				// At most three thumbnails are shown. Image 0 goes into img1, and images 1 and 2
				// go into child i of the first row.
				for (int i = 0; i < itemValue.getImg().size(); i++) {
					if (i<3) {
						if (i==0) {
							DisplayImage(holder.img1,
									itemValue.getImg().get(i).getThUrl());
						}else {
							int index=i/3;
							// A child that is a TextView is skipped. A missing child is created
							// with the same square params and appended.
							if (holder.imgLayouts[index].getChildAt(i%3) instanceof TextView) {
								continue;
							}
							ImageView img=(ImageView)holder.imgLayouts[index].getChildAt(i%3);  
							if(img==null){
								img=new ImageView(holder.imgLayouts[index].getContext());
								img.setScaleType(ImageView.ScaleType.CENTER_CROP);
								img.setLayoutParams(params);
								holder.imgLayouts[index].addView(img);
							}
							DisplayImage(img,itemValue.getImg().get(i).getThUrl());
						}
						
					}
				}
			} else if (itemValue.getType().equals("1")) {
				holder.message.setVisibility(View.VISIBLE);
				holder.imgAll.setVisibility(View.GONE);
				holder.message.setText(itemValue.getMessage());
			} else if (itemValue.getType().equals("5") || itemValue.getType().equals("13")) {
				// 处理分享问题
				if (TextUtils.isEmpty(itemValue.getMessage())) {
					holder.message.setVisibility(View.GONE);
				} else {
					holder.message.setVisibility(View.VISIBLE);
					holder.message.setText(itemValue.getMessage());
				}
				holder.imgLayouts[0].setBackgroundColor(0xFFF1F1F1);
				holder.imgLayouts[0].setVisibility(View.VISIBLE);
				// A post without an icon shows the default link drawable instead.
				if (!TextUtils.isEmpty(itemValue.getIcon())) {
					DisplayImage(holder.img1, itemValue.getIcon());
				}else{
					holder.img1.setImageResource(R.drawable.ic_link);
				}
				LinearLayout.LayoutParams iamgeParams= (LinearLayout.LayoutParams) holder.img1
						.getLayoutParams();
		        iamgeParams.setMargins(20, 20, 20, 20);
		        holder.img1.setLayoutParams(iamgeParams);
				// Every child after the first (img1) is removed, going backwards so the remaining
				// indices stay valid. For example, a count of 3 removes index 2, then index 1,
				// before the title and label are added.
				int  count = holder.imgLayouts[0].getChildCount();
				if (count>1) {
					for (int j = count-1; j >0; j--) {
						holder.imgLayouts[0].removeViewAt(j);
					}
				}
				// A width of zero with weight 1 lets the title fill the space between the icon and
				// the label.
				TextView textView = new TextView(OpenSquareNewActivity.this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.MATCH_PARENT);
		        lp.weight=1f;
                textView.setText(itemValue.getTitle());
                textView.setTextColor(0xFF666666);
                textView.setLayoutParams(lp);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                holder.imgLayouts[0].addView(textView);
                
                TextView share= new TextView(OpenSquareNewActivity.this);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				lp1.setMargins(0, 10, 10, 0);
				share.setText("分享链接");
				share.setTextColor(0xFFC1C1C1);
				share.setLayoutParams(lp1);
				share.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                holder.imgLayouts[0].addView(share);
			}
			return convertView;
		}
	}

	/**
	 * Holds the views of one row. It is attached as the row's tag, but getView builds a new holder
	 * on every call.
	 */
	private class ViewHolder {
		RoundedImageView avator;
		TextView name;
		TextView like;
		ImageView img1;
		LinearLayout imgAll;
		LinearLayout[] imgLayouts = new LinearLayout[3];
		TextView message;
		TextView praise;
		TextView comment;
		LinearLayout commentView;
	}

	/**
	 * The list is cleared before page 1 is requested, so the fresh results replace the old rows
	 * instead of being appended after them.
	 */
	@Override
	public void onRefresh() {
		squareItemNewsList.clear();
		squareAdapter.notifyDataSetChanged();
		xListView.setPullLoadEnable(true);
		page = 1;
		openSquareNewTask = new GetOpenSquareNewTask(page);
		sendHttpTask(openSquareNewTask);
	}

	/**
	 * The page number is advanced before sending, and update appends the returned items to the end
	 * of the list.
	 */
	@Override
	public void onLoadMore() {
		page++;
		openSquareNewTask = new GetOpenSquareNewTask(page);
		sendHttpTask(openSquareNewTask);
	}
}
