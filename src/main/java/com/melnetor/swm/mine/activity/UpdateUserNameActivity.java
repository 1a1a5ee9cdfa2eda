/*
 * Edits the user's real name. Save is enabled only while the field has text. Save writes the name
 * into the self info, sends an UpdateUserInfoTask and shows progress. update() closes the screen
 * on success or shows the error message; cancel closes it with no request.
 */
package com.melnetor.swm.mine.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.UpdateUserInfoTask;
import com.melnetor.swm.model.User;

public class UpdateUserNameActivity extends BaseActivity {

    private EditText editText;
    /**
     * Used only to fill in the field; save writes to CommonUtils.getSelfInfo() directly.
     */
    private User user = CommonUtils.getSelfInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_username);

        setHeaderTitle("姓名");
        setLeftBtnTxt("取消");
        setRightBtnTxt("保存");

        editText = (EditText) findViewById(R.id.editText);
        editText.setText(user.realName);
        // The cursor is moved to the end of the saved name so typing adds to it.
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
                validation();
            }
        });

        validation();
    }

    @Override
    public void leftTxtBtnClick(View view) {
        finish();
    }

    @Override
    public void rightTxtBtnClick(View view) {
        super.rightTxtBtnClick(view);
        showPd("正在保存");
        // The name is changed on the self info before the server replies, so it stays changed even
        // if the request fails.
        CommonUtils.getSelfInfo().realName = editText.getText().toString();
        sendHttpTask(new UpdateUserInfoTask(CommonUtils.getSelfInfo()));
    }

    @Override
    public void update(HttpTask task) {
        super.update(task);
        // The progress dialog from save is dismissed for any task result.
        cancelPd();
        if (task instanceof UpdateUserInfoTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                finish();
            } else {
                toast(task.getErrorMsg());
            }
        }
    }

    private void validation() {
        // Save starts disabled and is turned on only when the text is not empty, so a blank name
        // cannot be sent.
        enableRightTxtBtn(false);
        if (TextUtils.isEmpty(editText.getText())) {
            return;
        }
        enableRightTxtBtn(true);
    }
}
