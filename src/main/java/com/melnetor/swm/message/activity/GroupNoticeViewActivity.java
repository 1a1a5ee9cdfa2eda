/*
 * Shows a group's notice in a window sized from stored screen dimensions. It first shows the text
 * passed in the intent, then replaces it with the text fetched by GetGroupNoticeTask. Closing
 * plays a custom exit animation.
 */
package com.melnetor.swm.message.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.GetGroupNoticeTask;
import com.melnetor.swm.http.HttpTask;

public class GroupNoticeViewActivity extends BaseActivity
{
	private int		groupid;
	private TextView notice;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View v = LayoutInflater.from(this)
				.inflate(R.layout.activity_group_notice_view, null);
		// Integer math with the multiply first: a stored width of 1080 gives 1020, and a height of
		// 1920 gives 1706.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				PreferenceHelper.getInt("com.veltefen.width") * 17 / 18,
				PreferenceHelper.getInt("com.veltefen.height") * 24 / 27);
		lp.addRule(RelativeLayout.ALIGN_BOTTOM, -1);
		setContentView(v, lp);

		notice = (TextView) findViewById(R.id.notice);
		groupid = getIntent().getIntExtra("com.nu.extra.groupid", 0);
		String n = getIntent().getStringExtra("com.veltefen.extra.msg");
		// Without a positive group id the notice stays empty and nothing is fetched.
		if (groupid > 0)
		{
			notice.setText(n);
			GetGroupNoticeTask.syncGroupNotice(groupid, this);
		}
	}

	public void doFinish(View v)
	{
		finish();
	}

	@Override
	public void update(HttpTask task)
	{
		if (task instanceof GetGroupNoticeTask)
		{
			GetGroupNoticeTask ggnt = (GetGroupNoticeTask) task;
			if (ggnt.getCode() == 0)
			{
				// A reply for a different group id is ignored.
				if (groupid == ggnt.groupid)
					notice.setText(ggnt.notice);
			}
		}
	}


	@Override
	public void finish()
	{
		super.finish();
		// There is no enter animation, and R.anim.acitivity_down plays for the closing screen.
		overridePendingTransition(0, R.anim.acitivity_down);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_group_notice, menu);
		// The menu is inflated, but returning false keeps it from being shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.action_settings)
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
