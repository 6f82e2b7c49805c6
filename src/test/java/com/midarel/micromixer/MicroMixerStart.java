/*
 * Hosts the app in Robolectric and holds the helpers the other tests share. launch starts the
 * launcher activity and blocks until its connect task ends, idleUntil polls a condition while
 * stepping the main looper, and title reads the title bar. Native graphics mode lets the start
 * test draw the real views into a bitmap.
 */
package com.midarel.micromixer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/*
 * The start. Robolectric is the app's host here: this starts the manifest's launcher activity as
 * Android would, lets its connect task end, runs the main looper for about fifteen seconds so that
 * the timers' work shows, then prints the title bar's text and writes target/screen.png.
 * Run: mvn -q test -Dtest=MicroMixerStart (with java stubs/MixerStandIn.java running, it connects).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MicroMixerStart {

	@SuppressWarnings("unchecked")
	static ActivityController<MicroMixerMainActivity> launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the package's launch intent, so whatever the manifest marks as
		// launcher is started; the unchecked cast assumes it is a MicroMixerMainActivity.
		Class<MicroMixerMainActivity> launcher =
				(Class<MicroMixerMainActivity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<MicroMixerMainActivity> main = Robolectric.buildActivity(launcher, intent).setup();
		// An AsyncTask turns FINISHED only when its finishing message runs on the main looper, so
		// the looper must be idled while waiting.
		if (!idleUntil(() -> main.get()._attemptConnect.getStatus() == AsyncTask.Status.FINISHED, 30000))
			throw new IllegalStateException("the connect task did not end");
		return main;
	}

	// runs the main looper, as Android's would, while the app's own threads work
	static boolean idleUntil(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// Each round sleeps 50 ms of real time so the app's threads progress, then advances the
		// paused looper's clock by 50 ms so posted timers fire; 10000 ms gives about 200 rounds.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// Checked once more, so a condition met during the last round still counts.
		return done.getAsBoolean();
	}

	static String title(MicroMixerMainActivity main) {
		return ((TextView) main.findViewById(R.id.myTitle)).getText().toString();
	}

	@Test
	public void start() throws Exception {
		MicroMixerMainActivity main = launch().get();
		idleUntil(() -> false, 15000);
		System.out.println("Title: " + title(main));
		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
