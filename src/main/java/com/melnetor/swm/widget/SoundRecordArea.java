/*
 * Hold-to-record voice control: pressing the record button starts an MP3 recording into the cache
 * directory, dragging onto the cancel button marks the take for deletion, and releasing stops it
 * half a second later and reports the file to a RecordListener. For each press, onTouch drives
 * startRecord, then isCancel on every move, then stopRecord. These methods share the isRecording,
 * isCancel and cancel-button bounds fields. While recording, RecordHandler re-posts messages to
 * itself every 500 ms to cycle the wave images on both sides.
 */
package com.melnetor.swm.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.swm.R;
import com.melnetor.swm.audio.RecMicToMp3;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.WLog;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class SoundRecordArea extends RelativeLayout implements View.OnTouchListener{

	private RecMicToMp3 recorder;
	private RecordHandler recordHandler = new RecordHandler();
	private Context context;
	private ImageButton recordBtn;
	private ImageButton cancelBtn;
	private TextView recordTip;
	private View leftWave;
	private View rightWave;
	private View recordArea;
	private long start;
	private long end;
	private boolean isRecording;
	private String filePath;
	private int duration;
	private RecordListener recordListener;
	/**
	 * Four frames per side, picked by the message value modulo 4 in RecordHandler.
	 */
	private int[] leftWaveResIds = new int[]{R.drawable.ic_left_wave_1, R.drawable.ic_left_wave_2, R.drawable.ic_left_wave_3, R.drawable.ic_left_wave_4};
	private int[] rightWaveresIds = new int[]{R.drawable.ic_right_wave_1, R.drawable.ic_right_wave_2,R.drawable.ic_right_wave_3, R.drawable.ic_right_wave_4};
	/**
	 * Set only here, when the view is created; startRecord will not start until 1000 ms after it.
	 */
	private long lastTime = System.currentTimeMillis();
	/**
	 * Cancel button bounds relative to the record button, captured on each press and zeroed by
	 * stopRecord.
	 */
	private int cancelBtnWidth = 0;
	private int cancelBtnHeight = 0;
	private int cancelBtnX = 0;
	private int cancelBtnY = 0;
	private boolean isCancel = false;
	
	public SoundRecordArea(Context context) {
		super(context);
		doInit(context);
		WLog.debug("screen width:" + CommonUtils.getWidth(context));
	}
	
	public SoundRecordArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		doInit(context);
	}

	public SoundRecordArea(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		doInit(context);
	}
	
	public void setRecordListener(RecordListener recordListener){
		this.recordListener = recordListener;
	}
	
	private void doInit(Context context){
		this.context = context;
		// The inflated layout is added as this view's child, and getView returns that same
		// inflated view.
		recordArea = LayoutInflater.from(context).inflate(R.layout.view_sound_area, null);
		recordBtn = (ImageButton) recordArea.findViewById(R.id.recordBtn);
		cancelBtn = (ImageButton) recordArea.findViewById(R.id.btnCancel);
		recordTip = (TextView) recordArea.findViewById(R.id.soundRecordTip);
		leftWave = recordArea.findViewById(R.id.leftSoundWave);
		rightWave = recordArea.findViewById(R.id.rightSoundWave);
		recordBtn.setOnTouchListener(this);
		addView(recordArea);
	}
	
	public View getView(){
		return recordArea;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if(view.getId() == R.id.recordBtn){
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				// Stores the cancel button's offset from the record button, because MOVE
				// coordinates are relative to the record button that owns this listener. Example:
				// cancel at window x 40 and record at x 200 give cancelBtnX -160, so with a width
				// of 80 a touch at x -100 counts as inside.
				int[] cancelLoc = new int[2];
				int[] recordLoc = new int[2];
				cancelBtn.getLocationInWindow(cancelLoc);
				recordBtn.getLocationInWindow(recordLoc);
				cancelBtnWidth = cancelBtn.getWidth();
				cancelBtnHeight = cancelBtn.getHeight();
				cancelBtnX = cancelLoc[0] - recordLoc[0];
				cancelBtnY = cancelLoc[1] - recordLoc[1];
				startRecord();
				return true;
			}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				// Recording runs 500 ms more before stopRecord, and isCancel keeps the value from
				// the last MOVE event.
				cancelBtn.setVisibility(View.INVISIBLE);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						stopRecord();
					}
				}, 500);
				return true;
			} else if(event.getAction() == MotionEvent.ACTION_MOVE){
				int x = (int) event.getX();
				int y = (int) event.getY();
				isCancel(x, y);
			}
		}
		// DOWN, UP and CANCEL are consumed; MOVE updates the cancel state and still returns false.
		return false;
	}
	
	/**
	 * Tip text, tip colour and cancel icon switch between the delete-on-release and
	 * send-on-release states as the finger enters or leaves the cancel area.
	 */
	private void isCancel(int x, int y){
		// All four edges use strict comparisons, so after stopRecord zeroes the bounds no point
		// can match, since x would need to be both above and below 0.
		if(x > cancelBtnX && x < (cancelBtnX + cancelBtnWidth) && y > cancelBtnY && y < (cancelBtnY + cancelBtnHeight)){
			isCancel = true;
			cancelBtn.setImageResource(R.drawable.ic_sound_cancel_pressed);
			recordTip.setTextColor(Color.parseColor("#e06361"));
			recordTip.setText("松开删除");
		}else{
			isCancel = false;
			cancelBtn.setImageResource(R.drawable.ic_sound_cancel_normal);
			recordTip.setTextColor(Color.parseColor("#969696"));
			recordTip.setText("松开发送");
		}
	}
	
	private void startRecord(){
		// Starts only when nothing is recording and at least 1000 ms have passed since lastTime;
		// otherwise a short toast is shown.
		if(!isRecording && (System.currentTimeMillis() - lastTime >= 1000)){
			isCancel = false;
			cancelBtn.setVisibility(View.VISIBLE);
			cancelBtn.setImageResource(R.drawable.ic_sound_cancel_normal);
			// The file name is the current time in milliseconds, so each take gets its own path in
			// the cache directory.
			filePath = StorageUtils.getCacheDirectory(context).getAbsolutePath() + "/" + System.currentTimeMillis() + ".mp3";
			recorder = new RecMicToMp3(filePath, 22050);
			// recordHandler is handed to the recorder before start is called.
			recorder.setHandle(recordHandler);
			recorder.start();
			start = System.currentTimeMillis();
			isRecording = true;
			recordBtn.setImageResource(R.drawable.btn_record_pressed);
			leftWave.setVisibility(View.VISIBLE);
			rightWave.setVisibility(View.VISIBLE);
			recordTip.setText("松开发送");
			recordTip.setTextColor(Color.parseColor("#969696"));
			// Seeds the wave loop with 13, above the threshold of 10 that RecordHandler requires.
			recordHandler.sendEmptyMessage(13);
		}else{
			Toast.makeText(context, "录音太频繁,稍后再试", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void stopRecord(){
		if(isRecording){
			recorder.stop();
			end = System.currentTimeMillis();
			// Whole seconds, truncated: 2999 ms gives 2.
			duration = (int)((end - start) / 1000);
			isRecording = false;
			recordTip.setTextColor(Color.parseColor("#969696"));
			recordTip.setText("按住录音");
			recordBtn.setImageResource(R.drawable.btn_record_normal);
			cancelBtnX = 0;
			cancelBtnY = 0;
			cancelBtnWidth = 0;
			cancelBtnHeight = 0;
			leftWave.setVisibility(View.INVISIBLE);
			rightWave.setVisibility(View.INVISIBLE);
			File file = new File(filePath);
			long size = file.length();
			// A cancelled take is still reported, with isCancel passed along; nothing is reported
			// when recorder.oneVoiceTotalSize is 0 or less or no listener is set.
			if(recordListener != null && recorder.oneVoiceTotalSize > 0){
				recordListener.recordFinish(filePath, duration, size, isCancel);
			}
		}
	}
	
	/**
	 * Created with the default constructor, so it is bound to the looper of the thread that builds
	 * the view, and its messages run there.
	 */
	private class RecordHandler extends Handler{

	    @Override
	    public void handleMessage(Message msg) {
	        // Each handled value above 10 re-sends itself plus one after 500 ms, so 13, 14, 15 and
	        // 16 pick frames 1, 2, 3 and 0; once isRecording is false the chain stops.
	        final int VOLUME = msg.what;
	        if(isRecording && VOLUME > 10){
	        	leftWave.setBackgroundResource(leftWaveResIds[VOLUME % 4]);
	        	rightWave.setBackgroundResource(rightWaveresIds[VOLUME % 4]);
	        	sendEmptyMessageDelayed(VOLUME + 1, 500);
	        }
	    }
	}
	
	public static interface RecordListener{
		public void recordFinish(String filePath, int duration, long size, boolean isCancel);
	}
}
