/*
 * Shows a dietitian's text reply and up to three voice clips, both passed in as intent extras, in
 * a panel sized from stored screen dimensions. A tap on a clip row calls playVoice, which finds
 * the clip in the disk cache by an MD5-based name or downloads it. doWhenFileReady then loads the
 * clip into the one shared MediaPlayer and turns the row buttons into play/stop toggles.
 * onPrepared starts playback for the row held in numPlay, whose runnable updates its bar and mm:ss
 * label every 100 ms. onCompletion, fired by the player or by a stop tap, resets the player and
 * every row and restores the load-on-tap listeners.
 */
package com.melnetor.swm.mine.health;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.FileResManager;
import com.melnetor.swm.common.PreferenceHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The activity is its own listener for the hide arrow and for the player's prepare and completion
 * events; one MediaPlayer serves all three rows, so only one clip is loaded at a time.
 */
public class DietitianReplyActivity extends BaseActivity implements View.OnClickListener,MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener
{
	
	private TextView dietitianReplyNo;
	private TextView dietitianReply;
	private ImageView bgImg;
	private ImageView hideImage;
	
	private String reply = "";
	private String voiceReply = "";
	
	private LinearLayout voiceLayout;
	private LinearLayout layout1;
	private LinearLayout layout2;
	private LinearLayout layout3;
	private ImageView play1;
	private ImageView play2;
	private ImageView play3;
	private TextView time1;
	private TextView time2;
	private TextView time3;
	private ProgressBar progress1;
	private ProgressBar progress2;
	private ProgressBar progress3;
	/**
	 * Each load after the first follows a reset in onCompletion, because setDataSource is accepted
	 * only in the player's idle state.
	 */
	private MediaPlayer player1;
	private File file1;
	private File file2;
	private File file3;
	private String url1;
	private String url2;
	private String url3;
	/**
	 * Set true by onPrepared for the row whose clip was loaded; until then that row's toggle
	 * listener and progress runnable do nothing.
	 */
	private boolean prepared1 = false;
	private boolean prepared2 = false;
	private boolean prepared3 = false;
	/**
	 * Set by playVoice before loading starts, and read by the download callback and onPrepared to
	 * decide which row a ready or prepared clip belongs to.
	 */
	private int numPlay;//播放第几个音频文件
	
	/**
	 * Each row has its own handler and runnable, so removeCallbacks on one row leaves the other
	 * rows' callbacks alone.
	 */
	private Handler handler1 = new Handler();
	private Handler handler2 = new Handler();
	private Handler handler3 = new Handler();
	private Runnable runable1 = new Runnable() {
		
		@Override
		public void run() {
			// Runs on the main thread every 100 ms while the clip plays: a position of 75300 ms
			// sets the bar to 75300 (its max is the duration in ms from onPrepared), then becomes
			// 75 s and the label 01:15.
			if(prepared1){
				int pos = player1.getCurrentPosition();
				progress1.setProgress(pos);
				pos /= 1000;
				int min = pos / 60;
				int sec = pos % 60;	
				time1.setText(String.format("%02d:%02d", min,sec));
				// Reschedules itself only while playing, so the ticks stop on their own after a
				// pause or the end of the clip.
				if(player1.isPlaying()){
					handler1.postDelayed(this, 100);
				}
			}
		}
	};
	
	/**
	 * Works like runable1 but for row 2; it reads the shared player, so its values belong to row 2
	 * only while row 2's clip is the one loaded.
	 */
	private Runnable runable2 = new Runnable() {
		
		@Override
		public void run() {
			if(prepared2){
				int pos = player1.getCurrentPosition();
				progress2.setProgress(pos);
				pos /= 1000;
				int min = pos / 60;
				int sec = pos % 60;	
				time2.setText(String.format("%02d:%02d", min,sec));
				if(player1.isPlaying()){
					handler2.postDelayed(this, 100);
				}
			}
		}
	};
	
	/**
	 * Works like runable1 but for row 3, and it also reads the shared player.
	 */
	private Runnable runable3 = new Runnable() {
		
		@Override
		public void run() {
			if(prepared3){
				int pos = player1.getCurrentPosition();
				progress3.setProgress(pos);
				pos /= 1000;
				int min = pos / 60;
				int sec = pos % 60;	
				time3.setText(String.format("%02d:%02d", min,sec));
				if(player1.isPlaying()){
					handler3.postDelayed(this, 100);
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Inflated without a parent, so the panel's size comes only from the layout params passed
		// to setContentView below.
		View mainView = LayoutInflater.from(this).inflate(R.layout.activity_dietitian_reply, null);
		
		// Uses integer arithmetic on the stored screen size: a width of 1080 gives 1020 px, and a
		// height of 1920 gives 46080 / 27 = 1706 px, with the panel held to the bottom.
		android.widget.RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(PreferenceHelper.getInt("com.veltefen.width") * 17 / 18,PreferenceHelper.getInt("com.veltefen.height") * 24 / 27);
		layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, RelativeLayout.TRUE);
		setContentView(mainView, layoutParams);
		
		dietitianReplyNo = (TextView) findViewById(R.id.dietitian_replay_no_text);
		dietitianReply = (TextView) findViewById(R.id.dietitian_replay_text);
		bgImg = (ImageView) findViewById(R.id.dietitian_replay_down_bg);
		
		hideImage = (ImageView) findViewById(R.id.dietitian_replay_down_arrow);
		hideImage.setOnClickListener(this);
		
		voiceLayout = (LinearLayout) findViewById(R.id.voiceLayout);
		layout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		layout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		layout3 = (LinearLayout) findViewById(R.id.linearLayout3);
		
		player1 = new MediaPlayer();
		play1 = (ImageView) findViewById(R.id.fa_detail_ply1);
		time1 = (TextView) findViewById(R.id.fa_detail_time1);
		progress1 = (ProgressBar) findViewById(R.id.fa_detail_progress1);		
		// A placeholder maximum; onPrepared replaces it with the clip's duration in ms so that
		// player positions map straight onto the bar.
		progress1.setMax(1000);
		progress1.setProgress(0);
		// Both listeners are set once here and serve every row, since all rows share player1.
		player1.setOnCompletionListener(this);
		player1.setOnPreparedListener(this);
		play2 = (ImageView) findViewById(R.id.fa_detail_ply2);
		time2 = (TextView) findViewById(R.id.fa_detail_time2);
		progress2 = (ProgressBar) findViewById(R.id.fa_detail_progress2);		
		progress2.setMax(1000);
		progress2.setProgress(0);
		play3 = (ImageView) findViewById(R.id.fa_detail_ply3);
		time3 = (TextView) findViewById(R.id.fa_detail_time3);
		progress3 = (ProgressBar) findViewById(R.id.fa_detail_progress3);		
		progress3.setMax(1000);
		progress3.setProgress(0);
		
		
		Intent intent = getIntent();
		
		reply = intent.getStringExtra("DietitianReply");
		voiceReply = intent.getStringExtra("DiettitianVoiceReply");
		// When both extras are empty, the no-reply text and the background image are shown instead
		// of the reply views.
		if(reply.equals("") && voiceReply.equals("")){
			dietitianReplyNo.setVisibility(View.VISIBLE);
			dietitianReply.setVisibility(View.INVISIBLE);
			voiceLayout.setVisibility(View.GONE);
			bgImg.setVisibility(View.VISIBLE);
		}else{
			dietitianReplyNo.setVisibility(View.INVISIBLE);
			bgImg.setVisibility(View.INVISIBLE);
			dietitianReply.setText(reply);
			dietitianReply.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(voiceReply)){
				try {
					// The voice data is a JSON array of objects, each with a "url" and a "du"
					// duration in seconds.
					JSONArray voiceArray = new JSONArray(voiceReply);
					if(voiceArray.length() > 0){
						voiceLayout.setVisibility(View.VISIBLE);
						int length = voiceArray.length();
						// Only lengths 1 to 3 are handled; each case records the URLs, shows that
						// many rows, fills their duration labels and wires their buttons to
						// playVoice.
						switch(length){
						
							case 1:
								url1 = voiceArray.getJSONObject(0).getString("url");
								url2 = url3 = "";
								layout1.setVisibility(View.VISIBLE);
								layout2.setVisibility(View.GONE);
								layout3.setVisibility(View.GONE);
								time1.setText(getTime(voiceArray.getJSONObject(0).getInt("du")));
								play1.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										playVoice(url1, 1);
									}
								});
							break;
							
							case 2:
								url1 = voiceArray.getJSONObject(0).getString("url");
								url2 = voiceArray.getJSONObject(1).getString("url");
								url3 = "";
								layout1.setVisibility(View.VISIBLE);
								layout2.setVisibility(View.VISIBLE);
								layout3.setVisibility(View.GONE);
								time1.setText(getTime(voiceArray.getJSONObject(0).getInt("du")));
								time2.setText(getTime(voiceArray.getJSONObject(1).getInt("du")));
								play1.setOnClickListener(new View.OnClickListener() {
		
									@Override
									public void onClick(View v) {
										playVoice(url1, 1);
									}
								});
								play2.setOnClickListener(new View.OnClickListener() {
		
									@Override
									public void onClick(View v) {
										playVoice(url2, 2);
									}
								});
							break;
							
							case 3:
								url1 = voiceArray.getJSONObject(0).getString("url");
								url2 = voiceArray.getJSONObject(1).getString("url");
								url3 = voiceArray.getJSONObject(2).getString("url");
								layout1.setVisibility(View.VISIBLE);
								layout2.setVisibility(View.VISIBLE);
								layout3.setVisibility(View.VISIBLE);
								time1.setText(getTime(voiceArray.getJSONObject(0).getInt("du")));
								time2.setText(getTime(voiceArray.getJSONObject(1).getInt("du")));
								time3.setText(getTime(voiceArray.getJSONObject(2).getInt("du")));
								play1.setOnClickListener(new View.OnClickListener() {
		
									@Override
									public void onClick(View v) {
										playVoice(url1, 1);
									}
								});
								play2.setOnClickListener(new View.OnClickListener() {
		
									@Override
									public void onClick(View v) {
										playVoice(url2, 2);
									}
								});
								play3.setOnClickListener(new View.OnClickListener() {
		
									@Override
									public void onClick(View v) {
										playVoice(url3, 3);
									}
								});
							break;
						
						}
						
						
					}
					
				} catch (JSONException e) {
					// A malformed array or a missing key stops the row setup at that point, and
					// the text reply already shown stays.
					e.printStackTrace();
				}
			}
		}
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes through finish, so the downward exit animation is applied.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void finish() {
		super.finish();
		// No enter animation for the screen being revealed, and the down-slide for this one as it
		// leaves.
		overridePendingTransition(0, R.anim.acitivity_down);
	}

	@Override
	protected void onDestroy() {
		// Pending ticks are removed before release so that none reads the position of a released
		// player.
		handler1.removeCallbacks(runable1);
		handler2.removeCallbacks(runable2);
		handler3.removeCallbacks(runable3);
		player1.release();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		if (v == hideImage) {
			finish();
		}
	}
	
	
	/**
	 * Prepares the file asynchronously and disables all three buttons until onPrepared re-enables
	 * the loaded row, so no second clip can start loading in the meantime. If setDataSource or
	 * prepareAsync throws, a toast is shown and the rows keep their previous listeners.
	 */
	private void doWhenFileReady(File file,int flag) {
		try {
			player1.setDataSource(file.getPath());
			player1.prepareAsync();
			play1.setEnabled(false);
			play2.setEnabled(false);
			play3.setEnabled(false);
		} catch (Exception e) {
			toastL("音频文件打开失败");
			return;
		}
		
		//播放控制器
		play1.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				if(!prepared1){
					return ;
				}
				// Toggle: a tap while playing stops and rewinds; a tap while stopped starts the
				// clip again and restarts the ticks.
				MediaPlayer player = player1;
				if (player.isPlaying()) {
					player.pause();
					player.seekTo(0);
					
					progress1.setProgress(0);
					play1.setImageResource(R.drawable.ic_audio_canplay);
					// Calling onCompletion does the full reset (stop, reset to idle, clear every
					// row, restore the playVoice listeners), so the next tap reloads the clip from
					// the cache.
					onCompletion(player);
					try {
						handler1.removeCallbacks(runable1);
					} catch (Exception e) {
					}
					
				} else {
					play1.setImageResource(R.drawable.ic_audio_canstop);
					player.start();
					try {
						// Removed before posting, so repeated taps never leave two tick chains
						// running.
						handler1.removeCallbacks(runable1);
					} catch (Exception e) {
					}
					handler1.postDelayed(runable1, 100);
				}
			}
		});
		
		// Row 2's toggle; it mirrors row 1's.
		play2.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				if(!prepared2){
					return ;
				}
				MediaPlayer player = player1;
				if (player.isPlaying()) {
					player.pause();
					player.seekTo(0);
					progress2.setProgress(0);
					play2.setImageResource(R.drawable.ic_audio_canplay);
					onCompletion(player);
					try {
						handler2.removeCallbacks(runable2);
					} catch (Exception e) {
					}
					
				} else {
					play2.setImageResource(R.drawable.ic_audio_canstop);
					player.start();
					
					try {
						handler2.removeCallbacks(runable2);
					} catch (Exception e) {
					}
					handler2.postDelayed(runable2, 100);
				}
			}
		});
		
		// Row 3's toggle; it mirrors row 1's.
		play3.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				if(!prepared3){
					return ;
				}
				MediaPlayer player = player1;
				if (player.isPlaying()) {
					player.pause();
					player.seekTo(0);
					progress3.setProgress(0);
					play3.setImageResource(R.drawable.ic_audio_canplay);
					onCompletion(player);
					try {
						handler3.removeCallbacks(runable3);
					} catch (Exception e) {
					}
					
				} else {
					play3.setImageResource(R.drawable.ic_audio_canstop);
					player.start();
					try {
						handler3.removeCallbacks(runable3);
					} catch (Exception e) {
					}
					handler3.postDelayed(runable3, 100);
				}
			}
		});
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		// stop followed by reset returns the player to idle, the state in which the next
		// setDataSource is accepted.
		player1.stop();
		player1.reset();
		try {
			handler1.removeCallbacks(runable1);
		} catch (Exception e) {
		}
		play1.setImageResource(R.drawable.ic_audio_canplay);
		progress1.setProgress(0);
		
		try {
			handler2.removeCallbacks(runable2);
		} catch (Exception e) {
		}
		play2.setImageResource(R.drawable.ic_audio_canplay);
		progress2.setProgress(0);
		
		try {
			handler3.removeCallbacks(runable3);
		} catch (Exception e) {
		}
		play3.setImageResource(R.drawable.ic_audio_canplay);
		progress3.setProgress(0);
		// Re-enables every row, including the ones doWhenFileReady disabled while the clip was
		// loading.
		play1.setEnabled(true);
		play2.setEnabled(true);
		play3.setEnabled(true);
		//重新为播放键加监听
		play1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVoice(url1, 1);
			}
		});
		play2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playVoice(url2, 2);
			}
		});
		play3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playVoice(url3, 3);
			}
		});
	}
	
	@Override
	public void onPrepared(MediaPlayer player) {
		// numPlay tells which row the prepared clip belongs to; only that row is re-enabled, and
		// the other two stay disabled until onCompletion.
		switch(numPlay){
			case 1:
				prepared1 = true;
				// getDuration is in ms: 125400 becomes the bar maximum, then 125 s, shown as
				// 02:05.
				int duration1 = player1.getDuration();
				progress1.setMax(duration1);
				play1.setEnabled(true);
				duration1 /= 1000;
				int dur1Min = duration1 / 60;
				int dur1Sec = duration1 % 60;
				time1.setText(String.format("%02d:%02d", dur1Min,dur1Sec));
			break;
			case 2:
				prepared2 = true;
				int duration2 = player1.getDuration();
				progress2.setMax(duration2);
				play2.setEnabled(true);
				duration2 /= 1000;
				int dur2Min = duration2 / 60;
				int dur2Sec = duration2 % 60;
				time2.setText(String.format("%02d:%02d", dur2Min,dur2Sec));
			break;
			case 3:
				prepared3 = true;
				int duration3 = player1.getDuration();
				progress3.setMax(duration3);
				play3.setEnabled(true);
				duration3 /= 1000;
				int dur3Min = duration3 / 60;
				int dur3Sec = duration3 % 60;
				time3.setText(String.format("%02d:%02d", dur3Min,dur3Sec));
			break;
		}
		
		
		MediaPlayer mp = player1;
		
		
		// Right after preparation the player is not yet playing, so this branch starts the clip
		// and its ticks; the pause branch mirrors the toggle listeners.
		if(numPlay == 1){
			if (mp.isPlaying()) {
				mp.pause();
				mp.seekTo(0);
				progress1.setProgress(0);
				play1.setImageResource(R.drawable.ic_audio_canplay);
				try {
					handler1.removeCallbacks(runable1);
				} catch (Exception e) {
				}
				
			} else {
				play1.setImageResource(R.drawable.ic_audio_canstop);
				mp.start();
				try {
					handler1.removeCallbacks(runable1);
				} catch (Exception e) {
				}
				handler1.postDelayed(runable1, 100);
			}
		}else if(numPlay == 2){
			if (mp.isPlaying()) {
				mp.pause();
				mp.seekTo(0);
				progress2.setProgress(0);
				play2.setImageResource(R.drawable.ic_audio_canplay);
				try {
					handler2.removeCallbacks(runable2);
				} catch (Exception e) {
				}
				
			} else {
				play2.setImageResource(R.drawable.ic_audio_canstop);
				mp.start();
				try {
					handler2.removeCallbacks(runable2);
				} catch (Exception e) {
				}
				handler2.postDelayed(runable2, 100);
			}
		}else if(numPlay == 3){
			if (mp.isPlaying()) {
				mp.pause();
				mp.seekTo(0);
				progress3.setProgress(0);
				play3.setImageResource(R.drawable.ic_audio_canplay);
				try {
					handler3.removeCallbacks(runable3);
				} catch (Exception e) {
				}
				
			} else {
				play3.setImageResource(R.drawable.ic_audio_canstop);
				mp.start();
				try {
					handler3.removeCallbacks(runable3);
				} catch (Exception e) {
				}
				handler3.postDelayed(runable3, 100);
			}
		}
		
		
	}
	
	/**
	 * Formats whole seconds as mm:ss with minutes not capped at 59: 125 gives 02:05 and 3600 gives
	 * 60:00.
	 */
	private String getTime(int duration){
		int min = duration / 60;
		int sec = duration % 60;
		return String.format("%02d:%02d", min,sec);
	}

	/**
	 * Records the row in numPlay first, then looks in the disk cache for a file named by the
	 * MD5-based generator from the URL. A hit loads at once; a miss downloads through
	 * FileResManager.
	 */
	private void playVoice(String url,final int i){
		numPlay = i;
		file1 = new File(StorageUtils.getCacheDirectory(this, true), new Md5FileNameGenerator().generate(url));
		if (!file1.exists()) {
			FileResManager.getInstance().get(url, new FileResManager.DownloadListener() {
						
						@Override
						public void onDownloadEnd(int downloadResult, String path) {
							// Success needs a result of 0, a non-empty path and an existing file;
							// anything else shows a download-failure toast.
							if (downloadResult == 0 && path.length() != 0) {
								File file = new File(path);
								if (file.exists()) {
									// Only the most recently tapped row is loaded; an earlier
									// clip stays cached for its next tap.
									if (numPlay == i) {
										doWhenFileReady(file,i);
									}
								} else {
									toastL("音频文件下载失败");
								}
							} else {
								toastL("音频文件下载失败");
							}
						}
					});
		}else{
			doWhenFileReady(file1,i);
		}
		
		
		
	}
}
