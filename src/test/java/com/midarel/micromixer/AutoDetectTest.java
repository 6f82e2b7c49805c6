package com.midarel.micromixer;

import static com.midarel.micromixer.MicroMixerStart.idleUntil;
import static com.midarel.micromixer.MicroMixerStart.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AutoDetectTest extends StandInTest {

	private int count(String command) {
		synchronized (mixer.received) {
			return (int) mixer.received.stream().filter(command::equals).count();
		}
	}

	@Test
	public void heartbeatFallbackReconnectStopAndResume() throws Exception {
		connect();
		assertTrue(idleUntil(() -> count("OK?") >= 2, 10000));

		mixer.broadcasting = false;
		assertTrue(idleUntil(() -> title(main).equals("Running in Demo Mode"), 25000));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Running in Demo Mode"));

		mixer.broadcasting = true;
		assertTrue(idleUntil(() -> title(main).startsWith("Mixer Connected") && count("get_mute_state") == 2, 10000));
		assertEquals(2, mixer.connections);

		// stop closes the link, so resuming opens a new one and restores again
		controller.pause().stop();
		controller.restart().start().resume();
		assertEquals(3, mixer.connections);
		assertEquals(3, count("get_mute_state"));
	}
}
