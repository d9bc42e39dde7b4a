/*
 * Records 8 kHz mono 16-bit PCM on an urgent-audio priority thread and hands each read block to
 * the owning AudioRecordInterface until its stopRequested flag is set. The thread writes the
 * owner's readSize, buffer and recorder fields, so that state is shared with the owner.
 * recordStopped is reached on every exit path: normal stop, failed initialisation or an exception.
 */
package co.jalrizo.corelib;

import android.media.AudioFormat;
import android.media.AudioRecord;

final class AudioRecordThread implements Runnable {
	
	final AudioRecordInterface owner;
	
	AudioRecordThread(AudioRecordInterface owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {

		try {
			android.os.Process .
				setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO) ;

			final int SF = AudioFormat.ENCODING_PCM_16BIT;
			// The recorder's internal buffer is twice the platform minimum for this rate, channel
			// and format.
			int minBufferSize = 
				AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, SF) * 2;

			owner.readSize = owner.samplesPerRead;

			owner.buffer = new short[owner.samplesPerRead];

			int source = AudioRecordInterface.getAudioSource(SharedSettings.getInstance().getUserPrefs().inputSource);

			owner.recorder = 
				new AudioRecord(source, 8000, AudioFormat.CHANNEL_IN_MONO, SF, minBufferSize);



			if(owner.recorder.getState() == AudioRecord.STATE_INITIALIZED) {
				owner.recorder.startRecording();

				// read until the owner asks to stop, handing each block on as bytes
				while(!owner.stopRequested) {
					owner.recorder.read(owner.buffer, 0, owner.readSize);
					// The length is given in bytes, so readSize is doubled for 16-bit samples; for
					// example, 160 samples give 320 bytes.
					owner.SupplyStreamBuffer(owner.buffer, owner.readSize * 2);
				}

				if(owner.recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					owner.recorder.stop();
				}
			}

			// Release runs even when the recorder never reached STATE_INITIALIZED, so the native
			// recorder is freed on that path too.
			owner.recorder.release();
			owner.recorder = null;

			owner.recordStopped();

			return;

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		owner.recordStopped();
	}

}
