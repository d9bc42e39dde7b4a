/*
 * Starts the app through Host.launch and checks the tabs screen's header and the engine's
 * notification in three cases: no account, an account on a server that resolves, and one on a
 * server that does not resolve. start() waits for the registration state to appear in the header.
 */
package mm.mebtalk.meb2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import co.jalrizo.corelib.SessionTalkActivity;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Splash, then the tabs; returns the tabs screen once its header shows the state. */
	private Activity start(String state) throws Exception {
		final Activity tabs = Host.launch();
		assertTrue(tabs instanceof SessionTalkActivity);
		// The wait's result is not checked; the assertions that follow report a state that never
		// came.
		Host.waitFor(() -> state.equals(text(tabs, co.jalrizo.corelib.R.id.regstate)), 5);
		return tabs;
	}

	private static String text(Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		// Null when the screen has no such view, so the wait above can compare without throwing.
		return v == null ? null : v.getText().toString();
	}

	@Test
	public void withoutAccountTheLoginScreenFollowsTheTabs() throws Exception {
		Activity tabs = start("");
		assertEquals("No SIP account", text(tabs, co.jalrizo.corelib.R.id.sipaccount));
		assertTrue(Host.follow() instanceof LoginActivity);
	}

	@Test
	public void anAccountOnAServerThatResolvesRegisters() throws Exception {
		Host.storeAccount("alice", "secret", "localhost");
		Activity tabs = start("Registered");
		assertEquals("alice", text(tabs, co.jalrizo.corelib.R.id.sipaccount));
		assertEquals("Registered", text(tabs, co.jalrizo.corelib.R.id.regstate));
		assertTrue(Host.waitFor(() -> "alice Registered".equals(Host.notification()), 5));
	}

	@Test
	public void anAccountOnAServerThatDoesNotResolveShowsTheError() throws Exception {
		Host.storeAccount("bob", "secret", "nosuch.invalid");
		Activity tabs = start("Registration failed");
		assertEquals("Registration failed", text(tabs, co.jalrizo.corelib.R.id.regstate));
		// The notification reads Not registered while the header reads Registration failed.
		assertTrue(Host.waitFor(() -> "bob Not registered".equals(Host.notification()), 5));
	}
}
