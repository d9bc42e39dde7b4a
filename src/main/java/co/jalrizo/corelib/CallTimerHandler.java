/*
 * Renders a call timer into the screen's call time view from the CallDisplayInfo carried in each
 * message, reusing the screen's shared timeText buffer.
 */
package co.jalrizo.corelib;

import android.os.Handler;
import android.os.Message;

final class CallTimerHandler extends Handler {

	final CallScreen screen;

	CallTimerHandler(final CallScreen screen) {
		super();
		this.screen = screen;
	}

	@Override
	public final void handleMessage(final Message msg) {
		// msg.obj must be a CallDisplayInfo. Each part below 10 gets a leading zero, and photoId
		// is shown as a leading part only when it is non-zero. For example, photoId 0, sipCode 3
		// and totalDuration 7 give "03:07", and photoId 1 with the same values gives "1:03:07".
		final CallDisplayInfo info = (CallDisplayInfo) msg.obj;
        if (info.photoId == 0) {
            // The buffer is cleared first because it keeps its contents between messages.
            screen.timeText.setLength(0);
            if (info.sipCode <= 9) {
                screen.timeText.append("0");
            }
            screen.timeText.append(info.sipCode);
            screen.timeText.append(":");
            if (info.totalDuration <= 9) {
                screen.timeText.append("0");
            }
            screen.timeText.append(info.totalDuration);
            screen.callTimeView.setText(screen.timeText.toString());
        } else {
            screen.timeText.setLength(0);
            screen.timeText.append(info.photoId);
            screen.timeText.append(":");
            if (info.sipCode <= 9) {
                screen.timeText.append("0");
            }
            screen.timeText.append(info.sipCode);
            screen.timeText.append(":");
            if (info.totalDuration <= 9) {
                screen.timeText.append("0");
            }
            screen.timeText.append(info.totalDuration);
            screen.callTimeView.setText(screen.timeText.toString());
        }
	}
}
