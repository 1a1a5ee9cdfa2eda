package com.melnetor.swm.mine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.audio.MicPlayer;
import com.melnetor.swm.common.FileResManager;
import com.melnetor.swm.model.Favorite;
import com.melnetor.swm.model.MsgAudio;

/**
 * Plays a voice favourite: the clip is fetched through FileResManager and played by MicPlayer.
 */
public class FavoriteDetailAudioActivity extends BaseActivity {

	private MsgAudio msg;
	private Button playBtn;
	private boolean playing = false;
	private MicPlayer player = MicPlayer.getPlayer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_detail_audio);
		setHeaderTitle("详情");

		Favorite fa = (Favorite) getIntent().getSerializableExtra("com.nu.extra.favorite");
		FavoriteDetailImageActivity.showSource(this, fa);
		msg = (MsgAudio) getIntent().getSerializableExtra("com.veltefen.extra.msg");
		TextView title = (TextView) findViewById(R.id.faDetailAudioTitle);
		if (fa != null && !TextUtils.isEmpty(fa.keywords)) {
			title.setText(fa.keywords);
		} else {
			title.setText("语音");
		}
		if (msg != null) {
			((TextView) findViewById(R.id.faDetailAudioLength)).setText(msg.duration + "秒");
		}
		playBtn = (Button) findViewById(R.id.faDetailAudioPlay);
		player.setPlayListener(new MicPlayer.PlayListener() {
			@Override
			public void onCompletion(String url) {
				setPlaying(false);
			}

			@Override
			public void onException(String url) {
				setPlaying(false);
				toast("播放失败");
			}
		});
	}

	public void play(View v) {
		if (playing) {
			player.stop();
			setPlaying(false);
			return;
		}
		if (msg == null || TextUtils.isEmpty(msg.url)) {
			return;
		}
		setPlaying(true);
		FileResManager.getInstance().get(msg.url, new FileResManager.DownloadListener() {
			@Override
			public void onDownloadEnd(int code, String filePath) {
				if (code == 0 && playing) {
					player.play(filePath);
				} else if (code != 0) {
					setPlaying(false);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toast("语音下载失败");
						}
					});
				}
			}
		});
	}

	private void setPlaying(final boolean p) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				playing = p;
				playBtn.setText(p ? "停止" : "播放");
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (playing) {
			player.stop();
		}
		player.setPlayListener(null);
		super.onDestroy();
	}
}
