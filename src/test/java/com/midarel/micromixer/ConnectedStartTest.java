/*
 * Checks the toast after a successful connect and the title bar, which must show the loopback IP
 * and the RSSI that MixerStandIn puts in byte 7 of its discovery packet.
 */
package com.midarel.micromixer;

import static com.midarel.micromixer.MicroMixerStart.title;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.MixerStandIn;

public class ConnectedStartTest extends StandInTest {

	@Test
	public void connectsToTheMixer() throws Exception {
		connect();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("MicroMixer Connected!"));
		assertTrue(title(main).contains("IP:  127.0.0.1"));
		assertTrue(title(main).contains("RSSI=" + MixerStandIn.RSSI));
	}
}
