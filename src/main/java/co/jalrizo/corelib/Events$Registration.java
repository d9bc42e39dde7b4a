package co.jalrizo.corelib;

/**
 * Registration Events
 */
public class Events$Registration extends ProfileEvent {
    private AccountState account;
    private int expires;

    Events$Registration(int status, AccountState account) {
        super(EventId.REGISTRATION, status);
        this.account = account;

    }

    Events$Registration(int status, AccountState account, int expires) {
        super(EventId.REGISTRATION, status);
        this.account = account;
        this.expires = expires;
    }

    final public AccountState getAccount() {
        return account;
    }

    final public int getExpires() {
        return expires;
    }

}
