// Stand-in for the app's host: Robolectric plays the Android device and its launcher.
package com.Prisalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * Run with `mvn test -Dtest=LaunchApp`: with the server stand-in running it launches the manifest's launcher
 * activity, lets the app's own flow run (each activity that the app starts is started in turn), then
 * prints the texts that the screen shows and writes a picture of it to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		try (StandInServer server = StandInServer.start()) {
			Application app = RuntimeEnvironment.getApplication();
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
			// The resolved activity name is set on the intent so that start() can load its class
			// by name.
			launcher.setClassName(app, info.activityInfo.name);
			Activity screen = start(launcher);
			// Each pass is one 50 ms step. Idle counts the milliseconds since the last newly
			// started activity and is reset by each one, so the loop ends after 80 quiet steps
			// (4000 ms).
			for (long idle = 0; idle < 4000;) {
				step();
				// Starts made through the application context are checked before those made by the
				// current screen.
				Intent next = shadowOf(app).getNextStartedActivity();
				if (next == null)
					next = shadowOf(screen).getNextStartedActivity();
				// An intent with no component names no class for start() to load, so it counts as
				// idle.
				if (next != null && next.getComponent() != null) {
					screen = start(next);
					idle = 0;
				} else {
					idle += 50;
				}
			}
			System.out.println("Screen: " + screen.getClass().getSimpleName());
			View root = screen.getWindow().getDecorView();
			printTexts(root);
			// Bitmap.createBitmap rejects a zero width or height, so an unmeasured view still
			// gives a 1 by 1 picture.
			Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			// The standin.out system property picks the output folder, with target as the default.
			File out = new File(System.getProperty("standin.out", "target"), "screenshots/start.png");
			out.getParentFile().mkdirs();
			try (FileOutputStream png = new FileOutputStream(out)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, png);
			}
			System.out.println("Picture: " + out);
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start, resume and visible, so its views are
		// laid out before drawing.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void step() throws InterruptedException {
		// This moves the paused main looper's clock and runs what is due. The real sleep lets
		// background threads progress alongside it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Thread.sleep(50);
	}

	private static void printTexts(View view) {
		// A view that is not visible is skipped along with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
