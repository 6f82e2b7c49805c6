/*
 * Each slider must set its odd slot, 20 into slot 1 up to 23 into slot 7, and seek0 the master;
 * seek4's ch_vol is second to last because the m_vol command follows it.
 */
package com.midarel.micromixer;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;

import org.junit.Test;

public class SlidersTest extends StandInTest {

	@Test
	public void slidersSetTheMixersLevels() throws Exception {
		connect();
		int[] seeks = { R.id.seek1, R.id.seek2, R.id.seek3, R.id.seek4 };
		for (int i = 0; i < 4; i++)
			((SeekBar) view(seeks[i])).setProgress(20 + i);
		((SeekBar) view(R.id.seek0)).setProgress(66);
		for (int i = 0; i < 4; i++)
			assertEquals(20 + i, mixer.volumes[2 * i + 1]);
		assertEquals(66, mixer.masterVolume);
		assertEquals("ch_vol 7 23", mixer.received.get(mixer.received.size() - 2));
	}
}
