/*
 * A dialog confirming a follow. It uses the view_dialog_follow layout and sets a hint that has
 * part of its text colored with the header color. The button keeps its layout label and only
 * dismisses the dialog.
 */
package com.melnetor.swm.discovery.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.melnetor.swm.R;

public class MyFollowDialog extends Dialog{

	public interface OnCustomDialogListener{
		public void back(String name);
	}
	
	/**
	 * Stored by the constructor, but not called anywhere in this class.
	 */
	private OnCustomDialogListener customDialogListener;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	public MyFollowDialog(Context context,
			OnCustomDialogListener customDialogListener) {
		super(context);
		this.customDialogListener = customDialogListener;
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.view_dialog_follow);
		
		TextView followText = (TextView)findViewById(R.id.text);
		String disPlay = "可在“发现-我关注的健康圈”内查看关注人的健康圈动态";
		SpannableString ss = new SpannableString(disPlay);
		// Characters 3 to 13 (end exclusive) cover 发现-我关注的健康圈, the text between the quotation
		// marks. The quotes themselves, at 2 and 13, stay uncolored.
		ss.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.bg_header)), 3, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		followText.setText(ss);
		
		TextView followDown = (TextView)findViewById(R.id.follow_down);
		followDown.setOnClickListener(clickListener);
	}
}
