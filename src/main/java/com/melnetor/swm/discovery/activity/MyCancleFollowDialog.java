/*
 * A dialog confirming an unfollow. It reuses the view_dialog_follow layout, swapping in a large
 * eye icon, an explanatory line and a button label. Tapping the button only dismisses the dialog.
 */
package com.melnetor.swm.discovery.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;

public class MyCancleFollowDialog extends Dialog{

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
	
	public MyCancleFollowDialog(Context context,
			OnCustomDialogListener customDialogListener) {
		super(context);
		this.customDialogListener = customDialogListener;
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.view_dialog_follow);
		
		ImageView iv = (ImageView) findViewById(R.id.image);
		iv.setImageResource(R.drawable.ic_eye_big_1);
		
		TextView followText = (TextView)findViewById(R.id.text);
		followText.setText("您将不再接收到他/她的健康圈动态提醒");
		
		TextView followDown = (TextView)findViewById(R.id.follow_down);
		followDown.setText("取消成功");
		// The confirmation button closes the dialog and does nothing else.
		followDown.setOnClickListener(clickListener);
	}
}
