/*
 * Base for tests that need a mixer. Before each test it opens a fresh MixerStandIn on fixed
 * loopback ports with twelve networks to scan, and closes it afterwards so the next test can bind
 * the same ports. Subclasses call connect, then inspect the main screen with view and background.
 */
package com.midarel.micromixer;

import static com.midarel.micromixer.MicroMixerStart.idleUntil;
import static com.midarel.micromixer.MicroMixerStart.title;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.MixerStandIn;

/**
 * Runs the app against the stand-in mixer. The main screen's state is static, so each test class
 * (a JVM of its own) starts it once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	/**
	 * A test may replace this, and stopMixer closes whichever instance is current.
	 */
	protected MixerStandIn mixer;
	protected ActivityController<MicroMixerMainActivity> controller;
	protected MicroMixerMainActivity main;

	@Before
	public void startMixer() throws Exception {
		mixer = new MixerStandIn("Net1", "Net2", "Net3", "Net4", "Net5", "Net6", "Net7", "Net8", "Net9", "Net10",
				"Net11", "Net12");
	}

	@After
	public void stopMixer() throws Exception {
		mixer.close();
	}

	// starts the app and waits for the first auto-detect round, which restores the mixer's state
	protected void connect() throws Exception {
		controller = MicroMixerStart.launch();
		main = controller.get();
		assertTrue(idleUntil(() -> title(main).startsWith("Mixer Connected"), 10000));
	}

	protected <T extends View> T view(int id) {
		return main.findViewById(id);
	}

	static int background(View v) {
		// Gives the drawable resource id the background was made from, for comparison with
		// R.drawable ids.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}
}
