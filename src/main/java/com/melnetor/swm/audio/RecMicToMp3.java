package com.melnetor.swm.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone (mono, 16 bit) and encodes it with Lame straight into an mp3 file.
 * Recording runs on its own thread between start() and stop(); stop() returns once the file is
 * complete. oneVoiceTotalSize counts the mp3 bytes written, so 0 means nothing was recorded.
 * The handler set by setHandle gets MSG_REC_STARTED, MSG_REC_STOPPED or MSG_ERROR as msg.what.
 */
public class RecMicToMp3 {

	static {
		System.loadLibrary("mp3lame");
	}

	public static final int MSG_REC_STARTED = 0;
	public static final int MSG_REC_STOPPED = 1;
	public static final int MSG_ERROR = 2;

	/** Mp3 bytes written to the file by the current or last recording. */
	public int oneVoiceTotalSize = 0;

	private final String mFilePath;
	private final int mSampleRate;
	private volatile boolean mIsRecording = false;
	private Handler mHandler;
	private Thread mThread;

	public RecMicToMp3(String filePath, int sampleRate) {
		mFilePath = filePath;
		mSampleRate = sampleRate;
	}

	public void setHandle(Handler handler) {
		mHandler = handler;
	}

	public void start() {
		if (mIsRecording) {
			return;
		}
		mIsRecording = true;
		oneVoiceTotalSize = 0;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				record();
			}
		});
		mThread.start();
	}

	/** Ends the recording and waits until the mp3 file is flushed and closed. */
	public void stop() {
		mIsRecording = false;
		if (mThread != null) {
			try {
				mThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			mThread = null;
		}
	}

	private void post(int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}

	private void record() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		if (minBufferSize <= 0) {
			mIsRecording = false;
			post(MSG_ERROR);
			return;
		}
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
		// minBufferSize is in bytes, the buffer holds 16 bit samples.
		short[] buffer = new short[minBufferSize];
		// LAME's bound for the mp3 buffer: 1.25 * samples + 7200 bytes.
		byte[] mp3buffer = new byte[(int) (7200 + buffer.length * 1.25)];
		FileOutputStream output;
		try {
			output = new FileOutputStream(new File(mFilePath));
		} catch (IOException e) {
			audioRecord.release();
			mIsRecording = false;
			post(MSG_ERROR);
			return;
		}
		Lame.init(mSampleRate, 1, mSampleRate, 32);
		boolean failed = false;
		try {
			audioRecord.startRecording();
			if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				failed = true;
			} else {
				post(MSG_REC_STARTED);
				while (mIsRecording) {
					int readSize = audioRecord.read(buffer, 0, buffer.length);
					if (readSize < 0) {
						failed = true;
						break;
					}
					if (readSize == 0) {
						continue;
					}
					int encResult = Lame.encode(buffer, buffer, readSize, mp3buffer);
					if (encResult < 0) {
						failed = true;
						break;
					}
					if (encResult > 0) {
						output.write(mp3buffer, 0, encResult);
						oneVoiceTotalSize += encResult;
					}
				}
				int flushResult = Lame.flush(mp3buffer);
				if (flushResult > 0) {
					output.write(mp3buffer, 0, flushResult);
					oneVoiceTotalSize += flushResult;
				}
			}
		} catch (IOException e) {
			failed = true;
		} catch (IllegalStateException e) {
			failed = true;
		} finally {
			if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				audioRecord.stop();
			}
			audioRecord.release();
			try {
				output.close();
			} catch (IOException e) {
				failed = true;
			}
			Lame.close();
		}
		mIsRecording = false;
		post(failed ? MSG_ERROR : MSG_REC_STOPPED);
	}
}
