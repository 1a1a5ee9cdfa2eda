/*
 * A dialog that shows a hint text given to the constructor and closes when the follow_down view is
 * tapped. The text is put into the layout in onCreate, which runs when the dialog is first shown.
 */
package com.melnetor.swm.mine.health;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnetor.swm.R;

public class HealthDiaryHintDialog extends Dialog	{
	private OnCustomDialogListener customDialogListener;
	private String hintContent;
	
	private View.OnClickListener clickListener = new View.OnClickListener()	{
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	public HealthDiaryHintDialog(Context context, OnCustomDialogListener listener, String hintString)	{
		super(context);
		customDialogListener = listener;
		hintContent = hintString;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_dialog_health_diary_hint);
		
		TextView text = (TextView)findViewById(R.id.text);
		text.setText(hintContent);
		
		TextView followDown = (TextView)findViewById(R.id.follow_down);
		// follow_down is the only view wired to dismiss the dialog here.
		followDown.setOnClickListener(clickListener);
	}
	
	public interface OnCustomDialogListener	{
		public void back(String message);
	}
}
