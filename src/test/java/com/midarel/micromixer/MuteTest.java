/*
 * Checks the mute ramp against MixerStandIn. The first press steps each channel's volume down one
 * level at a time to zero, leaves the master alone and ignores presses meanwhile. A second press
 * ramps the saved levels back up.
 */
package com.midarel.micromixer;

import static com.midarel.micromixer.MicroMixerStart.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.SeekBar;

import java.time.Duration;
import java.util.List;

import org.junit.Test;

public class MuteTest extends StandInTest {

	@Test
	public void muteRampsTheChannelsDownAndBack() throws Exception {
		// Odd slots 1, 3, 5 and 7 back the four sliders; slot 3, at 5, is what seek2 shows.
		mixer.volumes[1] = 3;
		mixer.volumes[3] = 5;
		mixer.volumes[7] = 2;
		mixer.masterVolume = 7;
		connect();
		Button mute = view(R.id.mute);
		SeekBar seek2 = view(R.id.seek2);
		int sent = mixer.received.size();

		mute.performClick();
		assertEquals(R.drawable.button_on, background(mute));
		// Ten milliseconds of looper time gives one step, so slot 3 goes from 5 to 4.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertEquals(4, mixer.volumes[3]);
		mute.performClick();           // ignored while the ramp runs
		assertEquals(R.drawable.button_on, background(mute));
		assertTrue(idleUntil(() -> seek2.getProgress() == 0 && mixer.volumes[1] == 0 && mixer.volumes[7] == 0, 3000));
		List<String> down = List.copyOf(mixer.received.subList(sent, mixer.received.size()));
		for (int level = 4; level >= 0; level--)
			assertTrue(down.contains("ch_vol 3 " + level));
		assertFalse(down.stream().anyMatch(c -> c.startsWith("m_vol")));
		assertEquals(7, mixer.masterVolume);

		mute.performClick();
		assertEquals(R.drawable.button, background(mute));
		assertTrue(idleUntil(() -> seek2.getProgress() == 5, 3000));
		assertEquals(3, mixer.volumes[1]);
		assertEquals(5, mixer.volumes[3]);
		assertEquals(2, mixer.volumes[7]);
	}
}
