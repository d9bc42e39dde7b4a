package co.jalrizo.corelib;

/**
 * 
 * @ingroup ui
 * 
 *          Task to refresh the profile list
 */
public final class AccountsRefreshRunnable implements Runnable {
	final TopLevelAccounts accounts;

	/**
	 * Constructor for the AccountsRefreshRunnable
	 * 
	 * @param accounts
	 *            The TopLevelAccounts instance on which to work
	 */
	public AccountsRefreshRunnable(final TopLevelAccounts accounts) {
		this.accounts = accounts;
	}

	@Override
	public final void run() {
		if (accounts.adapter != null) {
			accounts.adapter.notifyDataSetChanged();
		}
	}
}
