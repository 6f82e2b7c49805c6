/*
 * Runs the app with no MixerStandIn, so every launch ends in demo mode. It checks the default
 * labels, the settings screen's labels and locks, the mute button and the WiFi button. launch
 * waits for the connect task, so the demo title can be asserted at once.
 */
package com.midarel.micromixer;

import static com.midarel.micromixer.MicroMixerStart.idleUntil;
import static com.midarel.micromixer.MicroMixerStart.title;
import static com.midarel.micromixer.StandInTest.background;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Nothing broadcasts on UDP port 55555 here, so the app runs in demo mode. */
@RunWith(RobolectricTestRunner.class)
public class DemoModeTest {

	@Test
	public void startsInDemoModeWithDefaultLabels() throws Exception {
		MicroMixerMainActivity main = MicroMixerStart.launch().get();
		assertEquals("Running in Demo Mode", title(main));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Running in Demo Mode"));
		int[] buttons = { R.id.ch1, R.id.ch2, R.id.ch3, R.id.ch4 };
		for (int i = 0; i < 4; i++)
			assertEquals("Input " + (i + 1), ((Button) main.findViewById(buttons[i])).getText().toString());
	}

	@Test
	public void settingsStoreLabelsAndLocks() throws Exception {
		ActivityController<MicroMixerMainActivity> controller = MicroMixerStart.launch();
		MicroMixerMainActivity main = controller.get();
		AppManager app = (AppManager) main.getApplication();
		// The lock is set through AppManager before settings opens, so the lock0 checkbox must
		// reflect stored state.
		app.setChannelLockState(0, true);
		main.findViewById(R.id.options).performClick();
		// Robolectric only records the started activity, so MicroMixerSettings is built by hand
		// from that intent.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		// The main screen is stopped as it would be when settings covers it, and restarted at the
		// end so its resume shows the new label.
		controller.pause().stop();
		MicroMixerSettings settings = Robolectric.buildActivity(MicroMixerSettings.class, intent).setup().get();
		EditText label2 = settings.findViewById(R.id.label2);
		assertEquals("Input 2", label2.getText().toString());
		assertTrue(((CheckBox) settings.findViewById(R.id.lock0)).isChecked());
		assertFalse(((CheckBox) settings.findViewById(R.id.lock3)).isChecked());

		label2.setText("Vocals");
		((CheckBox) settings.findViewById(R.id.lock3)).setChecked(true);
		settings.findViewById(R.id.done).performClick();
		assertTrue(settings.isFinishing());
		assertEquals("Vocals", app.getButtonLabel(2));
		assertTrue(app.getChannelLockState(3));
		// Lock 0 stays set, so saving lock 3 leaves the other locks as they were.
		assertTrue(app.getChannelLockState(0));

		controller.restart().start().resume();
		assertEquals("Vocals", ((Button) main.findViewById(R.id.ch2)).getText().toString());
	}

	@Test
	public void muteOnlyChangesTheButton() throws Exception {
		MicroMixerMainActivity main = MicroMixerStart.launch().get();
		SeekBar seek1 = main.findViewById(R.id.seek1);
		seek1.setProgress(50);
		Button mute = main.findViewById(R.id.mute);
		mute.performClick();
		// Nothing is awaited here: the main looper runs for half a second so any mute work can
		// happen. The slider keeping 50 shows that mute only changes the button.
		idleUntil(() -> false, 500);
		assertEquals(R.drawable.button_on, background(mute));
		assertEquals(50, seek1.getProgress());
	}

	@Test
	public void wifiButtonShowsDemoToast() throws Exception {
		MicroMixerStart.launch();
		MicroMixerSettings settings = Robolectric.buildActivity(MicroMixerSettings.class).setup().get();
		settings.findViewById(R.id.wifi).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Running in Demo Mode"));
		// No WifiSelect is started; in demo mode the button only shows the toast.
		assertEquals(null, shadowOf(settings).getNextStartedActivity());
	}
}
