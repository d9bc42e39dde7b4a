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
		final CallDisplayInfo infos = (CallDisplayInfo) msg.obj;
        if (infos.photoId == 0) {
            screen.logBuffer.setLength(0);
            if (infos.sipCode <= 9) {
                screen.logBuffer.append("0");
            }
            screen.logBuffer.append(infos.sipCode);
            screen.logBuffer.append(":");
            if (infos.totalDuration <= 9) {
                screen.logBuffer.append("0");
            }
            screen.logBuffer.append(infos.totalDuration);
            screen.callTimeView.setText(screen.logBuffer.toString());
        } else {
            screen.logBuffer.setLength(0);
            screen.logBuffer.append(infos.photoId);
            screen.logBuffer.append(":");
            if (infos.sipCode <= 9) {
                screen.logBuffer.append("0");
            }
            screen.logBuffer.append(infos.sipCode);
            screen.logBuffer.append(":");
            if (infos.totalDuration <= 9) {
                screen.logBuffer.append("0");
            }
            screen.logBuffer.append(infos.totalDuration);
            screen.callTimeView.setText(screen.logBuffer.toString());
        }
	}
}
