/*
 * Shows the user's reminder history as a paged list with pull-to-refresh and pull-to-load. A
 * single GetRemindHistoryTask is reused for every page: onRefresh and onLoadMore set its page
 * number from the page counter, and update appends its results to historyList. Each row lists the
 * events of one history entry, and a tap opens the detail screen for that entry's id. When a
 * DelRemindHistoryTask succeeds, the entry with the matching id is removed.
 */
package com.melnetor.swm.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.DelRemindHistoryTask;
import com.melnetor.swm.http.GetRemindHistoryTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.model.CalendarEvent;
import com.melnetor.swm.model.RemindHistory;
import com.daltenex.widgets.xlistview.XListView;

import java.util.ArrayList;

public class RemindHistoryActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener
{

    private XListView listView;
    /**
     * One task object serves every page, which is why update recognises its results by identity
     * rather than by type.
     */
    private GetRemindHistoryTask grht = new GetRemindHistoryTask(1);
    /**
     * The next page to request; each request uses the current value and then increments it.
     */
    private int page = 1;
    private RemindHistoryAdapter rhAdapter = new RemindHistoryAdapter();
    private ArrayList<RemindHistory> historyList = new ArrayList<RemindHistory>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_remind_history);

        listView = (XListView) findViewById(R.id.listView);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setAdapter(rhAdapter);
        listView.setOnItemClickListener(this);

        setHeaderTitle("日程提醒历史");

        showPd("加载中");
        // The first page is loaded through the list's load-more path, with the progress dialog
        // shown until update runs.
        listView.startLoadMore();
    }

    @Override
    public void update(HttpTask task)
    {
        super.update(task);
        cancelPd();
        if (task == grht)
        {
            if (task.getResultCode() == HttpTask.ResultCode.OK)
            {
                // An empty page is taken as the end of the history, so further pull-to-load is
                // switched off; a refresh does not switch it back on.
                if (grht.historyList.size() == 0)
                {
                    listView.setPullLoadEnable(false);
                }
                historyList.addAll(grht.historyList);
                rhAdapter.notifyDataSetChanged();
            }

            // Both loading indicators are stopped whether the request succeeded or failed, so the
            // list never stays in a loading state.
            listView.stopLoadMore();
            listView.stopRefresh();

        }
        else if (task instanceof DelRemindHistoryTask)
        {
            if (task.getResultCode() == HttpTask.ResultCode.OK)
            {
                DelRemindHistoryTask drht = (DelRemindHistoryTask) task;
                for (int i = 0; i < historyList.size(); i++)
                {
                    RemindHistory h = historyList.get(i);
                    // Removes only the first entry whose id matches the deleted one and then
                    // stops.
                    if (h.id == drht.id)
                    {
                        historyList.remove(i);
                        break;
                    }
                }
                rhAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh()
    {
        // Resets the counter: page 1 is requested and page becomes 2, so the next load-more asks
        // for page 2 and then moves to 3.
        page = 1;
        grht.setPage(page++);
        // Old rows are cleared before the request so the refreshed first page is not appended
        // after stale entries.
        historyList.clear();
        rhAdapter.notifyDataSetChanged();
        sendHttpTask(grht);
    }

    @Override
    public void onLoadMore()
    {
        grht.setPage(page++);
        sendHttpTask(grht);
    }

    private class RemindHistoryAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return historyList.size();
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

            RemindHistory h = historyList.get(position);

            if (convertView == null)
            {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_remind_history, null);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.createTime);
            tv.setText("" + h.createTime);

            LinearLayout container = (LinearLayout) convertView.findViewById(R.id.eventContainer);

            // Recycled rows still hold sub-rows from their previous entry, so they are cleared
            // before this entry's events are added.
            container.removeAllViews();

            ArrayList<CalendarEvent> el = h.eventList;

            for (int i = 0; i < el.size(); i++)
            {
                CalendarEvent e = el.get(i);

                // One sub-row is inflated for each event of the history entry, with no reuse
                // between entries.
                View v = LayoutInflater.from(getBaseContext()).inflate(R.layout.sub_item_remind_history, null);

                TextView dTV = (TextView) v.findViewById(R.id.date);
                TextView tTV = (TextView) v.findViewById(R.id.fa_item_time);
                TextView titleTV = (TextView) v.findViewById(R.id.title);

                dTV.setText(e.getDate());
                tTV.setText(e.getTime());
                titleTV.setText(e.eventTitle);

                container.addView(v);
            }

            return convertView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // position is offset by the list header
        RemindHistory rh = historyList.get(position - 1);

        Intent intent = new Intent(this, RemindHistoryDetailActivity.class);
        // The detail screen reads this extra and falls back to 0 when it is absent.
        intent.putExtra("id", rh.id);
        startActivity(intent);
    }

}
