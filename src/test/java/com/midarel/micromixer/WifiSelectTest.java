/*
 * Walks from the main screen through settings into WifiSelect, with Robolectric's WifiManager
 * shadow giving the scan list. Joining a network sends its SSID and password to MixerStandIn, then
 * save and reboot; the built-in entry sends load user instead. Both end with result 3, which
 * settings and then the main screen answer by finishing.
 */
package com.midarel.micromixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;

public class WifiSelectTest extends StandInTest {

	@Test
	public void joinsANetworkOrTheBuiltInOne() throws Exception {
		connect();
		WifiManager wifiManager = (WifiManager) main.getSystemService(Context.WIFI_SERVICE);
		// The list below expects only HomeNet from these results, after a built-in first entry, so
		// the MicroMixer_AP result is left out.
		shadowOf(wifiManager).setScanResults(List.of(
				ShadowScanResult.newInstance("HomeNet", "00:00:00:00:00:01", "", -50, 2412),
				ShadowScanResult.newInstance("MicroMixer_AP", "00:00:00:00:00:02", "", -40, 2437)));
		view(R.id.options).performClick();
		Intent toSettings = shadowOf(main).getNextStartedActivityForResult().intent;
		controller.pause().stop();     // covered by Settings: the link is closed
		MicroMixerSettings settings = Robolectric.buildActivity(MicroMixerSettings.class, toSettings).setup().get();
		settings.findViewById(R.id.wifi).performClick();
		Intent toWifi = shadowOf(settings).getNextStartedActivityForResult().intent;

		WifiSelect wifi = Robolectric.buildActivity(WifiSelect.class, toWifi).setup().get();
		ListView list = wifi.findViewById(R.id.wifiListView);
		assertEquals(2, list.getCount());
		assertEquals("MicroMixer Built in WiFi", list.getItemAtPosition(0));
		assertEquals("HomeNet", list.getItemAtPosition(1));
		// Position 1 is HomeNet.
		list.performItemClick(list.getChildAt(1), 1, 1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.EditText_Pwd1)).setText("secret");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("HomeNet", mixer.saved.get("wlan ssid"));
		assertEquals("secret", mixer.saved.get("wlan pass"));
		// MixerStandIn fills saved only on save, so these show the values committed before the
		// reboot.
		assertEquals("0", mixer.saved.get("wlan chan"));
		assertEquals("1", mixer.saved.get("wlan join"));
		assertEquals("3", mixer.saved.get("ip dhcp"));
		assertEquals(List.of("$$$", "set wlan ssid HomeNet", "set wlan pass secret", "set wlan chan 0",
				"set wlan join 1", "set ip dhcp 3", "save", "reboot"),
				mixer.received.subList(mixer.received.size() - 8, mixer.received.size()));
		assertTrue(wifi.isFinishing());
		assertEquals(3, shadowOf(wifi).getResultCode());

		wifi = Robolectric.buildActivity(WifiSelect.class, toWifi).setup().get();
		list = wifi.findViewById(R.id.wifiListView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("$$$", "load user", "save", "reboot"),
				mixer.received.subList(mixer.received.size() - 4, mixer.received.size()));
		assertEquals(3, shadowOf(wifi).getResultCode());

		// Results do not flow between these hand-built activities, so receiveResult passes code 3
		// to settings and then settings' result to main, and each must finish.
		shadowOf(settings).receiveResult(toWifi, 3, null);
		assertTrue(settings.isFinishing());
		shadowOf(main).receiveResult(toSettings, shadowOf(settings).getResultCode(), null);
		assertTrue(main.isFinishing());
	}
}
