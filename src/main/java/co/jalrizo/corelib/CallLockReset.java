/*
 * A task that, when run, clears the static Favorites.callInProgress flag; the Favorites instance
 * it holds plays no part in that.
 */
package co.jalrizo.corelib;

final class CallLockReset implements Runnable {

	final Favorites favorites;

	CallLockReset(Favorites favorites) {
		this.favorites = favorites;
	}

	@Override
	public final void run() {
		Favorites.callInProgress = false;
	}
}
