/*
 * Offers two entry buttons into the reminder calendar, one for the user's own reminders and one
 * for others'. Each button writes the role preference (4 for own, 3 for others) and clears the
 * info_activity flag before it starts RemindActivity. That order matters, because RemindActivity
 * reads the role when it is built. A successful CreateCalendarTask closes this screen.
 */
package com.melnetor.swm.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.CreateCalendarTask;
import com.melnetor.swm.http.HttpTask;

public class RemindMidActivity extends BaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_mid);
    }

    public void myRemind(View v)
    {
        PreferenceHelper.putString("info_activity", "false");
        // Must be written before startActivity, since RemindActivity reads the role once, when it
        // is built.
        PreferenceHelper.putInt("com.veltefen.xuser.role", 4);
        Intent intent = new Intent(this, RemindActivity.class);
        intent.putExtra("who", 0);
        startActivity(intent);
    }

    public void otherRemind(View v)
    {
        PreferenceHelper.putString("info_activity", "false");
        // Role 3 gives RemindActivity its text create button and keeps it open after a calendar
        // creation.
        PreferenceHelper.putInt("com.veltefen.xuser.role", 3);
        Intent intent = new Intent(this, RemindActivity.class);
        intent.putExtra("who", 1);
        startActivity(intent);
    }

    @Override
    public void update(HttpTask task)
    {
        super.update(task);

        if (task instanceof CreateCalendarTask)
        {
            if (task.getResultCode() == HttpTask.ResultCode.OK)
            {
                // Only a successful creation closes this screen; failures leave it open.
                finish();
            }
        }
    }

}
