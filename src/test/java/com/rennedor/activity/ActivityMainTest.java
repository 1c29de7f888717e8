/*
 * Checks the main menu. Each of its nine buttons starts its own screen. When opened, the menu
 * prompts for an update if the server reports a newer version, and makes the Facebook post at most
 * once a day.
 */
package com.rennedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.rennedor.AppTest;
import com.rennedor.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityMainTest extends AppTest {

	@Test
	public void nineButtonsOpenTheirScreens() {
		signIn();
		ActivityMain main = open(ActivityMain.class, null);
		int[] buttons = { R.id.ButtonMap, R.id.ButtonSearch, R.id.ButtonScan, R.id.ButtonScanHistory, R.id.ButtonMyArea,
				R.id.ButtonSettings, R.id.ButtonFB, R.id.ButtonStats, R.id.ButtonLogout };
		Class<?>[] screens = { ActivityMappa.class, ActivitySearch.class, ActivityScan.class, ActivityScanHistory.class,
				ActivityMyArea.class, ActivitySettings.class, ActivityFB.class, ActivityStats.class, ActivityLogout.class };
		// getNextStartedActivity removes the intent it returns, so each pass sees only the start
		// caused by its own click.
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// No coordinates are passed, so the map opens without a given position.
			assertNull(started.getStringExtra("Latitudine"));
		}
		// By the end, the menu has finished itself.
		assertTrue(main.isFinishing());
	}

	@Test
	public void newerVersionPromptsAndTheDailyPostIsMadeOnce() throws Exception {
		// The server replacement reports version 2, which the menu answers with an update prompt.
		serve(DATA.replace("version\t1", "version\t2"));
		signIn();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("FacebookEnabled", true).commit();
		// Settings are reloaded after FacebookEnabled is set, so the menu sees the flag.
		DataActivity.findSettings(RuntimeEnvironment.getApplication());

		ActivityMain main = open(ActivityMain.class, null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New version available\nUpdate?", "" + shadowOf(prompt).getMessage());
		Intent post = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, post.getAction());
		assertEquals("com.facebook.katana", post.getPackage());
		assertTrue(post.getStringExtra(Intent.EXTRA_TEXT).startsWith("1 " + main.getString(R.string.StringFacebookStatus) + " "));
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		// The day of the post is stored in FacebookLastUpdate in yyyy/MM/dd form.
		assertEquals(today, PreferenceManager.getDefaultSharedPreferences(main).getString("FacebookLastUpdate", ""));

		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button opens the app's store listing.
		assertEquals("https://play.google.com/store/apps/details?id=com.rennedor", "" + next(main).getData());

		// Opening the menu again on the same day prompts again, since the version is still newer,
		// but starts no post, because FacebookLastUpdate already holds today.
		ActivityMain again = open(ActivityMain.class, null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
		assertNotSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
