/*
 * Edits the user's age, shown as the current year minus the birth year, then turns the new age
 * back into a birthday that keeps the saved month and day. The birthday is written into the user
 * object and sent with UpdateUserInfoTask. update() closes the screen on success or shows the
 * error. Save is enabled only while the field is not empty.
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
import com.melnetor.swm.utils.StringParser;

import java.util.Calendar;

public class UpdateAgeActivity extends BaseActivity {

    private EditText editText;
    /**
     * Taken when the activity is constructed; onCreate reads its birthday, so self info must exist
     * when this screen opens.
     */
    private User user = CommonUtils.getSelfInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_age);

        setHeaderTitle("年龄");
        setLeftBtnTxt("取消");
        setRightBtnTxt("保存");

        editText = (EditText) findViewById(R.id.editText);
        editText.setText(getAge(user.birthday));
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

    private String getBirthday(int age) {
        // For an age of 30, the year becomes the current year minus 30. A saved birthday with
        // month 05 and day 12 keeps those parts; without a dashed birthday, 01-01 is used.
        String currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - age);
        String birthday = user.birthday;
        String bm = "01", bd = "01";
        if (!TextUtils.isEmpty(birthday) && birthday.contains("-")) {
            String[] b = birthday.split("-");
            // Month and day are the second and third dash-separated parts of the saved birthday.
            bm = b[1];
            bd = b[2];
        }
        return currentYear + "-" + bm + "-" + bd;
    }

    private String getAge(String birthday) {
        String currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        String byear = "";
        // A "1910-01-01" birthday is treated like an empty one, so the field starts blank.
        // Otherwise, a birth year 25 below the current year shows "25".
        if (!TextUtils.isEmpty(birthday) && !"1910-01-01".equals(birthday) && birthday.contains("-")) {
            byear = birthday.split("-")[0];
            return String.valueOf(StringParser.toInt(currentYear) - StringParser.toInt(byear));
        } else {
            return "";
        }
    }

    @Override
    public void leftTxtBtnClick(View view) {
        finish();
    }

    @Override
    public void rightTxtBtnClick(View view) {
        super.rightTxtBtnClick(view);
        showPd("正在保存");
        // The birthday is computed from the typed age and set on the shared user before the
        // request is sent.
        user.birthday = getBirthday(StringParser.toInt(editText.getText().toString()));
        sendHttpTask(new UpdateUserInfoTask(user));
    }

    @Override
    public void update(HttpTask task) {
        super.update(task);
        // The progress dialog is dismissed for any task result, not only this screen's update.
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
        // Save is disabled first and turned back on only when the field has text.
        enableRightTxtBtn(false);
        if (TextUtils.isEmpty(editText.getText())) {
            return;
        }
        enableRightTxtBtn(true);
    }
}
