/*
 * Keeps one lazily created, shared player that plays a path or URL through a single Android
 * MediaPlayer. play resets that player, sets the source and prepares it asynchronously, and
 * onPrepared then starts playback, so audio begins only after preparation finishes. Completion and
 * setup failures go to the optional PlayListener together with the last path given to play.
 * release frees the MediaPlayer and clears the shared instance, so the next getPlayer builds a
 * fresh one.
 */
package com.melnetor.swm.audio;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;

public class MicPlayer implements OnPreparedListener, OnCompletionListener {

	private static MicPlayer player = null;
	private MediaPlayer mMediaPlayer;
	/**
	 * The last path given to play; listener callbacks report it, so a completion always names the
	 * most recent request.
	 */
	private String path;
	private PlayListener playListener;

	public interface PlayListener {
		void onCompletion(String url);

		void onException(String url);
	}

	private MicPlayer() {
		initMediaPlayer();
	}

	public static MicPlayer getPlayer() {
		if (player == null) {
			player = new MicPlayer();
		}
		return player;
	}

	private void initMediaPlayer() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
	}

	public void setPlayListener(PlayListener playListener) {
		this.playListener = playListener;
	}

	public void play(String path){
		this.path = path;
		try {
			// reset returns the player to its idle state, so setDataSource is accepted even while
			// an earlier clip is playing or has finished.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			// Any failure while setting the source or starting preparation is reported to the
			// listener, and nothing plays.
			onException();
			e.printStackTrace();
		}
	}

	public void pause() {
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	public void stop() {
		try {
			mMediaPlayer.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mMediaPlayer.start();
	}

	public void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			// Clearing the static instance makes the next getPlayer call create a new MediaPlayer
			// rather than return this released one.
			player = null;
		}
	}

	public void onCompletion(MediaPlayer mp) {
		if(playListener != null){
			playListener.onCompletion(path);
		}
	}
	
	public void onException(){
		if(playListener != null){
			playListener.onException(path);
		}
	}
}
