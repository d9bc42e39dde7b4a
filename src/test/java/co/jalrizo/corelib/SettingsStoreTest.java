/*
 * Writes one value of each kind through SettingsStore: an account, one recent call, a favorite
 * under key 3, and preferences with a ringtone. It then closes the store and reads everything back
 * through a new one, so only what the database kept can come back.
 */
package co.jalrizo.corelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

	@Test
	public void keepsEachColumnAcrossCloseAndReopen() {
		SettingsStore store = new SettingsStore(RuntimeEnvironment.getApplication());
		store.openWritableDatabase();
		// Both sessions call initRow after opening and before any save or load, the same order
		// Host.storeAccount uses.
		store.initRow();
		ArrayList<Profile> accounts = new ArrayList<Profile>();
		Profile profile = new Profile();
		profile.Domain = "localhost";
		accounts.add(profile);
		ArrayList<CallSummary> recents = new ArrayList<CallSummary>();
		recents.add(new CallSummary());
		HashMap<Integer, ImageInfo> favorites = new HashMap<Integer, ImageInfo>();
		favorites.put(3, new ImageInfo());
		UserPrefsSettings prefs = new UserPrefsSettings();
		prefs.ringtone = "bell";
		store.saveSip(accounts);
		store.saveRecents(recents);
		store.saveFavorites(favorites);
		store.savePreferences(prefs);
		store.close();

		store = new SettingsStore(RuntimeEnvironment.getApplication());
		store.openWritableDatabase();
		store.initRow();
		assertEquals("localhost", ((ArrayList<Profile>) store.loadSip()).get(0).Domain);
		assertEquals(1, ((ArrayList<?>) store.loadRecents()).size());
		assertTrue(((HashMap<?, ?>) store.loadFavorites()).get(3) instanceof ImageInfo);
		assertEquals("bell", ((UserPrefsSettings) store.loadPreferences()).ringtone);
		store.close();
	}
}
