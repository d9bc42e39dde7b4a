/*
 * Holds the data for one call's display as package-private fields, with no methods or constructor.
 * Each field keeps its Java default (null, 0 or false) until code in the same package assigns it.
 */
package co.jalrizo.corelib;

import java.util.Date;

public class CallDisplayInfo {
    int displayIndex;
    String displayName;
    String remoteNumber;
    CallState callState;
    String nameText;
    String accountText;
    String codecName;
    String numberText;
    String dialedText;
    String stateLabel;
    String dateLabel;
    String durationLabel;
    String typeLabel;
    String inCallTimeString;
    Date startDate;
    Date endTime;
    int profileId;
    CallType callType;
    boolean mp3File;
    String mp3Path;
    int callId;
    boolean connected;
    int stateCode;
    int position;
    int contactId;
    int statusCode;
    boolean recordBtnActive;
    int totalDuration;
    int photoId;
    int sipCode;
    int elapsedSeconds;
    boolean incoming;
    String remoteDomain;
    boolean selected;
    boolean tagged;
    int directionCode;
    boolean onHold;
    String stateText;
    String statusLabel;
    boolean muted;
    String recordingStatus;
}
