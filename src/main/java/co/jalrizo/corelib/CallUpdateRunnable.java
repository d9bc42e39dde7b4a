/*
 * Applies one call-state change to the call screen. It sets the hold and mute buttons, switches
 * which button clusters are visible, rotates the panels, and fills in the caller, status and codec
 * texts for the engine's active call. With no call info it can only toggle the panels. At the end
 * it notifies one thread waiting on the screen's waitLock, so a caller that posts this runnable
 * and waits on that lock is released after the screen is updated. Thread priority is raised during
 * the work and set back to default at the end.
 */
package co.jalrizo.corelib;

import android.os.Process;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public final class CallUpdateRunnable implements Runnable {

	final CallScreen screen;

	/**
	 * Call info for this update; null means a panel-only update.
	 */
	CallDisplayInfo info;
	/**
	 * Id of the call this update concerns. It is compared with the engine's active call id to
	 * decide whether the hold, mute and text views change.
	 */
	int callId;
	/**
	 * Read only when info is null; true toggles the panels.
	 */
	boolean hidePanels;

	public CallUpdateRunnable(final CallScreen screen, final int id, final CallDisplayInfo info, final boolean hidePanels) {
		super();
		this.screen = screen;
		this.info = info;
		callId = id;
		this.hidePanels = hidePanels;
	}

	@Override
	public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);

        final TextView accountNameview = (TextView) screen.findViewById(R.id.sipaccount_name);
        // swapCluster and codecView are looked up again on every run, before they are used.
        screen.swapCluster = screen.findViewById(R.id.swap_cluster);
        screen.codecView = (TextView) screen.findViewById(R.id.codecinuse);

        // The active call's info is read up front so the CALL_ENDED branch can rebuild the layout
        // from the call that stays active.
        final int currentCallIndex = screen.engine.getCallControl().getActiveCallId();
        final CallDisplayInfo currentCallInfo = screen.engine.getCallControl().getCallInfos().get(currentCallIndex);

        if (info != null) {
			if (info.callState == CallState.INCOMINGCALL) {
                screen.topPanelView.setVisibility(View.VISIBLE);
                screen.outgoingCluster.setVisibility(View.GONE);
                screen.hideMenuCluster.setVisibility(View.GONE);
                screen.swapCluster.setVisibility(View.GONE);
                // With other calls present, the panels rotate by +90 degrees if expanded or by -90
                // degrees if not, and panelExpanded ends false either way.
                if (screen.engine.getCallControl().getCallInfos().size() > 1) {
                    if (screen.panelExpanded) {
                        screen.rotatePanels(90f, true);
                        screen.panelExpanded = false;
                    } else {
                        screen.rotatePanels(-90f, true);
                        screen.panelExpanded = false;
                    }
                }
                screen.updatePhoto(info.contactId);
            } else if (info.callState == CallState.ESTABLISHED) {
				// The hold button follows the active call only: ESTABLISHED and REMOTEHOLD clear
				// it, while LOCALHOLD and INACTIVE select it.
				if (callId == currentCallIndex) {
                    final ImageButton holdButton = (ImageButton) screen.findViewById(R.id.hold1);

                    holdButton.setSelected(false);
				}

				// Follows the same layout rule as on service connection, and also shows the button
				// cluster in both cases. Separate calls show merge and swap, a merged set shows
				// split and the outgoing cluster, and a single call shows add.
				var numberOfCalls = screen.engine.getCallControl().getCallInfos().size();
				if (numberOfCalls > 1) {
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
					screen.buttonCluster.setVisibility(View.VISIBLE);
					if (!screen.panelExpanded) {
						screen.rotatePanels(-90f, false);
						screen.panelExpanded = !screen.panelExpanded;
					}
				} else {
					// topPanelView is null-checked only here; it is assigned when the service
					// connects.
					if (screen.topPanelView != null) {
                        screen.topPanelView.setVisibility(View.GONE);
                    }
					screen.outgoingCluster.setVisibility(View.VISIBLE);
					screen.swapCluster.setVisibility(View.GONE);
					screen.mergeButton.setVisibility(View.GONE);
					screen.splitButton.setVisibility(View.GONE);
					screen.addButton.setVisibility(View.VISIBLE);
					screen.buttonCluster.setVisibility(View.VISIBLE);
					if (!screen.panelExpanded) {
						screen.rotatePanels(-90f, false);
						screen.panelExpanded = !screen.panelExpanded;
					}
				}
			} else if (info.callState == CallState.LOCALHOLD) {

				if (callId == currentCallIndex) {
                    final ImageButton holdButton = (ImageButton) screen.findViewById(R.id.hold1);

                    holdButton.setSelected(true);
				}
			} else if (info.callState == CallState.REMOTEHOLD) {
				if (callId == currentCallIndex) {
                    final ImageButton holdButton = (ImageButton) screen.findViewById(R.id.hold1);

                    holdButton.setSelected(false);
				}
			} else if (info.callState == CallState.INACTIVE) {
				if (callId == currentCallIndex) {
                    final ImageButton holdButton = (ImageButton) screen.findViewById(R.id.hold1);

                    holdButton.setSelected(true);
				}

			} else if (info.callState == CallState.CALL_ENDED) {
                // Ending a call clears the info's connected and incoming flags and unmutes the
                // call control.
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

                screen.container.setVisibility(View.VISIBLE);

				info.connected = false;
				info.incoming = false;
				screen.engine.getCallControl().setMuted(false);
				// When more than one call info remains, the layout is rebuilt from the active
				// call. An incoming call shows the top panel, a call being placed shows the
				// outgoing cluster, and any other state shows the outgoing and button clusters
				// along with its photo.
				if (screen.engine.getCallControl().getCallInfos().size() > 1) {
					screen.swapCluster.setVisibility(View.GONE);
					screen.mergeButton.setVisibility(View.GONE);
					screen.splitButton.setVisibility(View.GONE);
					screen.addButton.setVisibility(View.VISIBLE);
                    screen.unusedView = screen.findViewById(R.id.btnCluster);
                    screen.dtmfCluster.setVisibility(View.GONE);
					//load previous call infos
					if (currentCallInfo != null) {
						if (currentCallInfo.callState == CallState.INCOMINGCALL) {
							screen.topPanelView.setVisibility(View.VISIBLE);
							screen.outgoingCluster.setVisibility(View.GONE);
							screen.buttonCluster.setVisibility(View.GONE);
						} else if (currentCallInfo.callState == CallState.CALLING) {
							screen.topPanelView.setVisibility(View.GONE);
							screen.outgoingCluster.setVisibility(View.VISIBLE);
						} else {
							screen.topPanelView.setVisibility(View.GONE);
							screen.outgoingCluster.setVisibility(View.VISIBLE);
							screen.buttonCluster.setVisibility(View.VISIBLE);
                            screen.updatePhoto(currentCallInfo.contactId);
						}
					}
					// Panels are not rotated while the active call is incoming or being placed.
					// Otherwise an expanded layout has its button cluster rotated, and a collapsed
					// one rotates by -90 degrees and is marked expanded.
					if (currentCallInfo == null || (currentCallInfo.callState != CallState.INCOMINGCALL && currentCallInfo.callState != CallState.CALLING)) {
						if (screen.panelExpanded) {
							screen.rotateButtonCluster();
						} else {
							screen.rotatePanels(-90f, false);
							screen.panelExpanded = !screen.panelExpanded;
						}
                    }
				}
			}

			// This handles display for current call
			if (callId == currentCallIndex) {

				final ImageButton muteButton = (ImageButton) screen.findViewById(R.id.muteButton);
				if (screen.engine.getCallControl().isMuted()) {
					muteButton.setSelected(true);
				} else {
					muteButton.setSelected(false);
				}
                screen.calledPartyView.setText(info.dialedText);
				// A statusCode of -1 always shows stateText; any other code shows statusLabel,
				// unless statusLabel is null or empty.
				if (info.statusCode == -1) {
					accountNameview.setText(info.stateText);
				} else {
					if (info.statusLabel == null || info.statusLabel.equals("")) {
						accountNameview.setText(info.stateText);
					} else {
						accountNameview.setText(info.statusLabel);
					}
				}

				// If both texts are UNKNOWN, the codec view shows UNKNOWN. An UNKNOWN nameText
				// with a known accountText shows accountText and stateCode. Every other case shows
				// nameText and directionCode. Each pair is joined with a slash, and nothing is set
				// when either text is null.
				if (info.nameText != null && info.accountText != null) {
					if (info.nameText.equals("UNKNOWN") && info.accountText.equals("UNKNOWN")) {
                        screen.codecView.setText(info.nameText);
                    } else if (info.nameText.equals("UNKNOWN")) {
                        screen.codecView.setText(info.accountText + '/' + info.stateCode);
                    } else if (info.accountText.equals("UNKNOWN")) {
                        screen.codecView.setText(info.nameText + '/' + info.directionCode);
                    } else {
                        screen.codecView.setText(info.nameText + '/' + info.directionCode);
                    }
                }

			}
		} else {
			if (hidePanels) {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
				screen.togglePanels();
			}
		}

		// notify needs the lock's monitor held, hence the synchronized block. It is reached on
		// every path through run that does not throw.
		synchronized (screen.waitLock) {
			screen.waitLock.notify();
			Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);

		}
	}
}
