/*
 * Static wrapper over native methods; the four-argument init forwards to the five-argument native
 * init with a fixed quality of 7, and the other calls go straight to native code.
 */
package com.melnetor.swm.audio;

public class Lame {
	
	public static void init(int inSampleRate, int outChannel,
			int outSampleRate, int outBitrate) {
		init(inSampleRate, outChannel, outSampleRate, outBitrate, 7);
	}
	
	public static native void init(int inSampleRate, int outChannel,
			int outSampleRate, int outBitrate, int quality);

	public static native int encode(short[] buffer_l, short[] buffer_r,
			int samples, byte[] mp3buf);

	public static native int flush(byte[] mp3buf);

	public static native void close();
}
