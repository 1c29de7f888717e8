package com.rennedor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennedor.activity.DataActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import server.AppServer;

/**
 * Shared by the tests: the server replacement with the tests' data, a user signed in, and waits
 * on the app's worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final String EMAIL = "ann@example.com", PASSWORD = "secret";
	public static final String DATA = String.join("\n",
			"version\t1",
			"user\t" + EMAIL + "\t" + PASSWORD,
			"hotspot\tc1\tCafe\tVia Roma 1\tTorino\tItaly\tBar\tFree\t45.0700\t7.6800\t2026/01/02\t" + EMAIL + "\tuser\thttp://cafe.example/\t011 1\t",
			"hotspot\th1\tHotel\tVia Po 2\tTorino\tItaly\tHotel\tCustomers\t45.0703\t7.6803\t2026/01/03\tbob@example.com\tuser\t\t011 2\tpw1",
			"hotspot\tl1\tLibrary\tPiazza 3\tTorino\tItaly\tLibrary\tRegistered\t45.0695\t7.6795\t2026/01/04\t\tsurvey\t\t\t",
			"hotspot\tg1\tGare\tRue 4\tLyon\tFrance\tStation\tFree\t45.7600\t4.8600\t2026/01/05\tbob@example.com\tuser\t\t\t");
	protected AppServer server;

	@Before
	public void reset() throws Exception {
		Data.settings = null;
		Data.cookieManager = null;
		Data.Connection = true;
		for (String name : new String[] { "MySearch", "Stat", "MyTotal", "inserted", "favourites" }) {
			Field field = DataActivity.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		serve(DATA);
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Restarts the server replacement with this data and points the app's HTTP at it.
	 */
	protected void serve(String data) throws Exception {
		if (server != null) server.stop();
		File file = File.createTempFile("hotspots", ".txt");
		file.deleteOnExit();
		Files.writeString(file.toPath(), data);
		server = AppServer.start(file);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.port());
	}

	/**
	 * Stores credentials as a login does.
	 */
	protected static void storeLogin(String email, String password) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("email", email).putString("password", password).commit();
	}

	/**
	 * Runs the main looper until the condition holds, while the app's threads work.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/**
	 * The next activity that this one starts, waited for.
	 */
	public static Intent next(Activity from) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Signs the stored user in, as ActivityLoading does before the main menu.
	 */
	protected static void signIn() {
		storeLogin(EMAIL, PASSWORD);
		Data.findCredentials(RuntimeEnvironment.getApplication());
		assertTrue(Data.login());
		Data.findSettings(RuntimeEnvironment.getApplication());
	}

	/**
	 * The texts of a view and the views in it, one a line.
	 */
	public static String texts(View view) {
		StringBuilder all = new StringBuilder();
		if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
		return all.toString();
	}

	/**
	 * Starts the screen and shows it, as the system does.
	 */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
