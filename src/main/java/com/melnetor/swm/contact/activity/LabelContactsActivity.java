/*
 * Edits one contact label, both its name and the grid of users in it, for new and existing labels
 * alike. onCreate reads the label from the intent and, when it has a name, loads its users from
 * the local database. Those users are copied into a separate working userList that the grid shows.
 * Saving copies the working list back into the label and sends a create or update task chosen by
 * labelId, while delete sends a DelLabelTask. The grid has one extra cell past the users that
 * opens the contact picker, and a long press on a user cell turns on delete mode, which Back turns
 * off.
 */
package com.melnetor.swm.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.SelectContactActivity;
import com.melnetor.swm.contact.adapter.UserGridAdapter;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.http.CreateLabelTask;
import com.melnetor.swm.http.DelLabelTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.UpdateLabelTask;
import com.melnetor.swm.model.ContactInfo;
import com.melnetor.swm.model.ContactLabel;
import com.melnetor.swm.utils.ConfirmDialog;

import java.util.ArrayList;

public class LabelContactsActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ContactLabel label;
    private EditText labelName;
    /**
     * Working copy of the label's users. The grid shows and edits this list, and it is written
     * back to label.userList only on save.
     */
    private ArrayList<ContactInfo> userList;
    private GridView userGridView;
    private UserGridAdapter userGridAdapter;

    /**
     * Whether the grid shows its delete controls. onKeyDown reads it to decide whether Back leaves
     * the mode or the screen.
     */
    private boolean isDelMode = false;

    private Button delBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userGridAdapter = new UserGridAdapter(this);

        setContentView(R.layout.activity_label_contacts);

        this.labelName = (EditText)findViewById(R.id.labelName);
        this.userGridView = (GridView)findViewById(R.id.userGrid);
        this.delBtn = (Button)findViewById(R.id.delBtn);
        userGridView.setAdapter(userGridAdapter);
        userGridView.setOnItemClickListener(this);
        userGridView.setOnItemLongClickListener(this);

        this.label = (ContactLabel)getIntent().getSerializableExtra("com.nu.extra.label");
        // A missing label, or one with an empty name, is treated as new: the delete button is
        // hidden and the add title is shown.
        if (this.label == null || TextUtils.isEmpty(label.labelName)) {
            this.delBtn.setVisibility(View.GONE);
            this.setHeaderTitle(R.string.label_add_label);
        } else {
            this.labelName.setText(this.label.labelName);
            this.setHeaderTitle(R.string.label_label_contacts);

            // For an existing label the users come from the local database by labelId, replacing
            // any list that came with the intent.
            this.label.userList = DAOFactory.getInstance().getUserDAO().getLabelContactList(this.label.labelId);
            this.delBtn.setVisibility(View.VISIBLE);
        }
        // Places the cursor after the text, for example at 4 for a four-character name.
        this.labelName.setSelection(this.labelName.getText().length());

        this.setRightBtnTxt("保存");

        // A separate list, so changes in the grid leave label.userList alone until save.
        this.userList = new ArrayList<ContactInfo>();
        for (ContactInfo u: this.label.userList) {
            userList.add(u);
        }

        this.userGridAdapter.setData(this.userList);
    }

    @Override
    public void rightTxtBtnClick(View view) {
        String name = this.labelName.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            toast("请输入标签名称");
            return;
        }

        // Both checks run before the progress dialog opens, so a failed check shows only a toast.
        if (this.userList.isEmpty()) {
            toast("请选择标签用户");
            return;
        }

        this.showPd("正在保存");

        // labelId 0 chooses create and any other id chooses update. Both branches copy the users
        // the same way.
        label.labelName = name;
        // A label without an id has not been created on the server yet
        if (label.labelId == 0) {

            // The label's list is cleared and refilled from userList, so the task carries the
            // edited members.
            this.label.userList.clear();
            for (ContactInfo u: this.userList) {
                this.label.userList.add(u);
            }

            this.sendHttpTask(new CreateLabelTask(label));
        } else {
            this.label.userList.clear();
            for (ContactInfo u: this.userList) {
                this.label.userList.add(u);
            }

            this.sendHttpTask(new UpdateLabelTask(label));
        }
    }


    /**
     * The View parameter lets the layout bind this as an onClick handler. The argument itself is
     * not used.
     */
    public void delLabel(View v) {
        confirmDialog = new ConfirmDialog(this, new ConfirmDialog.DialogListener() {
            @Override
            public void ok() {
                confirmDialog.dismiss();

                showPd("正在删除");

                // The task takes a list, which here holds just this label.
                ArrayList<ContactLabel> delLables = new ArrayList<ContactLabel>(1);
                delLables.add(label);
                sendHttpTask(new DelLabelTask(delLables));
            }

            @Override
            public void cancle() {
                confirmDialog.dismiss();
            }
        });

        confirmDialog.setMessage("确定删除标签?");
        confirmDialog.setConfirm("确定");
        confirmDialog.setCancle("取消");
        // Touching outside does not close the dialog, so the user must pick one of the two
        // buttons.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    @Override
    public void update(HttpTask task) {
        super.update(task);

        // The three task results are handled alike: close the progress dialog, then toast and
        // finish on success. On failure the screen stays open showing the error message.
        if (task instanceof CreateLabelTask) {
            this.cancelPd();

            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                toast("保存成功");

                finish();
            } else {
                toast(task.getErrorMsg());
            }
        } else if (task instanceof UpdateLabelTask) {
            this.cancelPd();

            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                toast("保存成功");

                finish();
            } else {
                toast(task.getErrorMsg());
            }
        } else if (task instanceof DelLabelTask) {
            this.cancelPd();

            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                toast("删除成功");

                finish();
            } else {
                toast(task.getErrorMsg());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The cell after the last user is the "add" cell
        if (i == userList.size()) {
            Intent intent = new Intent(this, SelectContactActivity.class);
            SelectContactActivity.filter(true, false);
            // The current members are passed as the selectedList extra.
            intent.putExtra("selectedList", userList);
            startActivity(intent);

            // The listener is registered in static slot 0 right after the picker is started.
            SelectContactActivity.setListener(0, new SelectContactActivity.SelectContactListener() {
                @Override
                public boolean onOK(SelectContactActivity selectContactActivity, ArrayList<ContactInfo> users) {
                    // Drop picked users that already belong to the label
                    for (int i = 0; i < users.size(); i++) {
                        // Checked against the edited list, so unsaved additions and removals count.
                        for (int j = 0; j < userList.size(); j++) {
                            // Removing at i and stepping i back keeps the next element from being
                            // skipped. For example, with users [A, B] and A already present, A is
                            // removed, i goes to -1 and then 0, and B is checked next.
                            if (users.get(i).id == userList.get(j).id) {
                                users.remove(i);
                                i--;
                                break;
                            }
                        }
                    }

                    // The grid is refreshed only when at least one new user remains after
                    // filtering.
                    if (users.size() > 0) {
                        userList.addAll(users);
                        userGridAdapter.notifyDataSetChanged();
                    }

                    return false;
                }

                @Override
                public boolean onCancel(SelectContactActivity selectContactActivity) {
                    return false;
                }
            });
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A long press on the add cell, where i equals userList.size(), returns false, so the
        // press is not consumed.
        if (i != userList.size()) {
            isDelMode = true;
            userGridAdapter.setDelMode(true);

            return true;
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves delete mode before leaving the screen
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed only while delete mode is on. Otherwise it goes to the default
            // handling.
            if (isDelMode) {
                isDelMode = false;
                userGridAdapter.setDelMode(false);

                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
