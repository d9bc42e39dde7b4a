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
		store.initRow();
		ArrayList<DialRule> accounts = new ArrayList<DialRule>();
		DialRule rule = new DialRule();
		rule.dialNumber = "00";
		accounts.add(rule);
		ArrayList<CallSummary> recents = new ArrayList<CallSummary>();
		recents.add(new CallSummary());
		HashMap<Integer, Object> favorites = new HashMap<Integer, Object>();
		favorites.put(3, null);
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
		assertEquals("00", ((ArrayList<DialRule>) store.loadSip()).get(0).dialNumber);
		assertEquals(1, ((ArrayList<?>) store.loadRecents()).size());
		assertTrue(((HashMap<?, ?>) store.loadFavorites()).containsKey(3));
		assertEquals("bell", ((UserPrefsSettings) store.loadPreferences()).ringtone);
		store.close();
	}
}
