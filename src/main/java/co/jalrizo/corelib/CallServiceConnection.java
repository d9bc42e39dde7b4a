/*
 * Finishes setting up the call screen once the background engine service binds. It takes the
 * engine out of the binder and registers the screen's handler and the screen itself with it. It
 * then reads the launching intent and the engine's active call to choose which button clusters to
 * show, and whether to start an outgoing call or a transfer. The screen's engine, serviceBound and
 * panelExpanded fields are written here and shared with the rest of the screen code.
 */
package co.jalrizo.corelib;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

final class CallServiceConnection implements ServiceConnection {

	final CallScreen screen;

	CallServiceConnection(final CallScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder binder) {

		// The binder must be a BackgroundEngineBinder, or the cast fails. Handler and screen are
		// registered before any command is sent below, so both are already set when those commands
		// reach the engine.
		screen.engine = ((BackgroundEngineBinder) binder).getEngine();
		screen.engine.setHandler(screen.handler);
		screen.engine.setCallScreen(screen);

		screen.serviceBound = true;

		final SharedSettings settings = SharedSettings.getInstance();

		final Intent dialIntent = screen.getIntent();
		screen.incomingCall = dialIntent.getBooleanExtra("incoming_call", false);

		final boolean alternateCallSet = dialIntent.getBooleanExtra("second_call", false);

		// getActiveCallId may return -1, which is handled near the end. The looked-up info is
		// null-checked wherever it is used. Audio mode is applied here only for a ringing incoming
		// call.
		final int currentCallIndex = screen.engine.getCallControl().getActiveCallId();
		final CallDisplayInfo callDisplayInfo = screen.engine.getCallControl().getCallInfos().get(currentCallIndex);
		if ((callDisplayInfo != null) && (callDisplayInfo.callState == CallState.INCOMINGCALL)) {
			screen.engine.applyAudioMode(settings.getUserPrefs().audioMode);
		}

		final String number = dialIntent.getStringExtra("number");
		final int callId = dialIntent.getIntExtra("callId", -1);
		boolean incomingCallShown = false;

		// topPanelView is assigned here, before the state branches below change its visibility.
		screen.topPanelView = screen.findViewById(R.id.incoming_cluster);
		screen.unusedView = screen.findViewById(R.id.btnCluster);

		// Only CALLING and REFERRING send commands to the engine, using the intent's number and
		// callId; callId is -1 when the extra is absent. Other states change nothing here and fall
		// through to the general layout below.
		if (callDisplayInfo != null) {

			if (callDisplayInfo.callState == CallState.CALLING) {
				final OutgoingCallEvent outgoingEvent = new OutgoingCallEvent(number, callId);
				screen.engine.sendCommand(outgoingEvent);
				screen.engine.applyAudioMode(settings.getUserPrefs().audioMode);
				screen.topPanelView.setVisibility(View.GONE);
				incomingCallShown = false;

			} else if (callDisplayInfo.callState == CallState.REFERRING) {
				final Events.TransferCall transferEvent = new Events.TransferCall(number, currentCallIndex, false, 0);
				screen.engine.sendCommand(transferEvent);
				incomingCallShown = false;

			} else if (callDisplayInfo.callState == CallState.INCOMINGCALL) {
				screen.topPanelView.setVisibility(View.VISIBLE);
				screen.outgoingCluster.setVisibility(View.GONE);
				screen.mergeButton.setVisibility(View.GONE);
				screen.splitButton.setVisibility(View.GONE);
				screen.hideMenuCluster.setVisibility(View.GONE);
				screen.buttonCluster.setVisibility(View.GONE);
				incomingCallShown = true;
			}
		}

		// With more than one call, merge and swap show while the calls are separate, and split and
		// the outgoing cluster show once they are merged; with one call, the add button shows. In
		// both cases the panels rotate by -90 degrees only if not yet expanded, after which
		// panelExpanded is true.
		if (!incomingCallShown) {
			if (screen.engine.getCallControl().getCallInfos().size() > 1) {
				screen.topPanelView.setVisibility(View.GONE);
				screen.hideMenuCluster.setVisibility(View.GONE);
				if (!screen.engine.getCallControl().isMerged()) {
					screen.mergeButton.setVisibility(View.VISIBLE);
					screen.splitButton.setVisibility(View.GONE);
					screen.outgoingCluster.setVisibility(View.GONE);
					screen.swapCluster.setVisibility(View.VISIBLE);
				} else {
					screen.mergeButton.setVisibility(View.GONE);
					screen.splitButton.setVisibility(View.VISIBLE);
					screen.outgoingCluster.setVisibility(View.VISIBLE);
					screen.swapCluster.setVisibility(View.GONE);
				}
				screen.addButton.setVisibility(View.GONE);
				if (!screen.panelExpanded) {
					screen.rotatePanels(-90f, false);
					screen.panelExpanded = !screen.panelExpanded;
				}

			} else {
				screen.topPanelView.setVisibility(View.GONE);
				screen.outgoingCluster.setVisibility(View.VISIBLE);
				screen.mergeButton.setVisibility(View.GONE);
				screen.splitButton.setVisibility(View.GONE);
				screen.swapCluster.setVisibility(View.GONE);
				screen.hideMenuCluster.setVisibility(View.GONE);
				screen.addButton.setVisibility(View.VISIBLE);
				if (!screen.panelExpanded) {
					screen.rotatePanels(-90f, false);
					screen.panelExpanded = !screen.panelExpanded;
				}
			}
		}

		final TextView accountNameview = (TextView) screen.findViewById(R.id.sipaccount_name);

		// An active id of -1, or no info for the active id, closes the screen after the layout
		// pass. Otherwise the called party, state text and photo come from the active call's info.
		settings.transferPending = false;
		if (currentCallIndex != -1) {
			if (callDisplayInfo != null) {
				screen.calledPartyView.setText(callDisplayInfo.dialedText);
				accountNameview.setText(callDisplayInfo.stateText);
				screen.updatePhoto(callDisplayInfo.contactId);
			} else {
				screen.finish();
			}
		} else {
			screen.finish();
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		// Clears the engine's references to this screen's handler and to the screen itself.
		screen.serviceBound = false;
		screen.engine.setHandler(null);
		screen.engine.setCallScreen(null);
	}
}
