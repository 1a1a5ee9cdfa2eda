/*
 * Base class for fragments that keeps its inflated root view across view re-creation and remembers
 * the hosting activity. It registers itself as an HTTP result observer from onCreate until
 * onDestroy, and hands tasks to the shared task queue. It also offers helpers that show, hide or
 * fill header widgets by id. Subclasses must assign rootView inside initViews, and call the header
 * and lookup helpers only after that, because they search rootView for fixed ids.
 */
package com.melnetor.swm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.HttpObserver;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.HttpTaskObserver;
import com.melnetor.swm.http.HttpTaskQueue;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * {@link Fragment}帮助类，继承支持上下文访问，可发送{@link HttpTask}
 */
public abstract class  BaseFragment extends Fragment implements View.OnClickListener,
        HttpObserver {
    /**
     * Static, so every fragment shares one option set that caches images on disk and in memory.
     */
    protected static DisplayImageOptions imgOpts = new DisplayImageOptions.Builder()
            .cacheOnDisc(true).cacheInMemory(true)
            .build();
    protected static ImageLoader imgLoader = ImageLoader.getInstance();
    protected Context context;
    /**
     * Stays null when the hosting activity is not a BaseActivity; context is still set in that
     * case.
     */
    protected BaseActivity activity;
    protected View rootView;
    protected HttpTaskQueue taskQueue = HttpTaskQueue.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the removal in onDestroy, so update can be called on this fragment at any
        // point between onCreate and onDestroy, even while it has no view.
        HttpTaskObserver.add(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;

        // Only BaseActivity hosts fill the typed field, so subclasses must check it for null
        // before use.
        if (context instanceof BaseActivity)
            this.activity = (BaseActivity)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 如果得到了{@link #rootView}, 则先移除它
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cached view may still belong to the previous container, and Android refuses to add a
        // view that already has a parent, so it is detached before being returned again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else{
            // initViews is expected to assign rootView; if it does not, this method returns null
            // and the fragment shows no view.
            initViews(inflater, container);
        }
        return rootView;
    }

    /**
     * 初始化视图
     */
    protected abstract void initViews(LayoutInflater inflater, ViewGroup container);

    /**
     * 实现{@link View.OnClickListener}的方法
     */
    @Override
    public void onClick(View view) {

    }

    protected View findViewById(int id) {
        // Throws NullPointerException if called before initViews has set rootView.
        return rootView.findViewById(id);
    }

    protected void toast(String msg){
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        HttpTaskObserver.remove(this);
    }

    /**
     * 调用{@link HttpTaskQueue#addTask(HttpTask)}发送{@link HttpTask}
     */
    protected void sendHttpTask(HttpTask task) {
        // The queue is a single shared instance; results reach this fragment through update
        // because of the registration in onCreate.
        taskQueue.addTask(task);
    }

    /**
     * Empty by default; subclasses override it to react to finished tasks.
     */
    @Override
    public void update(final HttpTask task) {
    }

    protected void setHeaderTitle(String title){
        ((TextView)findViewById(R.id.headerTitle)).setText(title);
    }

    protected void hideHeaderTitle(){
        ((TextView)findViewById(R.id.headerTitle)).setVisibility(View.GONE);
    }

    protected void hideLeftBtn(){
        findViewById(R.id.leftBtn).setVisibility(View.GONE);
    }

    protected void showLeftBtn(){
        findViewById(R.id.leftBtn).setVisibility(View.VISIBLE);
    }
    protected void showRightBtn(){
        findViewById(R.id.rightBtn).setVisibility(View.VISIBLE);
    }


    /**
     * The view with this id must be a TextView or subclass, or the cast fails.
     */
    protected void showRightTxtBtn(String txtStr) {
        View btn = findViewById(R.id.rightTxtBtn);
        btn.setVisibility(View.VISIBLE);
        ((TextView) btn).setText(txtStr);
    }


    public void rightTxtBtnClick(View v){

    }
    /**
     * The left button must be an ImageButton in the layout for this cast to succeed.
     */
    protected void setLeftBtnImg(int resId){
        ((ImageButton)findViewById(R.id.leftBtn)).setImageResource(resId);
    }

    protected void showHeadSelector(){
        ((LinearLayout)findViewById(R.id.head_selecter)).setVisibility(View.VISIBLE);
    }

    protected void hideHeadSelector(){
        ((LinearLayout)findViewById(R.id.head_selecter)).setVisibility(View.GONE);
    }
}
