/*
 * Launches the app under Robolectric and follows each screen it starts until one starts nothing
 * for three seconds. It then prints the last screen's text views and draws that screen into a PNG.
 * Robolectric's native graphics mode is what makes the drawn bitmap hold real pixels.
 */
package com.rennedor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennedor.activity.ActivityLoading;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command, not a test (mvn -q test -Dtest=Start): the server replacement with the sample
 * data of stubs/server, then ActivityLoading as the launcher starts it. Prints the screen the app
 * lands on and writes it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		// The sample file is read as one string with the platform charset; a missing file stops
		// the run here with an exception.
		serve(new String(java.nio.file.Files.readAllBytes(new File("stubs/server/hotspots.txt").toPath())));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), ActivityLoading.class);
		Activity screen = open(ActivityLoading.class, launcher);
		Intent next;
		// Each pass polls the current screen every 50 ms for up to 3000 ms for an activity it
		// started. A found intent is opened by class name and becomes the screen, and a screen
		// that starts nothing ends the loop.
		while (true) {
			Activity from = screen;
			long end = System.currentTimeMillis() + 3000;
			next = null;
			while (next == null && System.currentTimeMillis() < end) {
				waitFor(() -> true);
				next = shadowOf(from).getNextStartedActivity();
				Thread.sleep(50);
			}
			if (next == null) break;
			// A component that is not an Activity makes asSubclass throw ClassCastException.
			screen = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
		View root = screen.getWindow().getDecorView();
		print(root);
		// The bitmap takes the decor view's laid-out size; a zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/start.png");
	}

	/**
	 * Walks ViewGroups depth-first in child order and prints each TextView's text, with its hint
	 * in brackets when it has one; buttons and edit fields are TextViews, so they print too.
	 */
	private static void print(View view) {
		if (view instanceof TextView)
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText()
					+ (((TextView) view).getHint() != null ? " [" + ((TextView) view).getHint() + "]" : ""));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
	}
}
