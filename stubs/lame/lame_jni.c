/*
 * Replacement for the native side of com.melnetor.swm.audio.Lame (the app ships only the Java
 * declarations): a small JNI layer over the system LAME library (Debian libmp3lame). It keeps one
 * encoder, as the Java class's static methods imply: init() opens it, encode()/flush() fill the
 * caller's mp3 buffer and return the byte count (negative on error), close() frees it.
 * Loaded by RecMicToMp3 as System.loadLibrary("mp3lame"), i.e. libmp3lame.so on the library path.
 */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *glf = NULL;

JNIEXPORT void JNICALL Java_com_melnetor_swm_audio_Lame_init(JNIEnv *env, jclass cls,
		jint inSampleRate, jint outChannel, jint outSampleRate, jint outBitrate, jint quality)
{
	if (glf != NULL) {
		lame_close(glf);
		glf = NULL;
	}
	glf = lame_init();
	lame_set_in_samplerate(glf, inSampleRate);
	lame_set_num_channels(glf, outChannel);
	lame_set_out_samplerate(glf, outSampleRate);
	lame_set_brate(glf, outBitrate);
	lame_set_quality(glf, quality);
	if (outChannel == 1) {
		lame_set_mode(glf, MONO);
	}
	lame_init_params(glf);
}

JNIEXPORT jint JNICALL Java_com_melnetor_swm_audio_Lame_encode(JNIEnv *env, jclass cls,
		jshortArray buffer_l, jshortArray buffer_r, jint samples, jbyteArray mp3buf)
{
	if (glf == NULL) {
		return -1;
	}
	jshort *l = (*env)->GetShortArrayElements(env, buffer_l, NULL);
	jshort *r = (*env)->GetShortArrayElements(env, buffer_r, NULL);
	jsize size = (*env)->GetArrayLength(env, mp3buf);
	jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
	int result = lame_encode_buffer(glf, l, r, samples, (unsigned char *) out, size);
	(*env)->ReleaseShortArrayElements(env, buffer_l, l, JNI_ABORT);
	(*env)->ReleaseShortArrayElements(env, buffer_r, r, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
	return result;
}

JNIEXPORT jint JNICALL Java_com_melnetor_swm_audio_Lame_flush(JNIEnv *env, jclass cls,
		jbyteArray mp3buf)
{
	if (glf == NULL) {
		return -1;
	}
	jsize size = (*env)->GetArrayLength(env, mp3buf);
	jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
	int result = lame_encode_flush(glf, (unsigned char *) out, size);
	(*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
	return result;
}

JNIEXPORT void JNICALL Java_com_melnetor_swm_audio_Lame_close(JNIEnv *env, jclass cls)
{
	if (glf != NULL) {
		lame_close(glf);
		glf = NULL;
	}
}
