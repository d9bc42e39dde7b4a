package co.jalrizo.corelib;

/**
 * Who referred us, to whom, and on which account.
 */
public final class ReferInfo {
	String referTo;
	String referredBy;
	int profileId;
}
