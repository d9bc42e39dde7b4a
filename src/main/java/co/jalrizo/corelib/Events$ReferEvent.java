package co.jalrizo.corelib;

public class Events$ReferEvent extends IntEvent {
    private String mAccountName;
    private String mUserName;
    private String mRemoteAor;
    private String accountName;
    private String referTo;

    Events$ReferEvent(String remoteAOR, String referto, String accountname, int status) {
        super(EventId.REFER_CALL, status);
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
