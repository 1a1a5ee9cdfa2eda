/*
 * Plays one recorded voice clip, picked by index from a static clip list on the screen that opened
 * it, and can delete that clip from the list. onCreate resolves the clip path and then either uses
 * a cached file named from the url or downloads the file through FileResManager. Both paths end in
 * doWhenFileReady, which prepares the player asynchronously. onPrepared sets the progress maximum
 * and the total time, and enables the play button, whose taps then start playback or stop and
 * rewind it. While audio plays, the runnable polls the position every 100 ms, and onCompletion and
 * onDestroy cancel it.
 */
package com.melnetor.swm.mine.health;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.FileResManager;
import com.melnetor.swm.mine.customer.CustomerDetailActivity;
import com.melnetor.swm.mine.customer.ShowMyFoodActivity;
import com.melnetor.swm.utils.ConfirmDialog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class DietUploadVoicePlayActivity extends BaseActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	private String url;
	/**
	 * Set only in onPrepared and cleared in onDestroy; the click handler and the runnable do
	 * nothing until it is true.
	 */
	private boolean prepared = false;
	private MediaPlayer player;
	private Handler handler = new Handler();
	/**
	 * Index into the source list, used both to read the path and to remove the clip on delete.
	 */
	private int num;
	private TextView time;
	private ProgressBar progress;
	private ImageView play;
	// 区别当前页面
	private String fromPage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diet_upload_voice_play);
		setHeaderTitle("详情");
		// 获取要播放的音频的index
		num = getIntent().getIntExtra("NUM", 0);
		fromPage = getIntent().getStringExtra("com.nu.extra.from.page");

		// 根据页面传值，采用不同的list
		if (fromPage.equals("DietUploadWithPhotoAndVoiceActivity")) {
			setRightBtnImg(R.drawable.ic_user_info_setting);
			// Only this source, and CustomerDetailActivity when ISEDIT is true (the default), show
			// the delete button; ShowMyFoodActivity opens without it.
			url = DietUploadWithPhotoAndVoiceActivity.volArl.get(num)
					.getFilePath();
		} else if (fromPage.equals("ShowMyFoodActivity")) {
			url = ShowMyFoodActivity.volArl.get(num).getFilePath();
		} else if (fromPage.equals("CustomerDetailActivity")) {
			boolean editable = getIntent().getBooleanExtra("ISEDIT", true);
			if (editable) {
				setRightBtnImg(R.drawable.ic_user_info_setting);
			}
			url = CustomerDetailActivity.volArl.get(num).getFilePath();
		}

		player = new MediaPlayer();
		play = (ImageView) findViewById(R.id.fa_detail_ply);
		time = (TextView) findViewById(R.id.fa_detail_time);
		progress = (ProgressBar) findViewById(R.id.fa_detail_progress);
		// Temporary maximum; onPrepared replaces it with the duration in milliseconds, so player
		// positions can be passed straight to setProgress.
		progress.setMax(1000);
		progress.setProgress(0);

		player.setOnCompletionListener(this);
		player.setOnPreparedListener(this);
		File cacheDir = StorageUtils.getCacheDirectory(this, true);
		Md5FileNameGenerator generator = new Md5FileNameGenerator();
		// The cache file name is generated from the url, so an existing file under that name is
		// played without downloading.
		File f = new File(cacheDir, generator.generate(url));
		if (!f.exists()) {
			FileResManager.getInstance().get(url, new FileResManager.DownloadListener() {
				@Override
				public void onDownloadEnd(int code, String fileName) {
					// A nonzero code or an empty name counts as failure; no click handler is
					// attached then, so the play button stays inert.
					if (code != 0 || fileName.length() == 0) {
						DietUploadVoicePlayActivity.this.toastL("音频文件下载失败");
						return;
					}
					File file = new File(fileName);
					if (!file.exists()) {
						DietUploadVoicePlayActivity.this.toastL("音频文件下载失败");
					} else {
						DietUploadVoicePlayActivity.this.doWhenFileReady(file);
					}
				}
			});
		} else {
			doWhenFileReady(f);
		}
	}

	@Override
	public void rightBtnClick(View v) {
		// The dialog is kept in confirmDialog so both listener callbacks can dismiss it.
		confirmDialog = new ConfirmDialog(this, new ConfirmDialog.DialogListener() {
			@Override
			public void ok() {
				confirmDialog.dismiss();
				// 根据页面传值，采用不同的list
				if (fromPage.equals("DietUploadWithPhotoAndVoiceActivity")) {
					// ShowMyFoodActivity has no branch here, since it never shows the delete
					// button.
					DietUploadWithPhotoAndVoiceActivity.volArl.remove(num);
				} else if (fromPage.equals("CustomerDetailActivity")) {
					CustomerDetailActivity.volArl.remove(num);
				}
				finish();
			}

			@Override
			public void cancle() {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.setMessage("删除这段音频？");
		confirmDialog.setConfirm("确定");
		confirmDialog.setCancle("取消");
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.show();
	}

	private void doWhenFileReady(File tmp) {
		try {
			player.setDataSource(tmp.getPath());
			// prepareAsync returns at once; if it or setDataSource throws, the method returns
			// before any click handler is attached.
			player.prepareAsync();
			play.setEnabled(false);
		} catch (Exception e) {
			this.toastL("音频文件打开失败");
			return;
		}
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!prepared) {
					return;
				}
				if (player.isPlaying()) {
					player.pause();
					// Stopping is pause plus seekTo(0), so the next tap plays from the start
					// rather than resuming.
					player.seekTo(0);
					progress.setProgress(0);
					play.setImageResource(R.drawable.ic_audio_canplay);
					try {
						handler.removeCallbacks(runable);
					} catch (Exception e) {
					}
				} else {
					play.setImageResource(R.drawable.ic_audio_canstop);
					player.start();
					try {
						// Removing before posting keeps at most one polling chain queued.
						handler.removeCallbacks(runable);
					} catch (Exception e) {
					}
					handler.postDelayed(runable, 100);
				}
			}
		});
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			handler.removeCallbacks(runable);
		} catch (Exception e) {
		}
		play.setImageResource(R.drawable.ic_audio_canplay);
		progress.setProgress(0);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		int duration = player.getDuration();
		progress.setMax(duration);
		play.setEnabled(true);
		// For example, a duration of 83500 ms gives 83 s, then 1 minute and 23 seconds, shown as
		// "01:23".
		int seconds = duration / 1000;
		int minute = seconds / 60;
		seconds = seconds % 60;
		time.setText(String.format("%02d:%02d", minute, seconds));
	}

	@Override
	protected void onDestroy() {
		prepared = false;
		// Cancel polling before release so the runnable never queries a released player.
		handler.removeCallbacks(runable);
		if (player != null) {
			player.release();
		}
		super.onDestroy();
	}

	/**
	 * Reschedules itself only while playing, so the chain ends on pause or completion and is
	 * restarted by the next play tap.
	 */
	private Runnable runable = new Runnable() {
		@Override
		public void run() {
			if (!prepared) {
				return;
			}
			int pos = player.getCurrentPosition();
			progress.setProgress(pos);
			int seconds = pos / 1000;
			int minute = seconds / 60;
			seconds = seconds % 60;
			time.setText(String.format("%02d:%02d", minute, seconds));
			if (player.isPlaying()) {
				handler.postDelayed(this, 100);
			}
		}
	};
}
