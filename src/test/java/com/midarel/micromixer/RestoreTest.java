/*
 * Sets MixerStandIn's state before launch and checks that the first restore shows it. Slider
 * levels come from the odd slots and the master, channel buttons from the mute bits, and the mode
 * buttons from opMode. A locked slider is disabled with the locked thumb.
 */
package com.midarel.micromixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RestoreTest extends StandInTest {

	@Test
	public void showsTheMixersState() throws Exception {
		mixer.volumes[1] = 40;
		mixer.volumes[3] = 70;
		mixer.masterVolume = 55;
		mixer.muteState = 12;          // channel 2 out of the mix
		mixer.opMode = "select";
		((AppManager) RuntimeEnvironment.getApplication()).setChannelLockState(2, true);
		connect();

		SeekBar seek1 = view(R.id.seek1), seek2 = view(R.id.seek2);
		assertEquals(40, seek1.getProgress());
		assertEquals(70, seek2.getProgress());
		// Slot 5 was never set, so seek3 shows 0.
		assertEquals(0, ((SeekBar) view(R.id.seek3)).getProgress());
		assertEquals(55, ((SeekBar) view(R.id.seek0)).getProgress());
		assertEquals(R.drawable.button_pressed, background(view(R.id.ch1)));
		assertEquals(R.drawable.button_normal, background(view(R.id.ch2)));
		assertEquals(R.drawable.button_pressed, background(view(R.id.ch4)));
		assertEquals(R.drawable.button_on, background(view(R.id.select)));
		assertEquals(R.drawable.button, background(view(R.id.mix)));
		assertFalse(seek2.isEnabled());
		assertEquals(R.drawable.seek_thumb_locked, shadowOf(seek2.getThumb()).getCreatedFromResId());
		assertTrue(seek1.isEnabled());
		assertEquals(R.drawable.seek_thumb, shadowOf(seek1.getThumb()).getCreatedFromResId());
	}
}
