package co.jalrizo.corelib;

import android.media.AudioFormat;
import android.media.AudioTrack;

/**
 * 
 * @ingroup audio
 * 
 *          Audio playback runnable
 */
final class AudioPlaybackRunnable implements Runnable {
	/**
	 * The engine is shared state: this runnable fills its buffer fields and checks stopRequested
	 * once per frame, so playback ends only after that flag is set.
	 */
	final AudioTrackInterface engine;

	/**
	 * Constructor
	 * 
	 * @param engine
	 *            The audio track
	 */
	AudioPlaybackRunnable(final AudioTrackInterface engine) {
		this.engine = engine;
	}

	@Override
	public void run() {
		try {

			// Set the thread's priority
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

			// The result is in bytes, for 8 kHz mono 16-bit PCM, where each sample takes 2 bytes.
			engine.bufferSize = AudioTrack.getMinBufferSize(8000,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);

			// Minimum sizes under 6000 bytes are doubled, so 1600 becomes 3200. Larger sizes are
			// used as returned.
			if (engine.bufferSize < 6000)
				engine.bufferSize = 2 * engine.bufferSize;

			// Half the byte size is the buffer's length in 16-bit samples. bufferPosition wraps
			// against this limit.
			engine.bufferLimit = engine.bufferSize / 2;

			engine.frameBuffer = new short[engine.frameSize];

			// bufferSize / 2 shorts fill exactly bufferSize bytes. A new array is all zeros, so
			// the first write fills the whole track buffer with silence.
			short[] buffer = new short[engine.bufferSize / 2];

			final int streamType = AudioTrackInterface.getStreamType(SharedSettings.getInstance().getUserPrefs().playbackStream);

			String strDebug = " Hardware sample Rate  "
					+ AudioTrack.getNativeOutputSampleRate(streamType);

			// Create a new AudioTrack object using the given parameters
			engine.audioTrack = new AudioTrack(streamType, 8000,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, engine.bufferSize,
					AudioTrack.MODE_STREAM);

			engine.audioTrack.setPlaybackRate(8000);
			// Check the state of the AudioTrack object
			if (engine.audioTrack.getState() == android.media.AudioTrack.STATE_INITIALIZED) {
				// Prime the track with silence
				engine.audioTrack.write(buffer, 0, buffer.length);
				engine.audioTrack.play();

				while (!engine.stopRequested) {
					// The fill length is given in bytes (2 per sample), while write below takes a
					// count of shorts.
					engine.FillStreamBuffer(engine.frameBuffer, 2 * engine.frameSize);
					engine.audioTrack.write(engine.frameBuffer, 0, engine.frameSize);
					// Advance one frame while a whole frame still fits below the limit, otherwise
					// wrap to 0. With a limit of 3200 and a frame of 160, the position goes 0,
					// 160, …, 3040, then back to 0.
					if ((engine.bufferLimit - engine.bufferPosition) > engine.frameSize) {
						engine.bufferPosition += engine.frameSize;
					} else {
						engine.bufferPosition = 0;
					}
				}

				if (engine.audioTrack.getPlayState() == android.media.AudioTrack.PLAYSTATE_PLAYING) {
					// don't use pause as it will cause jerkiness in audio
					engine.audioTrack.stop();
				}
			}
			// Runs whether or not the track initialized, so an uninitialized track is released
			// too.
			engine.audioTrack.release();
			engine.audioTrack = null;

			engine.playStopped();

		} catch (Exception e1) {

			e1.printStackTrace();
			// The engine is told playback stopped on both the normal and the exception path.
			engine.playStopped();
		}
	}
}
