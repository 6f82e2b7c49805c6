/*
 * Checks the switch into select mode and back. select sends select_stereo for channel 1, and a
 * channel button then selects that channel. mix resends every channel's state from the mute bits
 * read at connect.
 */
package com.midarel.micromixer;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class SelectModeTest extends StandInTest {

	@Test
	public void selectPicksOneChannelAndMixRestoresTheMix() throws Exception {
		mixer.muteState = 12;          // channel 2 out of the mix
		connect();
		view(R.id.select).performClick();
		assertEquals("select_stereo 1", mixer.received.get(mixer.received.size() - 1));
		assertEquals(R.drawable.button_on, background(view(R.id.select)));
		assertEquals(R.drawable.button, background(view(R.id.mix)));

		view(R.id.ch3).performClick();
		assertEquals(3, mixer.selected);
		assertEquals("select", mixer.opMode);
		assertEquals(R.drawable.button_pressed, background(view(R.id.ch3)));
		assertEquals(R.drawable.button_normal, background(view(R.id.ch1)));

		int sent = mixer.received.size();
		view(R.id.mix).performClick();
		// The lines come in channel order; 12, bits 2 and 3, keeps channel 2 off, so muteState
		// ends unchanged.
		assertEquals(List.of("mix_stereo 1 on", "mix_stereo 2 off", "mix_stereo 3 on", "mix_stereo 4 on"),
				mixer.received.subList(sent, mixer.received.size()));
		assertEquals("mix", mixer.opMode);
		assertEquals(12, mixer.muteState);
		assertEquals(R.drawable.button_on, background(view(R.id.mix)));
		assertEquals(R.drawable.button_normal, background(view(R.id.ch2)));
	}
}
