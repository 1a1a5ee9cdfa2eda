/*
 * Shows a two-button confirmation dialog with no title bar. Setters store the title, message and
 * button labels, and onCreate applies them to the view_dialog_two_btn layout when the dialog is
 * first shown. Any text left empty or null hides its view, and a visible button forwards its click
 * to the DialogListener given to the constructor.
 */
package com.melnetor.swm.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melnetor.swm.R;

public class ConfirmDialog extends Dialog {
    /**
     * Must be non-null whenever a button label is set, because the click handlers call it
     * directly.
     */
    private DialogListener dialogListener;
    private String title;
    private String message;
    private String confirm;
    private String cancle;

    public interface DialogListener {
        void ok();
        void cancle();
    }

    public ConfirmDialog(Context context,DialogListener dialogListener) {
        super(context);
        this.dialogListener=dialogListener;
    }

    /**
     * 显示标题
     */
    public void setTitle(String title) {
        // Overloads Dialog.setTitle(CharSequence). A String argument resolves here, so the text is
        // only stored for onCreate and the window title is not changed.
        this.title = title;
    }

    /**
     * 显示内容
     * @param message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 确定
     * @param confirm
     */
    public void setConfirm(String confirm){
        this.confirm=confirm;
    }

    /**
     * 取消
     * @param cancle
     */
    public void setCancle(String cancle){
        this.cancle=cancle;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested once content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_two_btn);
        TextView tvTitle = (TextView) findViewById(R.id.title);
        TextView tvMessage = (TextView) findViewById(R.id.message);
        TextView tvConfirm = (TextView) findViewById(R.id.confirm);
        TextView tvCancle = (TextView) findViewById(R.id.cancel);

        // Setters only take effect if called before the first show. onCreate runs once and reads
        // the fields only here.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        if (TextUtils.isEmpty(message)) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(message);
        }
        if (TextUtils.isEmpty(this.cancle)) {
            tvCancle.setVisibility(View.GONE);
        } else {
            tvCancle.setVisibility(View.VISIBLE);
            tvCancle.setText(this.cancle);
            // Clicks only call the listener; nothing here dismisses the dialog.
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
                    dialogListener.ok();
                }
            });
        }
    }


}
