/*
 * Lists contact labels and lets the user open one for editing, start a new one, or delete one with
 * a long press. onCreate shows the labels stored in the local database at once, then sends a
 * GetLabelsTask. The update method receives the results of the label tasks, patches labelList in
 * place and refreshes the adapter. A new label starts in SelectContactActivity through a static
 * listener and then goes to LabelContactsActivity as a label with no name.
 */
package com.melnetor.swm.contact.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.SelectContactActivity;
import com.melnetor.swm.contact.adapter.LabelAdapter;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.http.CreateLabelTask;
import com.melnetor.swm.http.DelLabelTask;
import com.melnetor.swm.http.GetLabelsTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.UpdateLabelTask;
import com.melnetor.swm.model.ContactInfo;
import com.melnetor.swm.model.ContactLabel;

import java.util.ArrayList;

public class LabelActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Placeholder that is shown in place of the list when labelList is empty.
     */
    private View noDataArea;

    /**
     * Backing list for the adapter. Its positions match list view positions, so the click handlers
     * index it directly.
     */
    private ArrayList<ContactLabel> labelList = new ArrayList<ContactLabel>();

    private ListView listView;

    private LabelAdapter labelAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built before the views are found so it can be attached as soon as the
        // list view exists.
        labelAdapter = new LabelAdapter(this);

        setContentView(R.layout.activity_label);
        setHeaderTitle(R.string.label_label);

        listView = (ListView)findViewById(R.id.listView);
        listView.setAdapter(labelAdapter);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        noDataArea = findViewById(R.id.noDataArea);

        // Local data is shown first so the screen is filled before the GetLabelsTask reply
        // arrives.
        initData();

        sendHttpTask(new GetLabelsTask());
    }

    /**
     * Replaces labelList with a fresh list from the label DAO, so entries patched into the old
     * list are dropped, then redraws.
     */
    private void initData() {
        labelList = DAOFactory.getInstance().getLabelDAO().getLabelList();
        this.switchPage();
    }

    /**
     * Chooses between the list and the placeholder from whether labelList is empty. Only the
     * non-empty branch hands the data to the adapter.
     */
    private void switchPage() {
        setRightBtnTxt("新建");

        if (labelList.isEmpty()) {
            listView.setVisibility(View.GONE);
            noDataArea.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noDataArea.setVisibility(View.GONE);

            labelAdapter.dataChanged(labelList);

            setRightBtnTxt("新建");

        }
    }

    @Override
    public void rightTxtBtnClick(View view) {
        // Picker options are set through static methods on SelectContactActivity rather than
        // through intent extras.
        Intent intent = new Intent(this, SelectContactActivity.class);
        SelectContactActivity.filter(true, false);
        SelectContactActivity.enableLabel(false);
        startActivity(intent);

        // Once contacts are picked, open the editor for a new label holding them
        SelectContactActivity.setListener(0, new SelectContactActivity.SelectContactListener() {
            @Override
            public boolean onOK(SelectContactActivity selectContactActivity, ArrayList<ContactInfo> userList) {
                // The label carries only the picked users and no name. LabelContactsActivity
                // treats a nameless label as a new one.
                ContactLabel label = new ContactLabel();
                label.userList = userList;

                Intent intent = new Intent(LabelActivity.this, LabelContactsActivity.class);
                intent.putExtra("com.nu.extra.label", label);
                startActivity(intent);

                return false;
            }

            @Override
            public boolean onCancel(SelectContactActivity selectContactActivity) {
                return false;
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes labelList directly, which matches the rows only while the adapter was
        // last given this same list.
        ContactLabel label = labelList.get(i);

        Intent intent = new Intent(this, LabelContactsActivity.class);
        intent.putExtra("com.nu.extra.label", label);
        startActivity(intent);
    }

    @Override
    public void update(HttpTask task) {
        super.update(task);

        if (task instanceof GetLabelsTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                // initData rereads the database rather than the task's list. An empty server reply
                // leaves the current list as it is.
                if (!((GetLabelsTask)task).labelList.isEmpty()) {
                    this.initData();
                }

            } else {
                toast(task.getErrorMsg());
            }
        } else if (task instanceof CreateLabelTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {

                CreateLabelTask t = (CreateLabelTask)task;
                // A created label is inserted at index 0, so it appears at the top.
                labelList.add(0, t.label);
                labelAdapter.dataChanged(labelList);
            }

            // switchPage runs whether or not the create succeeded, so the list or placeholder
            // always follows labelList.
            switchPage();
        } else if (task instanceof DelLabelTask) {

            // The progress dialog was opened by the long-press delete, so it is closed before the
            // result is checked.
            this.cancelPd();

            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                DelLabelTask t = (DelLabelTask)task;
                // Each deleted label is matched by labelId, and only its first match is removed.
                // For example, deleting id 7 from ids [3, 7, 9] leaves [3, 9].
                for (ContactLabel label: t.delLables) {
                    for (int i = 0; i < labelList.size(); i++) {
                        if (label.labelId == labelList.get(i).labelId) {
                            labelList.remove(i);
                            break;
                        }
                    }
                }

                switchPage();
                labelAdapter.dataChanged(labelList);
            } else {
                toast(task.getErrorMsg());
            }
        } else if (task instanceof UpdateLabelTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                UpdateLabelTask t = (UpdateLabelTask)task;
                this.updateLabel(t.label);
            }
        }
    }

    /**
     * Copies the name, count and users onto the matching entry in place, so the entry keeps its
     * object and position. A label whose id is not in the list is ignored.
     */
    private void updateLabel(ContactLabel label) {
        ContactLabel l;
        for (int i = 0; i < labelList.size(); i++) {
            l = labelList.get(i);
            if (l.labelId == label.labelId) {
                l.labelName = label.labelName;
                l.userCnt = label.userCnt;
                l.userList = label.userList;

                labelAdapter.dataChanged(labelList);

                break;
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Declared final so the dialog callback can still use it after this method returns.
        final ContactLabel label = labelList.get(i);
        String[] items = {"删除"};
        new AlertDialog.Builder(this).setTitle(label.labelName)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The dialog has a single item, so any click means delete, and the inner
                        // index is ignored.
                        showPd("正在删除");

                        ArrayList<ContactLabel> delLabels = new ArrayList<ContactLabel>(1);
                        delLabels.add(label);
                        sendHttpTask(new DelLabelTask(delLabels));
                    }
                }).show();

        // Returning true consumes the long press.
        return true;
    }
}
