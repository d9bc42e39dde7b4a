/*
 * Playback counterpart to the recorder: turns a stream name into an AudioManager stream constant
 * and runs an AudioPlaybackRunnable built with this instance on a thread. InitAudioTrack clears
 * stopRequested, sets frameSize to 160, wraps the shared play task in a new Thread and starts it.
 * StopAudioTrack only sets the volatile flag. playStopped resets the playing state and drops the
 * thread reference. Samples are exchanged through the native FillStreamBuffer.
 */
package co.jalrizo.corelib;

import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioTrackInterface {

	AudioTrack audioTrack;
	short[] frameBuffer;
	int bufferSize;
	int bufferLimit;
	int frameSize;

	/**
	 * Volatile so a stop request from another thread is seen by the playback thread.
	 */
	volatile boolean stopRequested = false;
	int bufferPosition = 0;

	int streamType = AudioManager.STREAM_VOICE_CALL;
	private static String STREAM_VOICE_CALL = "VOICE_CALL";
	private static String STREAM_SYSTEM = "SYSTEM";
	private static String STREAM_RING = "RING";
	private static String STREAM_MUSIC = "MUSIC";
	private static String STREAM_ALARM = "ALARM";
	private static String STREAM_NOTIFICATION = "NOTIFICATION";
	public static int getStreamType(String stream) {
		// Unmatched names fall back to VOICE_CALL; matching is case-sensitive, and a null name
		// throws NullPointerException.
		int id = AudioManager.STREAM_VOICE_CALL;
		if (stream.equals(STREAM_VOICE_CALL)) {
			id = AudioManager.STREAM_VOICE_CALL;
		} else if (stream.equals(STREAM_SYSTEM)) {
			id = AudioManager.STREAM_SYSTEM;
		} else if (stream.equals(STREAM_RING)) {
			id = AudioManager.STREAM_RING;
		} else if (stream.equals(STREAM_MUSIC)) {
			id = AudioManager.STREAM_MUSIC;
		} else if (stream.equals(STREAM_ALARM)) {
			id = AudioManager.STREAM_ALARM;
		} else if (stream.equals(STREAM_NOTIFICATION)) {
			id = AudioManager.STREAM_NOTIFICATION;
		}

		return id;
	}

	Runnable playTask =  new AudioPlaybackRunnable(this);

	Thread playThread = null;
	boolean playing = false;
	public void StopAudioTrack(int handle)
	{
		stopRequested = true;
	}
	public void InitAudioTrack(int samprate)
	{
		stopRequested  = false;
		// Reset to 160 on every init, whatever the sample rate passed in.
		frameSize = 160;
		// A fresh Thread each time, since a Thread cannot be started twice.
		playThread = new Thread(playTask);
		StartAudioTrack();

	}

	public void StartAudioTrack()
	{
		playThread.start();

	}

	public native void FillStreamBuffer(short[] buffer, int count);

	public native void InitVars();


	public void InitGlobalVars(){
		InitVars();
	}

	// called by the playback thread when it ends
	void playStopped()
	{
		playing = false;
		// With the reference cleared, StartAudioTrack cannot run again until InitAudioTrack builds
		// a new thread.
		playThread = null;
	}

}
