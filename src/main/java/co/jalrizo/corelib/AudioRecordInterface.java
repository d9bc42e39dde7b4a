/*
 * Connects Android audio capture to native code by turning a source name into a
 * MediaRecorder.AudioSource constant and running an AudioRecordThread built with this instance on
 * its own thread. InitAudioRecord stores the sample rate, clears stopRequested, wraps the shared
 * record task in a new Thread and starts it. StopAudioRecord only sets a volatile flag and does
 * not join or interrupt the thread. recordStopped clears the recording state and drops the thread
 * reference. The native methods exchange short sample buffers with native code.
 */
package co.jalrizo.corelib;

import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioRecordInterface 
{
	protected static final String TAG = "AudioRecord";
    private static String SOURCE_DEFAULT = "DEFAULT";
    private static String SOURCE_MIC = "MIC";
    private static String SOURCE_CAMCORDER = "CAMCORDER";
    private static String SOURCE_VOICE_CALL = "VOICE_CALL";
    private static String SOURCE_VOICE_COMMUNICATION = "VOICE_COMMUNICATION";
    private static String SOURCE_VOICE_DOWNLINK = "VOICE_DOWNLINK";
    private static String SOURCE_VOICE_RECOGNITION = "VOICE_RECOGNITION";
    private static String SOURCE_VOICE_UPLINK = "VOICE_UPLINK";
    
	int sampleBufferSize;
    AudioRecord recorder = null;
	private boolean recording = false;
	private short [] mWriteBuffer;
	int samplesPerRead;
	short[] buffer;
	static private boolean muted = false;
	int sampleRate = 0;
	boolean initialized = false;
	public static void SetMute(boolean isMuted)
	{
		muted = isMuted;
	}
	
	
	/**
	 * Built once per instance and reused: each InitAudioRecord wraps this same Runnable in a new
	 * Thread.
	 */
	Runnable recordTask = new AudioRecordThread(this);
	
	Thread recordThread = null;
	/**
	 * Volatile so a write from the caller's thread is seen by the record thread without locking.
	 */
	volatile boolean stopRequested = false;
	
	public static int getAudioSource(String sourceName)
	{
		// Any name that matches nothing falls back to VOICE_CALL, and the match is case-sensitive,
		// so "MIC" gives MIC but "mic" gives VOICE_CALL; a null name throws NullPointerException
		// from equals.
		int source = MediaRecorder.AudioSource.VOICE_CALL;
		if (sourceName.equals(SOURCE_DEFAULT))
		{
			source = MediaRecorder.AudioSource.DEFAULT;
		}
		else if (sourceName.equals(SOURCE_CAMCORDER))
		{
			source = MediaRecorder.AudioSource.CAMCORDER;
		}
		else if (sourceName.equals(SOURCE_MIC))
		{
			source = MediaRecorder.AudioSource.MIC;
		}
		else if (sourceName.equals(SOURCE_VOICE_CALL))
		{
			source = MediaRecorder.AudioSource.VOICE_CALL;
		}
		else if (sourceName.equals(SOURCE_VOICE_COMMUNICATION))
		{
			source = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
		}
		else if (sourceName.equals(SOURCE_VOICE_DOWNLINK))
		{
			source = MediaRecorder.AudioSource.VOICE_DOWNLINK;
		}
		else if (sourceName.equals(SOURCE_VOICE_RECOGNITION))
		{
			source = MediaRecorder.AudioSource.VOICE_RECOGNITION;
		}
		else if (sourceName.equals(SOURCE_VOICE_UPLINK))
		{
			source = MediaRecorder.AudioSource.VOICE_UPLINK;
		}
		
		return source;
	}
	public AudioRecordInterface() {
		
	}
	int readSize;

    public native void SupplyStreamBuffer(short[] buffer, int count);

    public native void GetMicData(short[] buffer, int count);
    public native void InitVarsRecord();
	
	public void InitAudioRecord(int samplerate)
	{
		try {
			sampleRate = samplerate;
			stopRequested = false;
			// A new Thread is needed on each init because a Thread object can be started only
			// once.
			recordThread = new Thread(recordTask);

			StartAudioRecord();

		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		}

	}

				  		
	public void  StartAudioRecord()
	{
		// Needs InitAudioRecord to have created recordThread; it is null before that and after
		// recordStopped.
		recordThread.start();

	}
	
	public void  StopAudioRecord(int handle)
	{
		// Returns at once without waiting for the thread to end.
		stopRequested  = true;
	}



	public void InitGlobalVars(){
		InitVarsRecord();
	}

	// called by the record thread when it ends
	void recordStopped()
	{
		recording = false;
		// Once this is cleared, a new InitAudioRecord is needed before recording can start again.
		recordThread = null;
	}
	
	

	
}
