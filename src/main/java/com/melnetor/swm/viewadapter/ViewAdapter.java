/*
 * Resolves the data a view needs and hands it to a Listener. commit tries the subclass's local
 * lookup first; on a miss it queues the subclass's network task and gets its result back through
 * update, which converts the task with task2data. The listener gets onData with the data, or with
 * null when there is no local value and no task to run.
 */
package com.melnetor.swm.viewadapter;

import android.view.View;

import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.HttpObserver;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.HttpTaskQueue;
import com.melnetor.swm.http.PlatformTask;

public abstract class ViewAdapter<TD> implements HttpObserver{
	public interface Listener{
		public void onData(BaseActivity activity,View view,Object extra);
	}
	/**
	 * Being private, this forces subclasses through the three-argument constructor.
	 */
	private ViewAdapter(){		
	}
	private Listener mListener=null;
	private View mView=null;
	private BaseActivity mActivity=null;
	private int taskid=0;
	public ViewAdapter(BaseActivity activity,View view,Listener l){
		mActivity=activity;
		mView=view;
		mListener=l;
	}
	/**
	 * Returns without any callback if activity, view or listener is null, so the caller then hears
	 * nothing.
	 */
	public void commit(){
		if(mActivity==null){
			return;
		}
		if(mView==null){
			return;
		}
		if(mListener==null){
			return;
		}
		TD data=fromLocal();
		if(data!=null){
			mListener.onData(mActivity, mView, data);
			return;
		}
		PlatformTask t=newPTask();
		if(t==null){
			// data is null on this path, so the listener is told that nothing could be found.
			mListener.onData(mActivity, mView, data);
			return;
		}
		// Registers this adapter as the task's caller; update is the HttpObserver hook that then
		// receives the finished task.
		t.setCaller(this);
		HttpTaskQueue.getInstance().addTask(t);
	}
	public abstract TD fromLocal();	
	public abstract TD task2data(PlatformTask t);
	public abstract PlatformTask newPTask();
	/**
	 * Tasks that are not PlatformTask are ignored; a null result from task2data is still passed on
	 * to the listener.
	 */
	public void update(HttpTask task) {
		if(!(task instanceof PlatformTask)) return;
		TD data=task2data((PlatformTask)task);
		mListener.onData(mActivity, mView, data);
	}
}
