/*
 * Keeps a table of calls and runs each call through a chain of state steps. Native SIP callbacks
 * wrap their arguments in events and post them to the engine with sendCommand. Those events come
 * back to processEvent, which runs the call's current step. A CallDisplayInfo per call id holds
 * what the call screen shows. informObserverOfStatusWithReason updates that record and notifies
 * the screen, and addRecent copies a finished call into the shared recents. The lowercase methods
 * wrap the native stack calls; dialling or answering holds the other call first unless the calls
 * are merged. activeCallId, merged and muted are shared flags that updateCallScreen resets
 * together.
 */
package co.jalrizo.corelib;

import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Control engine for calls. Keeps the table of calls and runs each call
 * through its state machine; the middle layer between the call screen and
 * the native SIP stack, which reports back through the callbacks below.
 */
public class CallControl {

	BackgroundEngine engine;

	/**
	 * Concurrent map keyed by call id. MakeCall inserts entries from the UI. findOtherCallId
	 * treats any key other than the one it is given as the second call.
	 */
	Map<Integer, CallDisplayInfo> callInfos = new ConcurrentHashMap<Integer, CallDisplayInfo>();
	/**
	 * Current step of each call's state machine. processEvent treats a call with no entry as idle.
	 */
	private Map<Integer, CallStep> callStates = new ConcurrentHashMap<Integer, CallStep>();
	/**
	 * Filled by mergeCall and emptied all at once by splitCall.
	 */
	private ArrayList<CallGroup> callGroups = new ArrayList<CallGroup>();
	/**
	 * Per-call timers, added by startCallTimer and taken out by stopCallTimer.
	 */
	private Map<Integer, ResipTimer> callTimers = new HashMap<Integer, ResipTimer>();
	/**
	 * -1 means there is no current call; updateCallScreen puts it back to -1.
	 */
	private int activeCallId = -1;
	/**
	 * Ids start at 1 and grow with each newCallId, so a new id never equals the -1 "none" value.
	 */
	private int nextCallId = 1;
	/**
	 * Goes up once for each missed call that reaches CALL_ENDED and is passed to showMissedCalls.
	 * Nothing here resets it.
	 */
	private int missedCalls = 0;
	/**
	 * While true, makeOutgoingCall and answerCall leave the other call unheld. Any call reaching
	 * CALL_ENDED clears it.
	 */
	private boolean merged = false;
	private boolean muted = false;
	/**
	 * Created on the first local ring and reused afterwards.
	 */
	private ToneGenerator ringback = null;
	private AudioRecordInterface audioRecord;
	private AudioTrackInterface audioTrack;

	CallControl(BackgroundEngine engine) {
		this.engine = engine;
	}

	// native calls into the SIP stack
	native boolean MakeCall(int callId, int profileId, String uri);

	native void SendRinging(int callId);

	native void AnswerCall(int callId);

	native void RejectCall(int callId);

	native void EndCall(int callId);

	native void HoldCall(int callId, boolean hold);

	native void MuteCall(int callId, boolean mute);

	native void SendDtmf(int callId, int digit, boolean start);

	native void ReferCall(int callId, String target, int replacesCallId);

	native void Conference(int callId, int otherCallId, boolean join);

	native void SetEchoCancel(boolean enable);

	// native callbacks
	public void IncomingCallCallback(int callId, int profileId, String remoteUri, String displayName) {
		engine.sendCommand(new IncomingCallEvent(callId, profileId, remoteUri, displayName, displayName, "",
				DateFormat.getDateTimeInstance().format(new Date())));
	}

	public void CallStateCallback(int callId, int state, int code, String remoteUri) {
		// state is taken as an ordinal of CallState, so it must lie within CallState.values().
		engine.sendCommand(new Events.CallStateChange(CallState.values()[state], callId, code, remoteUri));
	}

	public void CallAlertCallback(int callId, int state, int code, String text, String remoteUri,
			String displayName, boolean localRing) {
		// The localRing flag travels with the event; processEvent reads it to start the local
		// tone.
		engine.sendCommand(new Events.CallStateChangeAlert(CallState.values()[state], callId, code, text,
				remoteUri, displayName, localRing));
	}

	public void ReferCallback(int callId, String remoteAor, String referTo, String accountName) {
		// The event takes the call id last, unlike the callback's own argument order.
		engine.sendCommand(new Events.ReferEvent(remoteAor, referTo, accountName, callId));
	}

	static void reserved() {
	}

	static void reservedSecond() {
	}

	/**
	 * Broadcasts CALL_ENDED through the application context, so it needs no CallControl instance.
	 */
	static void onNoCallsLeft() {
		SessionTalkApp.getAppContext().sendBroadcast(new Intent(SessionTalkActivity.CALL_ENDED));
	}

	/**
	 * @return the SIP response code with its reason phrase
	 */
	static String getResponseText(int code) {
		// Maps a SIP code to "code reason": 486 gives "486 Busy Here", and an unlisted code such
		// as 999 gives "999 Error".
		String text;
		switch (code) {
		case 180:
			text = "Ringing";
			break;
		case 183:
			text = "Session Progress";
			break;
		case 200:
			text = "OK";
			break;
		case 401:
			text = "Unauthorized";
			break;
		case 403:
			text = "Forbidden";
			break;
		case 404:
			text = "Not Found";
			break;
		case 407:
			text = "Proxy Authentication Required";
			break;
		case 408:
			text = "Request Timeout";
			break;
		case 480:
			text = "Temporarily Unavailable";
			break;
		case 486:
			text = "Busy Here";
			break;
		case 487:
			text = "Request Terminated";
			break;
		case 488:
			text = "Not Acceptable Here";
			break;
		case 500:
			text = "Server Internal Error";
			break;
		case 503:
			text = "Service Unavailable";
			break;
		case 603:
			text = "Decline";
			break;
		default:
			text = "Error";
		}
		return code + " " + text;
	}

	/**
	 * Hands the stack our audio objects once it has started.
	 */
	void initNative() {
		// Each call replaces the audio objects with new ones and runs InitGlobalVars on each.
		audioRecord = new AudioRecordInterface();
		audioRecord.InitGlobalVars();
		audioTrack = new AudioTrackInterface();
		audioTrack.InitGlobalVars();
	}

	/**
	 * Runs an event through the state machine of the call it is for.
	 */
	void processEvent(IntEvent ev) {
		// The event's value carries the call id.
		int callId = ev.getValue();
		CallStep step = callStates.get(callId);
		// An unknown call starts from a fresh idle step. That step is stored only if its
		// transition returns a next step.
		if (step == null) {
			step = new IdleCallState();
		}
		// A local-ring alert starts the tone and shows ALERTING with its code before the state
		// machine runs. For example, code 180 gives the label "180 Ringing".
		if (ev.getEventId() == EventId.CALL_STATE_ALERT && ((Events.CallStateChangeAlert) ev).LocalRing()) {
			startLocalRinging();
			informObserverOfStatusWithReason(CallState.ALERTING, callId,
					((Events.CallStateChangeAlert) ev).Code());
		}
		// transition returns the next step or null. Each step stored is entered, and onEnter may
		// return yet another step, so chained steps run until one returns null. The last one
		// stored becomes the call's state.
		CallStep next = step.transition(this, callId, ev);
		while (next != null) {
			callStates.put(callId, next);
			next = next.onEnter(this, callId);
		}
	}

	final BackgroundEngine getEngine() {
		return engine;
	}

	public final Map<Integer, CallDisplayInfo> getCallInfos() {
		return callInfos;
	}

	final Map<Integer, CallStep> getCallStates() {
		return callStates;
	}

	final Collection<CallGroup> getCallGroups() {
		return callGroups;
	}

	final int getActiveCallId() {
		return activeCallId;
	}

	final void setActiveCallId(int callId) {
		activeCallId = callId;
	}

	final int newCallId() {
		return nextCallId++;
	}

	final int findOtherCallId(int callId) {
		// Returns the first id the map yields other than callId, or -1 when callId is the only
		// call or there are none. With three or more calls, which one is returned depends on the
		// map's iteration order.
		for (int id : callInfos.keySet()) {
			if (id != callId) {
				return id;
			}
		}
		return -1;
	}

	final boolean isMerged() {
		return merged;
	}

	final void setMerged(boolean merged) {
		this.merged = merged;
	}

	final boolean isMuted() {
		return muted;
	}

	final void setMuted(boolean muted) {
		this.muted = muted;
	}

	/**
	 * @return true when the current call is held on our side
	 */
	final boolean HoldState() {
		CallDisplayInfo info = callInfos.get(activeCallId);
		// False when there is no active call. True only for LOCALHOLD or INACTIVE.
		return info != null && (info.callState == CallState.LOCALHOLD || info.callState == CallState.INACTIVE);
	}

	/**
	 * Makes the account the one calls go out on.
	 */
	public final void setOutgoingProfile(int profileId) {
		// Sets exactly the matching profile active and clears every other one. If no id matches,
		// all profiles end up inactive.
		for (Profile p : SharedSettings.getInstance().getProfiles()) {
			p.active = p.ProfileId == profileId;
		}
	}

	final void startCallTimer(int callId) {
		// Kept under the call id so that stopCallTimer can find it and stop it.
		ResipTimer timer = new ResipTimer(1000, new CallTimerTask(this, callId));
		timer.startTimer();
		callTimers.put(callId, timer);
	}

	final void stopCallTimer(int callId) {
		// Removing the entry first means a second stop for the same call finds nothing and does
		// nothing.
		ResipTimer timer = callTimers.remove(callId);
		if (timer != null) {
			timer.stopTimer();
		}
	}

	private void startLocalRinging() {
		if (ringback == null) {
			// Plays on the voice-call stream at volume 80 on ToneGenerator's 0–100 scale.
			ringback = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
		}
		ringback.startTone(ToneGenerator.TONE_SUP_RINGTONE);
	}

	final void stopLocalRinging() {
		if (ringback != null) {
			ringback.stopTone();
		}
	}

	final void informObserverOfStatus(CallState state, int callId) {
		// -1 means there is no SIP code, which leaves the status label empty.
		informObserverOfStatusWithReason(state, callId, -1);
	}

	/**
	 * Records the call's new state, with the SIP code that caused it (-1 for
	 * none), and shows it on the call screen.
	 */
	final void informObserverOfStatusWithReason(CallState state, int callId, int code) {
		// A call id with no record is ignored, so late events for a removed call change nothing.
		CallDisplayInfo info = callInfos.get(callId);
		if (info == null) {
			return;
		}
		info.callState = state;
		info.statusCode = code;
		// For example, code 404 gives the status label "404 Not Found".
		info.statusLabel = code == -1 ? "" : getResponseText(code);
		// Stays -1 for states not listed below, so stateText keeps its previous text.
		int text = -1;
		if (state == CallState.ALERTING) {
			text = R.string.call_progress;
		} else if (state == CallState.ESTABLISHED) {
			text = R.string.established;
			// Set once the call is established; nothing here clears it.
			info.connected = true;
		} else if (state == CallState.LOCALHOLD) {
			text = R.string.onHold;
		} else if (state == CallState.REMOTEHOLD) {
			text = R.string.remotehold;
		} else if (state == CallState.INACTIVE) {
			text = R.string.inactive;
		} else if (state == CallState.FORWARDING) {
			text = R.string.forwarding;
		} else if (state == CallState.CALL_ENDED) {
			text = R.string.call_ended;
			// Ending a call stamps its end time and clears merged. A missed call raises the
			// counter before it is shown, so the second missed call shows 2.
			info.endTime = new Date();
			merged = false;
			if (info.callType == CallType.MISSED) {
				engine.showMissedCalls(++missedCalls);
			}
		}
		if (text != -1) {
			info.stateText = engine.getString(text);
		}
		// With no call screen open, the state is still recorded in the call's record.
		CallScreen screen = engine.getCallScreen();
		if (screen != null) {
			screen.notifyCallChanged(callId, info, false);
		}
	}

	/**
	 * Enters a finished call in the recents: the call goes first among its party's
	 * calls, and the party goes last in the list, which keeps the oldest first.
	 */
	final void addRecent(CallDisplayInfo info) {
		// The profile is null if the account is gone. The account name is then left empty and the
		// remote address is kept as is.
		Profile profile = SharedSettings.getInstance().getProfile(info.profileId);
		CallDetail call = new CallDetail();
		call.a = info.dialedText;
		// Keeps only the user part: "sip:100@localhost" becomes "100".
		call.b = info.numberText.replace("sip:", "");
		if (call.b.contains("@")) {
			call.b = call.b.substring(0, call.b.indexOf('@'));
		}
		call.c = profile != null ? profile.AccountName : "";
		call.e = info.callType;
		call.f = info.startDate != null ? info.startDate : new Date();
		call.g = info.endTime;
		call.h = info.profileId;
		call.i = info.typeLabel;
		// Builds a full address when needed: numberText "100" on an account with domain
		// "localhost" gives "sip:100@localhost". Text that already has "@" is kept.
		call.k = info.numberText.contains("@") || profile == null ? info.numberText
				: "sip:" + info.numberText + "@" + profile.Domain;
		// True when the called user part equals the account's own Username.
		call.m = profile != null && call.b.equals(profile.Username);
		call.q = info.contactId;
		ArrayList<CallSummary> recents = SharedSettings.getInstance().getRecents();
		CallSummary party = null;
		// Matches a party by the number of its newest call. The last match in the list wins, and
		// every summary must hold at least one call.
		for (CallSummary summary : recents) {
			if (summary.calls.get(0).b.equals(call.b)) {
				party = summary;
			}
		}
		if (party == null) {
			party = new CallSummary();
			party.calls = new ArrayList<CallDetail>();
		}
		// Removing the party and appending it makes it the newest party, which History shows at
		// the top. For a new party the remove does nothing.
		recents.remove(party);
		party.calls.add(0, call);
		recents.add(party);
		engine.saveRecents();
	}

	/**
	 * The last call is gone: reset the call state and dismiss the screen.
	 */
	final void updateCallScreen(CallState state, int callId) {
		// Resets the shared flags once no call is left. The screen gets null info with true, which
		// dismisses it.
		activeCallId = -1;
		merged = false;
		muted = false;
		CallScreen screen = engine.getCallScreen();
		if (screen != null) {
			screen.notifyCallChanged(callId, null, true);
		}
	}

	final void makeOutgoingCall(String number, int callId) {
		int other = findOtherCallId(callId);
		// Holds the other call before dialling, unless the two calls are merged.
		if (other != -1 && !merged) {
			holdCall(other);
		}
		// An active profile must exist; its id picks the account the call goes out on.
		MakeCall(callId, SharedSettings.getInstance().getActiveProfile().ProfileId, number);
	}

	final void sendProvisionalResponse(int callId) {
		SendRinging(callId);
	}

	final void answerCall(int callId) {
		int other = findOtherCallId(callId);
		if (other != -1 && !merged) {
			holdCall(other);
		}
		// Marks the call as incoming before answering. Rejecting does the same, so neither is
		// counted as missed when the call ends.
		callInfos.get(callId).callType = CallType.INCOMING;
		AnswerCall(callId);
	}

	final void rejectCall(int callId) {
		callInfos.get(callId).callType = CallType.INCOMING;
		RejectCall(callId);
	}

	final void endCall(int callId) {
		EndCall(callId);
	}

	final void holdCall(int callId) {
		HoldCall(callId, true);
	}

	final void unholdCall(int callId) {
		HoldCall(callId, false);
	}

	final void muteCall(boolean mute, int callId) {
		// The flag is updated before the native call, so isMuted reflects the request right away.
		muted = mute;
		MuteCall(callId, mute);
	}

	final void sendDtmf(int callId, int digit) {
		// Starts a tone for the digit. stopDtmf ends it with digit 0 and false.
		SendDtmf(callId, digit, true);
	}

	final void stopDtmf(int callId) {
		SendDtmf(callId, 0, false);
	}

	final void referCall(String target, int callId, boolean attended, int otherCallId) {
		// An attended transfer passes the other call as the one to replace; a blind transfer
		// passes -1.
		ReferCall(callId, target, attended ? otherCallId : -1);
	}

	final void mergeCall(int callId) {
		int other = findOtherCallId(callId);
		// The group is keyed by callId and lists both calls, with callId first.
		CallGroup group = new CallGroup(callId);
		group.calls.add(callId);
		group.calls.add(other);
		callGroups.add(group);
		Conference(callId, other, true);
	}

	final void splitCall(int callId) {
		int other = findOtherCallId(callId);
		// Splitting drops every group, not only the one holding callId.
		callGroups.clear();
		Conference(callId, other, false);
	}

	final void enableEchoCancel(boolean enable) {
		SetEchoCancel(enable);
	}
}
