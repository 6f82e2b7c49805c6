/*
 * Calls AppManager methods directly, with no activity launched: each test takes the Robolectric
 * application as AppManager and uses the MixerStandIn that StandInTest opens before every test.
 * The scan and idle tests open the TCP link with attemptConnect first, while the label and quit
 * tests use only preferences and toasts.
 */
package com.midarel.micromixer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.MixerStandIn;

/** AppManager's calls that no screen uses yet, each on its own link to the stand-in. */
public class AppManagerCallsTest extends StandInTest {
	private AppManager app;

	@Before
	public void app() {
		app = (AppManager) RuntimeEnvironment.getApplication();
	}

	@Test
	public void scanWifiReturnsUpToTenNetworks() throws Exception {          // the stand-in reports twelve
		// The link must be open before scanWifi runs; the expected address is loopback, where
		// MixerStandIn listens on TCP port 2000.
		assertEquals("127.0.0.1", app.attemptConnect());
		String[] ssids = app.scanWifi();
		assertArrayEquals(new String[] { "Net1", "Net2", "Net3", "Net4", "Net5", "Net6", "Net7", "Net8", "Net9",
				"Net10" }, ssids);
		// A second MixerStandIn can bind port 2000 only after close has returned.
		mixer.close();                                            // a later scan finds one network
		mixer = new MixerStandIn("HomeNet");
		// One network comes back as a ten-entry array, "HomeNet" followed by nine nulls, because
		// copyOf pads with null; twelve networks were cut to ten above.
		assertArrayEquals(Arrays.copyOf(new String[] { "HomeNet" }, 10), app.scanWifi());
	}

	@Test
	public void setWifiCommIdleSetsTheIdleTime() {
		app.attemptConnect();
		app.setWifiCommIdle(30);
		app.closeConnection();
		assertEquals("30", mixer.settings.get("comm idle"));
		// The test expects exactly these three lines, so attemptConnect and closeConnection send
		// no commands of their own; MixerStandIn stores "30" under the second and third words of
		// the set line.
		assertEquals(List.of("$$$", "set comm idle 30", "exit"), mixer.received);
	}

	@Test
	public void setButtonLabelSetsOneLabel() {
		// The label is written straight into the default preferences, so getButtonLabel(3) must
		// read that store; index 2 has nothing stored and falls back to "Input 2".
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("label3", "Drums").commit();
		app.setButtonLabel("Guitar", 1);
		assertEquals("Guitar", app.getButtonLabel(1));
		assertEquals("Input 2", app.getButtonLabel(2));
		assertEquals("Drums", app.getButtonLabel(3));
	}

	@Test
	public void displayAndQuitShowsItsMessageBeforeQuitting() {
		app.displayAndQuit("No mixer");                           // an exit now would end this JVM
		assertEquals("No mixer", ShadowToast.getTextOfLatestToast());
	}
}
