/*
 * Supplies a User for a view by user id, first from the local user DAO and otherwise by queuing a
 * GetUserInfoTask. Ids below 1 make both hooks return null, so commit reports null to the listener
 * at once.
 */
package com.melnetor.swm.viewadapter;

import android.view.View;

import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.http.GetUserInfoTask;
import com.melnetor.swm.http.PlatformTask;
import com.melnetor.swm.model.User;

public class UserAdapter extends ViewAdapter<User>{
	/**
	 * Kept from the constructor; 0 or a negative id counts as no user.
	 */
	private int mUserid=0;
	public UserAdapter(BaseActivity activity,View view,int userid,Listener l){
		super(activity,view,l);
		mUserid=userid;
	}

	@Override
	public User fromLocal() {
		if(mUserid<1) return null;
		return DAOFactory.getInstance().getUserDAO().getUser(mUserid);
	}

	@Override
	public User task2data(PlatformTask t) {
		if(t==null) return null;
		if(t instanceof GetUserInfoTask){
			GetUserInfoTask task=(GetUserInfoTask) t;
			// A task result is accepted only when its code is 0; any other code, or another task
			// type, yields null.
			if(task.getCode()==0) return task.user;
		}
		return null;
	}

	@Override
	public PlatformTask newPTask() {
		if(mUserid<1) return null;
		return new GetUserInfoTask(mUserid);
	}

}
