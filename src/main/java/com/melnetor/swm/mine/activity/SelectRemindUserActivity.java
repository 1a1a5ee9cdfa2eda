/*
 * Collects the people to remind about calendar events handed in by the caller, shows them in a
 * grid, and sends the events and people together in a CreateCalendarTask. A click at position
 * userList.size(), one past the last user, opens the contact picker, whose callback replaces the
 * list. A long press on a user turns on delete mode in the adapter, and the back key turns it off
 * before it can close the screen. On a successful result the activity opens RemindHistoryActivity
 * and finishes.
 */
package com.melnetor.swm.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.SelectContactActivity;
import com.melnetor.swm.contact.adapter.UserGridAdapter;
import com.melnetor.swm.http.CreateCalendarTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.model.CalendarEvent;
import com.melnetor.swm.model.ContactInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectRemindUserActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private UserGridAdapter userGridAdapter;
    private GridView userGridView;
    private ArrayList<ContactInfo> userList = new ArrayList<>();
    /**
     * Replaced by the "dateEventMap" extra in onCreate and passed unchanged to CreateCalendarTask.
     */
    private HashMap<String, ArrayList<CalendarEvent>> eventMap = new HashMap<>();
    /**
     * True while the grid shows delete mode; checked by onKeyDown.
     */
    private boolean isDelMode = false;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_remind_user);
        setHeaderTitle("选择提醒人");
        setRightBtnTxt("发送");
        // The send button stays disabled until the list has at least one user.
        enableRightTxtBtn(false);
        eventMap = (HashMap<String, ArrayList<CalendarEvent>>) getIntent().getSerializableExtra(
                "dateEventMap");
        userGridView = (GridView) findViewById(R.id.userGridView);
        userGridAdapter = new UserGridAdapter(this);
        // The adapter holds this same list object, so later clear and addAll calls plus
        // notifyDataSetChanged update the grid.
        userGridAdapter.setData(userList);
        userGridView.setAdapter(userGridAdapter);
        userGridView.setOnItemClickListener(this);
        userGridView.setOnItemLongClickListener(this);
        // A local that shadows the field; its contents are copied into the field so the adapter's
        // reference stays valid.
        ArrayList<ContactInfo> userList = (ArrayList<ContactInfo>)
                getIntent().getSerializableExtra("userlist");
        if (userList != null && userList.size() > 0) {
            this.userList.addAll(userList);
            userGridAdapter.notifyDataSetChanged();
            enableRightTxtBtn(true);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowid) {
        // A long press on the slot past the last user is not consumed.
        if (position != userList.size()) {
            isDelMode = true;
            userGridAdapter.setDelMode(true);
            return true;
        }
        return false;
    }

    @Override
    public void rightTxtBtnClick(View v) {
        // Covers the case where the picker returned an empty list after the button was already
        // enabled.
        if (userList.isEmpty()) {
            toast("请选择提醒人");
            return;
        }
        showPd("发送中");
        sendHttpTask(new CreateCalendarTask(eventMap, userList));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed to leave delete mode; a second press goes to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isDelMode) {
            isDelMode = false;
            userGridAdapter.setDelMode(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
        if (position == userList.size()) {
            selectUser();
        }
    }

    private void selectUser() {
        Intent intent = new Intent(this, SelectContactActivity.class);
        // The picker is configured through static calls before it starts, and its callback is
        // registered the same way.
        SelectContactActivity.filter(true, false);
        SelectContactActivity.enableSelf();
        SelectContactActivity.setSelected(userList);
        startActivity(intent);
        SelectContactActivity.setListener(0, new SelectContactActivity.SelectContactListener() {
            @Override
            public boolean onOK(SelectContactActivity activity, ArrayList<ContactInfo> list) {
                // The whole list is replaced by the picker's result; the button is only enabled
                // here, never disabled.
                userList.clear();
                userList.addAll(list);
                userGridAdapter.notifyDataSetChanged();
                if (!userList.isEmpty()) {
                    enableRightTxtBtn(true);
                }
                return false;
            }

            @Override
            public boolean onCancel(SelectContactActivity activity) {
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void update(HttpTask task) {
        super.update(task);
        if (task instanceof CreateCalendarTask) {
            cancelPd();
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                toast("创建成功");
                Intent intent = new Intent(this, RemindHistoryActivity.class);
                startActivity(intent);
                finish();
            } else {
                String error = task.getErrorMsg();
                // An empty error message shows no toast.
                if (!TextUtils.isEmpty(error)) {
                    toast(error);
                }
            }
        }
    }

}
