/*
 * Shows a dialog with no title bar, one text field and confirm/cancel buttons. Setters configure
 * it before the first show, and onCreate builds it from view_dialog_one_edit. The field is either
 * prefilled with text or shows edittxt as a hint. It accepts decimal numbers or plain text
 * depending on keybordType, and the confirm button passes its non-empty contents to
 * DialogListener.ok. Shortly after creation the soft keyboard is toggled from a timer thread.
 */
package com.melnetor.swm.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.swm.R;

import java.util.Timer;
import java.util.TimerTask;

public class EditeDialog extends Dialog {
    private DialogListener dialogListener;
    private String title;
    private String edittxt;
    private String confirm;
    private String cancle;
    /**
     * Kept for the empty-input toast and for looking up the input method service in the timer
     * task.
     */
    private Context context;
    private String text;
    /**
     * 1 means numeric input with decimals and 2 means plain text; setKeybordType stores every
     * other value as 1.
     */
    private int keybordType=1;

    public interface DialogListener {
        void ok(String name);
        void cancle();
    }

    public EditeDialog(Context context,DialogListener dialogListener) {
        super(context);
        this.context=context;
        this.dialogListener=dialogListener;
    }

    /**
     * 显示标题
     */
    public void setTitle(String title) {
        // Overloads Dialog.setTitle(CharSequence). A String argument lands here and is only stored
        // for onCreate.
        this.title = title;
    }

    /**
     * 显示内容
     * @param edittxt
     */
    public void setEdittxt(String edittxt) {
        this.edittxt = edittxt;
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

    /**
     *
     * @param keybordType 1数字键盘 2正常键盘
     */
    public void setKeybordType(int keybordType){
        // Any value besides 2, e.g. 0 or 3, is stored as 1, so onCreate only ever sees 1 or 2.
        if (keybordType==2){
            this.keybordType=keybordType;
        }else {
            this.keybordType=1;
        }
    }

    /**
     * 设置正文内容
     * @param text
     */
    public void setText(String text){
        this.text=text;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_one_edit);
        TextView tvTitle = (TextView) findViewById(R.id.title);
        final EditText editText = (EditText) findViewById(R.id.editText);
        TextView tvConfirm = (TextView) findViewById(R.id.confirm);
        TextView tvCancle = (TextView) findViewById(R.id.cancel);

        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        if (keybordType == 2){
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }else {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }

        // Non-empty text wins over the hint. With text "12" and edittxt "amount", the field starts
        // as 12 and no hint is set.
        if (!TextUtils.isEmpty(text)){
            editText.setText(text);
        }else {
            editText.setHint(edittxt);
        }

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
                    // Only an empty string is rejected; whitespace-only input such as " " reaches
                    // ok unchanged. The dialog stays open in both cases unless the listener closes
                    // it.
                    if (TextUtils.isEmpty(editText.getText().toString())){
                        Toast.makeText(context,"请输入内容",Toast.LENGTH_LONG).show();
                    }else {
                        dialogListener.ok(editText.getText().toString());
                    }
                }
            });
        }

        // After 100 ms, on the Timer's own thread, toggles the soft keyboard. toggleSoftInput
        // flips the current state rather than forcing it shown.
        Timer timer = new Timer();
        timer.schedule(new TimerTask(){
            public void run(){
                InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }


}
