/*
 * Loads a user's avatar into an ImageView, either plain or clipped round to a given diameter, by
 * running a UserAdapter. A null activity or view, or user id 0, returns before any lookup.
 * Negative ids pass these checks, but UserAdapter treats them as absent, so the listener gets null
 * and the image is left unchanged.
 */
package com.melnetor.swm.viewadapter;

import android.view.View;
import android.widget.ImageView;

import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.model.User;

public class ViewAdapterHelper{
	public static void DisplayAvatar(BaseActivity activity,final ImageView imageview,int userid){
		if(activity==null){
			return;
		}
		if(imageview==null){
			return;
		}
		if(userid==0){
			return;
		}
		UserAdapter ua=new UserAdapter(activity,imageview,userid,new ViewAdapter.Listener(){
			@Override
			public void onData(BaseActivity activity, View view,
					Object extra) {
				// Null means no user was found locally or from the server, so the view keeps
				// whatever it showed.
				if(extra==null){
					return;
				}
				User user=(User)extra;
				ImageView iv=(ImageView)view;
				BaseActivity.DisplayImage(iv, user.avatar);
				
			}
			
		});
		ua.commit();
	}
	/**
	 * Same flow as DisplayAvatar; diameter is captured by the listener and passed to the
	 * round-image call.
	 */
	public static void DisplayRoundedAvatar(BaseActivity activity,final ImageView imageview,int userid,final int diameter){
		if(activity==null){
			return;
		}
		if(imageview==null){
			return;
		}
		if(userid==0){
			return;
		}
		UserAdapter ua=new UserAdapter(activity,imageview,userid,new ViewAdapter.Listener(){
			@Override
			public void onData(BaseActivity activity, View view,
					Object extra) {
				if(extra==null){
					return;
				}
				User user=(User)extra;
				ImageView iv=(ImageView)view;
				BaseActivity.DisplayRoundImage(iv, user.avatar,diameter);
				
			}
			
		});
		ua.commit();
	}
}
