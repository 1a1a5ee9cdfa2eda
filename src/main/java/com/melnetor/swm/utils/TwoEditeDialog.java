package com.melnetor.swm.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.swm.R;

/**
 * Two-field numeric input dialog (e.g. systolic / diastolic blood pressure); all setters must be
 * called before the first show, because onCreate applies them only once.
 */
public class TwoEditeDialog extends Dialog {
    private DialogListener dialogListener;
    private String title;
    private String edittxt;
    private String edittxt2;
    private String confirm;
    private String cancle;
    private Context context;

    public interface DialogListener {
        void ok(String str, String str2);
        void cancle();
    }

    public TwoEditeDialog(Context context, DialogListener dialogListener) {
        super(context);
        this.context = context;
        this.dialogListener = dialogListener;
    }

    /**
     * 显示标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 第一个输入框的提示
     */
    public void setEdittxt(String edittxt) {
        this.edittxt = edittxt;
    }

    /**
     * 第二个输入框的提示
     */
    public void setEdittxt2(String edittxt2) {
        this.edittxt2 = edittxt2;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    public void setCancle(String cancle) {
        this.cancle = cancle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_two_edit);
        TextView tvTitle = (TextView) findViewById(R.id.title);
        final EditText editText = (EditText) findViewById(R.id.editText);
        final EditText editText2 = (EditText) findViewById(R.id.editText2);
        TextView tvConfirm = (TextView) findViewById(R.id.confirm);
        TextView tvCancle = (TextView) findViewById(R.id.cancel);

        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setHint(edittxt);
        editText2.setHint(edittxt2);

        if (TextUtils.isEmpty(this.cancle)) {
            tvCancle.setVisibility(View.GONE);
        } else {
            tvCancle.setVisibility(View.VISIBLE);
            tvCancle.setText(this.cancle);
            tvCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogListener.cancle();
                }
            });
        }

        if (TextUtils.isEmpty(this.confirm)) {
            tvConfirm.setVisibility(View.GONE);
        } else {
            tvConfirm.setVisibility(View.VISIBLE);
            tvConfirm.setText(this.confirm);
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both fields must be filled before ok() is called.
                    String s1 = editText.getText().toString();
                    String s2 = editText2.getText().toString();
                    if (TextUtils.isEmpty(s1) || TextUtils.isEmpty(s2)) {
                        Toast.makeText(context, "请输入内容", Toast.LENGTH_LONG).show();
                    } else {
                        dialogListener.ok(s1, s2);
                    }
                }
            });
        }
    }
}
