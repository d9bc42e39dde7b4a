package host;

/**
 * Stand-in for the other side of a call: the party at the far end, played by a
 * try or a test through the engine stand-in (stubs/engine), which hands what it
 * does to the app through the app's own callbacks.
 */
public final class RemoteParty {

	static {
		System.loadLibrary("engine");
	}

	/** Calls an account from an address; returns the call's id. */
	public static native int ring(int profileId, String from);

	/** Hangs up a call, or gives up calling when it was not answered. */
	public static native void hangUp(int callId);

	/** The voicemail server reports the account's new and old messages. */
	public static native void voicemail(int profileId, int newMessages, int oldMessages);

	/** The DTMF digits the engine has sent so far. */
	public static native String digits();
}
