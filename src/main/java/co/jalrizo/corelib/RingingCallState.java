/*
 * Drives an incoming call from ringing to answer or end. A RINGING state event opens a call
 * screen, starts the ringtone and a repeating vibration as the user prefers, sets echo
 * cancellation and tells observers. ACCEPT_CALL and DECLINE_CALL only ask CallControl to answer or
 * reject. A later ESTABLISHED, INACTIVE or REMOTEHOLD event moves the call to ActiveCallState,
 * whose onEnter stops the ringing. Ending, ended, rejecting and forwarding states hand the call to
 * EndingCallState or CallRemover.
 */
package co.jalrizo.corelib;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @brief State machine transitions.
 * 
 */
public final class RingingCallState implements CallStep {
	@Override
	public final CallStep transition(CallControl cc, int callId, IntEvent ev) {
		try {
			SharedSettings globalSettings;
			UserPrefsSettings userPrefs;
			final Map<Integer, CallDisplayInfo> callInfos = cc.getCallInfos();
			// The entry comes from IdleCallState; if it is absent, the RINGING and FORWARDING
			// branches throw and the catch ends the call.
			final CallDisplayInfo cdi = callInfos.get(callId);
			globalSettings = SharedSettings.getInstance();
			userPrefs = globalSettings.getUserPrefs();
			if (ev.getEventId() == EventId.CALL_STATE) {
				final Events.CallStateChange evt = (Events.CallStateChange) ev;
				if (evt.getCall() == CallState.RINGING) {
					if (Build.VERSION.SDK_INT >= 12) {
						cc.getEngine().acquireWifiLock();
					}
					cdi.stateText = "Incoming Call";
					cdi.startDate = new Date();
					// The global enabled flag selects the screen: the main activity with a
					// launchcall extra, or CallScreen marked incoming and not dialing. NEW_TASK is
					// needed to start an activity from the application context, and the first path
					// also clears the existing task.
					if (globalSettings.isEnabled()) {
						final Context context = SessionTalkApp.getAppContext();
						final Intent intent = new Intent(
								context.getApplicationContext(),
								SessionTalkActivity.class);
						intent.putExtra("launchcall", true);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						context.getApplicationContext()
								.startActivity(intent);
					} else {

						final Context context = SessionTalkApp.getAppContext();

						final Intent myIntent = new Intent(
								context.getApplicationContext(),
								CallScreen.class);
						myIntent.putExtra("dial", false);
						myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						myIntent.putExtra("incoming_call", true);
						context.getApplicationContext().startActivity(myIntent);
					}
					if (userPrefs.playRingtone) {
						// The speaker is forced on for ringing only when fewer than two calls
						// exist; with another call present, the speaker setting is left alone.
						if (cc.getCallInfos().size() < 2) {
							cc.getEngine().setSpeakerphone(true);
						}
						cc.getEngine().playRingtone();
					}
					if (userPrefs.vibrate == true) {
						// No delay, 200 ms on, 500 ms off; repeat index 0 loops the pattern until
						// it is cancelled, as ActiveCallState.onEnter does.
						final long[] pattern = new long[3];
						pattern[0] = 0L;
						pattern[1] = 200L;
						pattern[2] = 500L;
						final Vibrator v = cc.getEngine()
								.getVibrator();
						v.vibrate(pattern, 0);
					}
					cc.enableEchoCancel(userPrefs.echoCancellation);
					cc.informObserverOfStatus(CallState.INCOMINGCALL, callId);
					return null;
				} else if (evt.getCall() == CallState.FORWARDING) {
					// A forwarded call is marked missed and selected, and is reported ended
					// without passing through EndingCallState.
					cdi.callType = CallType.MISSED;
					cdi.startDate = new Date();
					cdi.selected = true;
					List<Profile> globalProfiles = globalSettings.getProfiles();
					Iterator<Profile> iterator = globalProfiles.iterator();
					Profile profile;
					long rowCount = 0L;
					while (iterator.hasNext()) {
						profile = iterator.next();
						rowCount = profile.ProfileId;
						rowCount = cdi.profileId;
					}
					cc.informObserverOfStatus(CallState.CALL_ENDED, callId);
					return new CallRemover();
				} else if (evt.getCall() == CallState.INACTIVE) {
					cc.informObserverOfStatus(CallState.INACTIVE, callId);
					return new ActiveCallState();
				} else if (evt.getCall() == CallState.REMOTEHOLD) {
					cc.informObserverOfStatus(CallState.REMOTEHOLD, callId);
					return new ActiveCallState();
				} else if (evt.getCall() == CallState.ESTABLISHED) {
					cc.informObserverOfStatus(CallState.ESTABLISHED, callId);
					return new ActiveCallState();
				} else if (evt.getCall() == CallState.CALL_ENDING) {
					// Moves on without telling observers; EndingCallState reports CALL_ENDED
					// later.
					return new EndingCallState();
				} else if (evt.getCall() == CallState.CALL_ENDED
						|| evt.getCall() == CallState.REJECTING) {
					cc.informObserverOfStatus(CallState.CALL_ENDED, callId);
					return new CallRemover();
				}
			} else if (ev.getEventId() == EventId.CALL_STATE_ALERT) {
				final Events.CallStateChangeAlert evt = (Events.CallStateChangeAlert) ev;
				if (evt.getCall() == CallState.ESTABLISHED) {
					if (Build.VERSION.SDK_INT >= 12) {
						cc.getEngine().acquireWifiLock();
					}
					cc.informObserverOfStatus(CallState.ESTABLISHED, callId);
					return new ActiveCallState();
				}
			} else if (ev.getEventId() == EventId.ACCEPT_CALL) {
				// Audio mode is applied and the ringing speaker turned off before answering; the
				// step stays until the engine reports a new state.
				cc.getEngine().applyAudioMode(userPrefs.audioMode);
				cc.getEngine().setSpeakerphone(false);
				cc.answerCall(callId);
				return null;
			} else if (ev.getEventId() == EventId.DECLINE_CALL) {
				cc.rejectCall(callId);
				return null;
			} else if (ev.getEventId() == EventId.END_CALL) {
				cc.endCall(callId);
				cc.informObserverOfStatus(CallState.CALL_ENDED, callId);
				return new CallRemover();
			} else if (ev.getEventId() == EventId.SHUTDOWN) {
				return new TerminalStep();
			} else {
				return null;
			}
		} catch (final Exception e) {
			cc.informObserverOfStatus(CallState.CALL_ENDED, callId);
			return new CallRemover();
		}
		return null;
	}

	@Override
	public final CallStep onEnter(CallControl cc, int callId) {
		return null;
	}

}
