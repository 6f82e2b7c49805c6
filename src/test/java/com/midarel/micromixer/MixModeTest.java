/*
 * Checks that a channel button in mix mode toggles that channel out of the stereo mix and back. 48
 * is 3 << 2*(3-1), the two bits MixerStandIn sets for channel 3, and the background follows the
 * state.
 */
package com.midarel.micromixer;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.junit.Test;

public class MixModeTest extends StandInTest {

	@Test
	public void channelButtonTogglesTheMix() throws Exception {
		connect();
		Button ch3 = view(R.id.ch3);
		ch3.performClick();
		assertEquals("mix_stereo 3 off", mixer.received.get(mixer.received.size() - 1));
		assertEquals(48, mixer.muteState);
		assertEquals(R.drawable.button_normal, background(ch3));
		ch3.performClick();
		assertEquals("mix_stereo 3 on", mixer.received.get(mixer.received.size() - 1));
		assertEquals(0, mixer.muteState);
		assertEquals(R.drawable.button_pressed, background(ch3));
	}
}
