/*
 * Turns presses on a CallScreen's dial-pad keys into DTMF tones and engine commands for the active
 * call. On press, it maps the key to a code, plays the local tone, sends a DtmfDigitEvent and
 * appends the symbol to the screen's digit buffer. On release, it sends a DtmfStopEvent, shows the
 * buffer in the called-party view and stops the tone.
 */
package co.jalrizo.corelib;

import android.media.ToneGenerator;
import android.view.MotionEvent;
import android.view.View;

final class DtmfTouchListener implements View.OnTouchListener {

    final CallScreen screen;

    DtmfTouchListener(final CallScreen screen) {
        this.screen = screen;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        // This is read on every event, so the digit and the stop command both go to the call that
        // is active at that moment.
        final int callId = screen.engine.getCallControl().getActiveCallId();
        Integer toneCode = -1;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.dtmf1) {
                toneCode = 1;
            } else if(v.getId() == R.id.dtmf2) {
                toneCode = 2;
            } else if(v.getId() == R.id.dtmf3) {
                toneCode = 3;
            } else if(v.getId() == R.id.dtmf4) {
                toneCode = 4;
            } else if(v.getId() == R.id.dtmf5) {
                toneCode = 5;
            } else if(v.getId() == R.id.dtmf6) {
                toneCode = 6;
            } else if(v.getId() == R.id.dtmf7) {
                toneCode = 7;
            } else if(v.getId() == R.id.dtmf8) {
                toneCode = 8;
            } else if(v.getId() == R.id.dtmf9) {
                toneCode = 9;
            } else if(v.getId() == R.id.dtmfstar) {
                // Star and hash are coded by their character values, 42 and 35, so they never
                // collide with digits 0 to 9.
                toneCode = (int)'*';
            } else if(v.getId() == R.id.dtmfzero) {
                toneCode = 0;
            } else if(v.getId() == R.id.dtmfhash) {
                toneCode = (int)'#';
            }
            // Digits pass straight through because ToneGenerator's TONE_DTMF_0 to TONE_DTMF_9 have
            // the values 0 to 9. Star and hash are mapped to TONE_DTMF_S and TONE_DTMF_P.
            screen.toneGenerator.startTone(toneCode == (int) '*' ? ToneGenerator.TONE_DTMF_S
                    : toneCode == (int) '#' ? ToneGenerator.TONE_DTMF_P : toneCode);
            final DtmfDigitEvent digitEvent = new DtmfDigitEvent(toneCode, callId);
            screen.engine.sendCommand(digitEvent);
            // A digit is appended as its decimal text, so code 7 gives "7". Star and hash need
            // their characters, because toString would give "42" or "35".
            if ((toneCode != (int) '#') && (toneCode != (int) '*')) {
                screen.dtmfDigits.append(toneCode.toString());
            } else {
                if (toneCode == (int) '#') {
                    screen.dtmfDigits.append('#');
                } else if (toneCode == (int) '*') {
                    screen.dtmfDigits.append('*');
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            final DtmfStopEvent stopEvent = new DtmfStopEvent(callId);
            screen.engine.sendCommand(stopEvent);
            // The display is refreshed only on release, so it shows the new symbol once the finger
            // lifts.
            screen.calledPartyView.setText(screen.dtmfDigits);
            screen.toneGenerator.stopTone();
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
