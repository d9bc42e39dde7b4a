/*
 * Defines the event objects the library passes around, one nested class per kind of event. Each
 * constructor hands a fixed EventId constant and an id to its superclass: a call id for IntEvent
 * subclasses, a profile id for ProfileEvent subclasses. Because every constructor is
 * package-private, only code in co.jalrizo.corelib can create these events, while readers use the
 * getters. Call events can carry extra details such as call state, refer data or transfer targets.
 * Profile events can carry registration, network or timer information. No state is shared between
 * instances.
 */
package co.jalrizo.corelib;

import android.net.NetworkInfo;
import java.util.HashMap;

public class Events {

    /**
     * Accept Event
     */
    public static class AcceptCallEvent extends IntEvent {
        /**
         * Signals that the call with this id is accepted; the id is the only payload and goes
         * straight to IntEvent.
         */
        AcceptCallEvent(int callId) {
            super(EventId.ACCEPT_CALL, callId);
        }

    }

    /**
     * Reports a change in one call's state, keeping the CallState object, a numeric state code and
     * the remote URI together with the call id.
     */
    public static class CallStateChange extends IntEvent {
        private CallState call;
        private int callId;
        private int stateCode;
        private String remoteUri;

        CallStateChange(CallState call, int callId, int code, String remoteUri) {
            super(EventId.CALL_STATE, callId);
            this.call = call;
            this.callId = callId;
            this.stateCode = code;
            this.remoteUri = remoteUri;
        }

        /**
         * Returns the callId stored in this class. It equals the value given to the superclass,
         * because the constructor passes the same argument to both.
         */
        @Override
        public final int getValue() {
            return callId;
        }

        final public CallState getCall() {
            return call;
        }

        /**
         * Package-private, like getRemoteUri, so only library code reads the raw state code and
         * URI.
         */
        final int getStateCode() {
            return stateCode;
        }

        final String getRemoteUri() {
            return remoteUri;
        }
    }

    /**
     * Call State Event
     */
    public static class CallStateChangeAlert extends IntEvent {

        /**
         * Same call data as CallStateChange, plus the fields needed to alert the user: status
         * text, display name and a local-ring flag.
         */
        private CallState call;
        private String displayName;
        private int mCode;
        private boolean mLocalring;
        private int callId;
        private String mText;
        private String remoteUri;

        /**
         * Every argument is stored exactly as passed, null strings included; no defaults are
         * substituted.
         */
        CallStateChangeAlert(CallState call, int callId, int code, String text, String remoteUri,
                                    String displayName, boolean localRing) {
            super(EventId.CALL_STATE_ALERT, callId);
            this.call = call;
            this.callId = callId;
            this.mCode = code;
            this.mText = text;
            this.remoteUri = remoteUri;
            this.displayName = displayName;
            this.mLocalring = localRing;
        }

        /**
         * The capitalised accessors return the constructor's code, local-ring flag and status text
         * unchanged.
         */
        int Code() {
            return mCode;
        }

        boolean LocalRing() {
            return mLocalring;
        }

        String StatusText() {
            return mText;
        }

        @Override
        public final int getValue() {
            return callId;
        }

        final public CallState getCall() {
            return call;
        }

        final String getDisplayName() {
            return displayName;
        }

        final String getRemoteUri() {
            return remoteUri;
        }

    }

    /**
     * CallTimer Event
     */
    public static class CallTimer extends IntEvent {

        /**
         * Timer tick tied to one call; the id is its only payload.
         */
        CallTimer(int callid) {
            super(EventId.CALL_TIMER, callid);
        }
    }

    /**
     * DeclineCallEvent
     */
    public static class DeclineCallEvent extends IntEvent {
        DeclineCallEvent(int callId) {
            super(EventId.DECLINE_CALL, callId);
        }
    }

    /**
     * EndCallEvent
     */
    public static class EndCallEvent extends IntEvent {
        EndCallEvent(int callId) {
            super(EventId.END_CALL, callId);
        }
    }

    /**
     * HoldEvent
     */
    public static class HoldEvent extends IntEvent {
        HoldEvent(int callId) {
            super(EventId.HOLD, callId);
        }

    }

    /**
     * MergeCallEvent
     */
    public static class MergeCallEvent extends IntEvent {

        MergeCallEvent(int callId) {
            super(EventId.MERGE_CALL, callId);
        }
    }

    /**
     * MuteEvent
     */
    public static class MuteEvent extends IntEvent {
        MuteEvent(int callId) {
            super(EventId.MUTE, callId);
        }
    }

    /**
     * Profile-level event carrying the Android NetworkInfo and two DNS server strings for the
     * profile given by profileId.
     */
    public static class NetworkConnected extends ProfileEvent {
        private String dns1;
        private String dns2;
        private NetworkInfo networkInfo;
        private boolean mWWAN;

        /**
         * The DNS strings and NetworkInfo are kept as given, in the order dns1 then dns2.
         */
        NetworkConnected(int profileId, NetworkInfo networkInfo, String dns1, String dns2) {
            super(EventId.NETWORK_CONNECTED, profileId);
            this.networkInfo = networkInfo;
            this.dns1 = dns1;
            this.dns2 = dns2;
        }

        public String Dns1() {
            return dns1;
        }

        public String Dns2() {
            return dns2;
        }

        public NetworkInfo GetNetworkInfo() {
            return networkInfo;
        }

        public boolean WWAN() {
            return mWWAN;
        }
    }

    /**
     * Outgoing 2nd call by refer event.
     */
    public static class OutgoingSecondCallByReferEvent extends IntEvent {
        private ReferInfo referInfo;
        int callId;

        /**
         * Pairs the ReferInfo behind a second outgoing call with the id of the call it concerns.
         * The id is kept both here and in the superclass.
         */
        OutgoingSecondCallByReferEvent(ReferInfo referInfo, int callId) {
            super(EventId.OUTGOING_2ND_CALL_BY_REFER, callId);
            this.referInfo = referInfo;
            this.callId = callId;
        }

        @Override
        public final int getValue() {
            return callId;
        }

        final public ReferInfo getReferInfo() {
            return referInfo;
        }
    }

    public static class ReferEvent extends IntEvent {
        private String mAccountName;
        private String mUserName;
        private String mRemoteAor;
        private String accountName;
        private String referTo;

        /**
         * Watch the argument order: remote AOR, then refer target, then account name, with the
         * call id last. These land in mRemoteAor, referTo and accountName respectively.
         */
        ReferEvent(String remoteAOR, String referto, String accountname, int callId) {
            super(EventId.REFER_CALL, callId);
            accountName = accountname;
            mRemoteAor = remoteAOR;
            referTo = referto;
        }

        public String RemoteAor() {
            return mRemoteAor;
        }

        final public String getAccountName() {
            return accountName;
        }

        final public String getReferTo() {
            return referTo;
        }

    }

    /**
     * Registration Events
     */
    public static class Registration extends ProfileEvent {
        private AccountState account;
        private int errorCode;

        /**
         * This constructor leaves errorCode at its default of 0, so getErrorCode returns 0 for
         * events built this way.
         */
        Registration(int profileId, AccountState account) {
            super(EventId.REGISTRATION, profileId);
            this.account = account;

        }

        /**
         * Variant that also records an error code alongside the account state.
         */
        Registration(int profileId, AccountState account, int errorCode) {
            super(EventId.REGISTRATION, profileId);
            this.account = account;
            this.errorCode = errorCode;
        }

        final public AccountState getAccount() {
            return account;
        }

        final public int getErrorCode() {
            return errorCode;
        }

    }

    public static class ReregisterTimer extends ProfileEvent {
    	/**
    	 * Timer event for a profile; only the profile id is carried.
    	 */
    	ReregisterTimer(int profileId) {
    		super(EventId.REGISTER_TIMER, profileId);
    	}

    }

    public static class SplitCallEvent extends IntEvent {
        SplitCallEvent(int callId) {
            super(EventId.SPLIT_CALL, callId);
        }
    }

    public static class SubscriptionEvent extends ProfileEvent {
    	private HashMap headers;

    	/**
    	 * Only the profile id is supplied; headers is not set by this constructor.
    	 */
    	SubscriptionEvent(int profileId) {
    		super(EventId.SUBSCRIPTION, profileId);

    	}

    	/**
    	 * @return the headers
    	 */
    	final public HashMap getHeaders() {
    		return headers;
    	}

    }

    public static class TransferCall extends IntEvent {
        private int otherCallId;
        private String target;
        private boolean attended;

        /**
         * Stores the target, the attended flag and a second call id. The first call id goes only
         * to IntEvent and has no field of its own here.
         */
        TransferCall(String target, int callId, boolean attended, int otherCallId) {
            super(EventId.TRANSFER_CALL, callId);
            this.target = target;
            this.attended = attended;
            this.otherCallId = otherCallId;

        }

        final String getTarget() {
            return target;
        }

        final int getOtherCallId() {
            return otherCallId;
        }

        final boolean isAttended() {
            return attended;
        }
    }

    public static class UnHoldEvent extends IntEvent {
        /**
         * Unhold request for the given call id, the counterpart of HoldEvent.
         */
        UnHoldEvent(int callId) {
            super(EventId.UNHOLD, callId);
        }
    }

    public static class UnMuteEvent extends IntEvent {
        /**
         * Unmute request for the given call id, the counterpart of MuteEvent.
         */
        UnMuteEvent(int callId) {
            super(EventId.UNMUTE, callId);
        }
    }

    public static class Unregister extends ProfileEvent {
    	/**
    	 * Unregister request for one profile, identified only by its id.
    	 */
    	Unregister(int profileId) {
    		super(EventId.UNREGISTER, profileId);
    	}
    }

    public static class UnregisterTimer extends ProfileEvent {
        /**
         * Timer event for unregistering the given profile.
         */
        UnregisterTimer(int profileId) {
            super(EventId.UNREGISTER_TIMER, profileId);
        }
    }
}
