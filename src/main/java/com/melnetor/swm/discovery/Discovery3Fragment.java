/*
 * Builds the Discovery tab as a horizontal strip of header entries above a vertical menu list.
 * Both are drawn from JSON arrays that a GetDiscoveryMenuTask returns. initViews inflates the
 * layout and wires the adapters and click handlers. onResume requests the menu at most once a
 * minute and requests followed users every time. update takes finished HTTP tasks and push
 * messages, replaces the arrays or circlePhoto, and then notifies both adapters. Each entry is
 * dispatched by its integer "id": positive ids open the document library, some negative ids open
 * fixed screens, -1000 opens a web page, and any other id shows an upgrade toast.
 */
package com.melnetor.swm.discovery;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.swm.BaseFragment;
import com.melnetor.swm.MainTabActivity;
import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.FriendcircleFollowUserDAOImpl;
import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomListActivity;
import com.melnetor.swm.discovery.activity.FriendCircleActivity;
import com.melnetor.swm.discovery.activity.MyFriendCircleFollowUser2Activity;
import com.melnetor.swm.discovery.activity.NtMallActivity;
import com.melnetor.swm.discovery.activity.ShowNearDietitianActivity;
import com.melnetor.swm.discovery.activity.ShowNearDoctorsActivity;
import com.melnetor.swm.http.GetCircleMsgCount;
import com.melnetor.swm.http.GetDiscoveryMenuTask;
import com.melnetor.swm.http.GetFriendCircleFollowUserTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.PushTask;
import com.melnetor.swm.message.activity.DocLibActivity;
import com.melnetor.swm.model.NotifyCircleUpdate;
import com.melnetor.swm.widget.HorizontalListView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.daltenex.widgets.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Discovery3Fragment extends BaseFragment
{
    private HorizontalListView hListView;
    private XListView listView;
    
    /**
     * Both adapters read headAry and listAry directly, so replacing those fields and calling
     * notifyDataSetChanged is enough to redraw.
     */
    private HorizontalListAdapter hdp = new HorizontalListAdapter();
    private ClassListAdapter adp = new ClassListAdapter();
    
    /**
     * An empty value means the -2 header shows no avatar. It is set from message-count results or
     * push messages and cleared when that header is tapped.
     */
    private String circlePhoto = "";
    
    private JSONArray headAry = new JSONArray();
    private JSONArray listAry = new JSONArray();
    
    /**
     * Because this starts at 0, the first onResume always passes the one-minute check, since now
     * minus 0 exceeds 60000.
     */
    private long lastUpdate = 0;
    
    /**
     * Read during header rendering to decide whether the -1 entry shows its update hint.
     */
    private FriendcircleFollowUserDAOImpl followUserDAO = DAOFactory.getInstance()
                                                                    .getFriendCircleFollowUserDao();

    @Override
    protected void initViews(LayoutInflater inflater, ViewGroup container)
    {
        rootView = inflater.inflate(R.layout.fragment_discovery, container, false);
        
        setHeaderTitle(getResources().getString(R.string.label_tab_discovery));
        hideLeftBtn();
        
        // Followed users are also requested in onResume and onRefresh.
        sendHttpTask(new GetFriendCircleFollowUserTask(0));
        
        hListView = (HorizontalListView)findViewById(R.id.horizon_listview);
        hListView.setAdapter(hdp);

        listView = (XListView)findViewById(R.id.contentList);
        listView.setAdapter(adp);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                try
                {
                    // The click position counts any XListView header views, so they are subtracted
                    // to index listAry. With one header view, tapping the first menu row gives
                    // position 1, which is index 0.
                    JSONObject jobj  = listAry.getJSONObject(position - listView.getHeaderViewsCount());
                    // A missing or non-integer "id" throws JSONException, which is only printed,
                    // so nothing opens.
                    int tag_id = jobj.getInt("id");
                    if (tag_id > 0)
                    {
                        // Positive ids are tag ids; the tag id and the item name are passed to
                        // DocLibActivity as the root tag.
                        Intent ii = new Intent(activity.getBaseContext(), DocLibActivity.class);
                        ii.putExtra("com.nu.extra.root_tagid", tag_id);
                        ii.putExtra("com.nu.extra.root_tagname", jobj.getString("name"));
                        startActivity(ii);
                    }
                    else if (tag_id == -1)
                    {
                        startActivity(new Intent(rootView.getContext(),
                                                 ShowNearDoctorsActivity.class));
                    }
                    else if (tag_id == -2)
                    {
                        startActivity(new Intent(rootView.getContext(),
                                                 ShowNearDietitianActivity.class));
                    }
                    //见面会
                    else if (tag_id == -3)
                    {
                        startActivity(new Intent(rootView.getContext(),
                                HealthMeetingRoomListActivity.class));
                    }
                    else if(tag_id == -1000){
                    	// For -1000 the page title and address come from the tapped item's own
                    	// "name" and "url" fields.
                    	Intent intent = new Intent(getActivity(), WebViewActivity.class);
                		intent.putExtra("TITLE", jobj.getString("name"));
    					intent.putExtra("com.nu.extra.url", jobj.getString("url"));
    					startActivity(intent);
                    }
                    else {
                        // Reached for 0 and for any negative id other than -1, -2, -3 and -1000,
                        // such as -4.
                        toast("客户端版本低，请升级"); 
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                
            }
            
        });

        // The pull-refresh height is a quarter of the stored height preference value.
        listView.setPullRefreshHeight(PreferenceHelper.getInt("com.veltefen.height") / 4);
        listView.setXListViewListener(new XListView.IXListViewListener()
        {
            @Override
            public void onRefresh()
            {
                // A refresh requests both followed users and the menu; lastUpdate is not touched
                // here.
                sendHttpTask(new GetFriendCircleFollowUserTask(0));
                sendHttpTask(new GetDiscoveryMenuTask());
            }
            
            @Override
            public void onLoadMore()
            {
                
            }
        });
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Throttles menu requests. With lastUpdate 100000, a resume at 150000 gives 50000 and
        // skips the request, while a resume at 170000 gives 70000, fetches, and stores 170000. A
        // gap of exactly 60000 also skips.
        long now = System.currentTimeMillis();
        if ((now - lastUpdate) > 60 * 1000)
        {
            lastUpdate = now;
            sendHttpTask(new GetDiscoveryMenuTask());
        }
        
        // Unlike the menu, followed users are requested on every resume.
        sendHttpTask(new GetFriendCircleFollowUserTask(0));
    }
    
    @Override
    public void update(HttpTask task)
    {
    	// Message-count results and push messages are handled first and return early, so the menu
    	// branch below never sees them.
    	if(task instanceof GetCircleMsgCount)
    	{
    		updateCircleMsg((GetCircleMsgCount)task);
    		return;
    	}
    	if(task instanceof PushTask)
    	{
    		PushTask pTask = (PushTask)task;
    		// Only a non-null message of msgType 4 updates the circle photo, and that message is
    		// cast to NotifyCircleUpdate.
    		if(pTask.msg!=null && pTask.msg.msgType==4)
    			updateCircleMsg((NotifyCircleUpdate)pTask.msg);
    		return;
    	}
        if (task instanceof GetFriendCircleFollowUserTask)
        {
        }
        else if (task instanceof GetDiscoveryMenuTask)
        {
            // A failed menu request keeps the previously shown arrays.
            if (task.getResultCode() != HttpTask.ResultCode.OK)
                return;
            
            GetDiscoveryMenuTask gdt = (GetDiscoveryMenuTask) task;
            // Both arrays are replaced whole rather than merged.
            headAry = gdt.headAry;
            listAry = gdt.listAry;
            initView();
        }
    }
    
    /**
     * Both adapters are refreshed because header badges depend on circlePhoto as well as on the
     * arrays.
     */
    private void initView()
    {
        adp.notifyDataSetChanged();
        hdp.notifyDataSetChanged();
    }
    
    private void updateCircleMsg(GetCircleMsgCount act)
    {
    	// The photo is used only when both the HTTP result is OK and the response code is 0.
    	if(act.getResultCode() != HttpTask.ResultCode.OK)
    		return;
    	
    	if(act.getCode() != 0)
    		return;
    	
    	circlePhoto = act.last_userphoto;
    	
    	initView();
    }
    
    private void updateCircleMsg(NotifyCircleUpdate msg)
    {
    	// A push payload replaces the photo without the result checks the task variant needs.
    	circlePhoto = msg.getPhoto();
    	
    	initView();
    }
    
    private class ClassListAdapter extends BaseAdapter
    {
        
        @Override
        public int getCount()
        {
            // getItem and getItemId return placeholders, so the item click handler reads listAry
            // itself.
            return listAry.length();
        }
        
        @Override
        public Object getItem(int position)
        {
            return null;
        }
        
        @Override
        public long getItemId(int position)
        {
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Inflates a fresh row on every call.
            View view = LayoutInflater.from(context).inflate(R.layout.item_discovery, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            
            try
            {
                // If "name" or "image" is missing, the row is still returned, partly filled.
                JSONObject obj = listAry.getJSONObject(position);
                title.setText(obj.getString("name"));
                BaseActivity.DisplayImage(icon, obj.getString("image"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return view;
        }
        
    }
    
    private class HorizontalListAdapter extends BaseAdapter
    {
        
        @Override
        public int getCount()
        {
            return headAry.length();
        }
        
        @Override
        public Object getItem(int position)
        {
            return null;
        }
        
        @Override
        public long getItemId(int position)
        {
            return 0;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.item_discovery_head, null);
            
            RelativeLayout.LayoutParams ly = null;
            // Exactly two header items each take half the stored width; any other count uses a
            // third. With a stored width of 1080, that is 540 or 360.
            if (headAry.length() == 2)
            {
                ly = new RelativeLayout.LayoutParams(PreferenceHelper.getInt("com.veltefen.width") / 2,
                                      RelativeLayout.LayoutParams.FILL_PARENT);
            }
            else
            {
                ly = new RelativeLayout.LayoutParams(PreferenceHelper.getInt("com.veltefen.width") / 3,
                                      RelativeLayout.LayoutParams.FILL_PARENT);
            }
            
            view.setLayoutParams(ly);

            ImageView image = (ImageView) view.findViewById(R.id.image);
            TextView text = (TextView) view.findViewById(R.id.text);
            RoundedImageView head_circle = (RoundedImageView) view.findViewById(R.id.avatar);
            ImageView hintImg = (ImageView) view.findViewById(R.id.hintImg);
            TextView hintTxt = (TextView) view.findViewById(R.id.hintTxt);
            
            try
            {
                JSONObject obj = headAry.getJSONObject(position);
                
                int id = obj.getInt("id");
                
                BaseActivity.DisplayImage(image, obj.getString("image"));
                text.setText(obj.getString("name"));
                // For the -1 entry, the hint image shows and shakes if any followed user has
                // update_status "1". The loop stops at the first match.
                if (id == -1) {
                	 ArrayList<GetFriendCircleFollowUserTask.FriendCircleFollowUser> userList = followUserDAO.getAllFollowUsers();
                     for (int i = 0; i < userList.size(); i++)
                     {
                         if (userList.get(i).getUpdate_status().equals("1"))
                         {
                         	hintImg.setVisibility(View.VISIBLE);
                         	
                         	hintImg.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.shake));
                        	 
                         	break;
                         }
                     }
                }
               
                if (id == -2) {
                	// For the -2 entry, a zero comment count shows the shaking avatar when
                	// circlePhoto is non-empty and hides it otherwise. A non-zero count shows a
                	// numeric badge instead.
                	if (MainTabActivity.circleCommentCount == 0) {
                		
                		hintTxt.setVisibility(View.GONE);
                		if(!TextUtils.isEmpty(circlePhoto))
                		{
                			head_circle.setVisibility(View.VISIBLE);
                			head_circle.setBorderColor(0xffffffff);
                			head_circle.setBorderWidth(2f);
                			head_circle.setCornerRadius(40);
                			BaseActivity.DisplayImage(head_circle, circlePhoto);
                			
                			head_circle.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
                		}else{
                			head_circle.setVisibility(View.GONE);
                		}
                		
               		
                	} else {
                		
                		head_circle.setVisibility(View.GONE);
                		hintTxt.setVisibility(View.VISIBLE);
                		// The badge caps at two digits: 99 shows "99" and 100 shows "...".
                		if(MainTabActivity.circleCommentCount < 100){
                			hintTxt.setText(String.valueOf(MainTabActivity.circleCommentCount));
                		}else{
                			hintTxt.setText("...");
                		}
                		hintTxt.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
                	}
                }
                
                // The click handler looks up the id through headAry at tap time using the captured
                // position.
                view.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            if(headAry.getJSONObject(position).getInt("id") == -1)
                            {
                                startActivity(new Intent(
                                        rootView.getContext(),MyFriendCircleFollowUser2Activity.class));
                            }
                            else if(headAry.getJSONObject(position).getInt("id") == -2)
                            {
                            	// Clearing the photo means the avatar is hidden the next time the
                            	// adapters rebuild.
                            	circlePhoto = "";
                                startActivity(new Intent(
                                        rootView.getContext(),FriendCircleActivity.class));
                            }
                            else if(headAry.getJSONObject(position).getInt("id") == -3)
                            {
								
								Intent it = new Intent(rootView.getContext(),NtMallActivity.class);
								// The mall address is built by CommonUtils.getAddedUrl from a
								// fixed base.
								it.putExtra("com.nu.extra.url",CommonUtils.getAddedUrl("https://api.shop.example/goods/goodslist"));
								startActivity(it);
								
                            }
                            else if(headAry.getJSONObject(position).getInt("id") == -1000)
                            {
                            	Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            	try
    							{
                            		// The title and URL come from the tapped item.
                            		for (int i = 0; i < headAry.length(); i++) {
										// Only the iteration where i equals position can match, so
										// this reads the tapped item's title and address.
										if (i == position && headAry.getJSONObject(i).getInt("id") == -1000) {
											intent.putExtra("TITLE", headAry.getJSONObject(i).getString("name"));
											intent.putExtra("com.nu.extra.url", headAry.getJSONObject(i).getString("url"));
										}
									}
    							}
    							catch (JSONException e)
    							{
    								// A missing "name" or "url" is caught here, so WebViewActivity
    								// still starts, possibly without those extras.
    								e.printStackTrace();
    							}
                            	
            					startActivity(intent);
                            }
                            else
                            {
                                // Any header id other than -1, -2, -3 and -1000 shows the upgrade
                                // toast.
                                toast("客户端版本低，请升级"); 
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                    }
                });
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return view;
        }
        
    }
}
