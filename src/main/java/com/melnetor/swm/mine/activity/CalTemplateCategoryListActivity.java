/*
 * Shows a tree of template categories one level at a time, starting from the list
 * GetTemplateCategoryTask returns. Each level shown is pushed onto queue. Tapping a category with
 * children pushes and shows those children, while tapping one without children opens
 * CalTemplateListActivity for it. The left header button and key presses pop back one level while
 * more than one is stacked; otherwise they fall through to the default handling.
 */
package com.melnetor.swm.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.CreateCalendarTask;
import com.melnetor.swm.http.GetTemplateCategoryTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.model.CalTemplateCategory;

import java.util.ArrayList;
import java.util.LinkedList;

public class CalTemplateCategoryListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private CategoryAdapter categoryAdapter;

    /**
     * The level on screen; once loaded, it is always the last element of queue.
     */
    private ArrayList<CalTemplateCategory> categoryList;

    // stack of category levels, the last one is shown
    private LinkedList<ArrayList<CalTemplateCategory>> queue = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cal_template_category_list);
        setHeaderTitle("模板分类");
        categoryAdapter = new CategoryAdapter();

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(categoryAdapter);

        // The dialog is closed in update on any response.
        showPd("正在加载数据");
        GetTemplateCategoryTask gtt = new GetTemplateCategoryTask();
        sendHttpTask(gtt);
    }

    @Override
    public void leftBtnClick(View v) {
        if(queue.size() > 1) {
            queue.removeLast();
            categoryList = queue.getLast();
            categoryAdapter.notifyDataSetChanged();
        } else {
            super.leftBtnClick(v);
        }
    }
    
    

    @Override
    public void update(HttpTask task) {
        super.update(task);
        // Closed on every response, success or not; a failed load leaves queue empty and the list
        // blank.
        cancelPd();
        if (task instanceof GetTemplateCategoryTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                GetTemplateCategoryTask gtt = (GetTemplateCategoryTask) task;
                categoryList = gtt.categoryList;
                // The root level is the first element and is never popped, since popping stops at
                // size 1.
                queue.add(categoryList);
               
                categoryAdapter.notifyDataSetChanged();
            }
        } else if (task instanceof CreateCalendarTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                finish();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CalTemplateCategory category = categoryList.get(position);
        // A category whose child list is empty counts as a leaf and opens the template list; the
        // category object itself goes into the extra.
        if (category.categoryList.size() > 0) {
            categoryList = category.categoryList;
            queue.add(categoryList);
            categoryAdapter.notifyDataSetChanged();
        } else {
            Intent i = new Intent(this, CalTemplateListActivity.class);
            i.putExtra("category", category);
            startActivity(i);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same pop as leftBtnClick; returning true consumes the key so the activity stays open.
        if (queue.size() > 1) {
            queue.removeLast();
            categoryList = queue.getLast();
            categoryAdapter.notifyDataSetChanged();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero rows until the first response arrives.
            return categoryList == null ? 0 : categoryList.size();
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
            CalTemplateCategory category = categoryList.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_cal_temp_category, null);
            }

            View arrow = convertView.findViewById(R.id.arrow);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            name.setText(category.name);
            return convertView;
        }

    }

}
