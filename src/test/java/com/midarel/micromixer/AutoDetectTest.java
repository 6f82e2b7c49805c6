/*
 * Follows the auto-detect cycle against MixerStandIn. It checks heartbeats while the mixer
 * broadcasts, demo mode once broadcasts stop, and a new connection with a state restore when they
 * return. It also checks another restore after the activity is stopped and resumed.
 */
package com.midarel.micromixer;

import static com.midarel.micromixer.MicroMixerStart.idleUntil;
import static com.midarel.micromixer.MicroMixerStart.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AutoDetectTest extends StandInTest {

	/**
	 * The list is locked while streaming because the app's threads may add commands during the
	 * count.
	 */
	private int count(String prefix) {
		synchronized (mixer.received) {
			return (int) mixer.received.stream().filter(c -> c.startsWith(prefix)).count();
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
		assertTrue(idleUntil(() -> title(main).startsWith("Mixer Connected"), 10000));
		// One connection comes from launch and a second from the reconnect after broadcasts
		// resumed.
		assertEquals(2, mixer.connections);
		// a restore asks for six values; the heartbeat shares the link and may garble one
		int queries = count("get_");
		assertTrue(queries >= 10);

		// stop closes the link, so resuming opens a new one and restores again
		controller.pause().stop();
		controller.restart().start().resume();
		assertEquals(3, mixer.connections);
		assertEquals(queries + 6, count("get_"));
	}
}
