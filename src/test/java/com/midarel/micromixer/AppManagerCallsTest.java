package com.midarel.micromixer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** AppManager's calls that no screen uses yet, each on its own link to the stand-in. */
public class AppManagerCallsTest extends StandInTest {
	private AppManager app;

	@Before
	public void app() {
		app = (AppManager) RuntimeEnvironment.getApplication();
	}

	@Test
	public void scanWifiReturnsUpToTenNetworks() {          // the stand-in reports twelve
		assertEquals("127.0.0.1", app.attemptConnect());
		String[] ssids = app.scanWifi();
		assertArrayEquals(new String[] { "Net1", "Net2", "Net3", "Net4", "Net5", "Net6", "Net7", "Net8", "Net9",
				"Net10" }, ssids);
	}

	@Test
	public void setWifiCommIdleSetsTheIdleTime() {
		app.attemptConnect();
		app.setWifiCommIdle(30);
		app.closeConnection();
		assertEquals("30", mixer.settings.get("comm idle"));
		assertEquals(List.of("$$$", "set comm idle 30", "exit"), mixer.received);
	}

	@Test
	public void setButtonLabelRestoresTheDefaults() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("label3", "Drums").commit();
		app.setButtonLabel("Guitar", 1);
		for (int i = 1; i <= 4; i++)
			assertEquals("Input " + i, app.getButtonLabel(i));
	}
}
