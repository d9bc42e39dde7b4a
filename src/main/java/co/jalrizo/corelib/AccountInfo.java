/*
 * Pairs an account's state with its registration error code.
 */
package co.jalrizo.corelib;

public class AccountInfo {
	AccountState state;
	ErrorCode regerror;
}
