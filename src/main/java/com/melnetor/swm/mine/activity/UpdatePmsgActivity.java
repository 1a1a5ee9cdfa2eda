/*
 * Edits the user's personal intro with no save button. Every text change writes the text into the
 * self info and sends an UpdateUserInfoTask at once. update() stays silent on success and shows
 * the error message on failure; the back button only finishes the screen.
 */
package com.melnetor.swm.mine.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.UpdateUserInfoTask;
import com.melnetor.swm.model.User;

public class UpdatePmsgActivity extends BaseActivity {

    private EditText editText;
    private User user = CommonUtils.getSelfInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pmsg);

        setHeaderTitle("个人简介");

        editText = (EditText) findViewById(R.id.editText);
        // The field starts with the saved intro, with the cursor placed at the end.
        editText.setText(user.intro);
        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke sends a full user-info update, so one edit can start several
                // requests.
                CommonUtils.getSelfInfo().intro = editText.getText().toString();
                sendHttpTask(new UpdateUserInfoTask(CommonUtils.getSelfInfo()));
            }
        });

    }

    @Override
    public void leftBtnClick(View view) {
        super.leftBtnClick(view);
        finish();
    }

    @Override
    public void update(HttpTask task) {
        super.update(task);
        if (task instanceof UpdateUserInfoTask) {
            // Each failed request shows its own error message; success shows nothing.
            if (task.getResultCode() != HttpTask.ResultCode.OK) {
                toast(task.getErrorMsg());
            }
        }
    }
}
