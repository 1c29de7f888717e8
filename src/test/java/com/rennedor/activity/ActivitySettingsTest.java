/*
 * One Robolectric test of ActivitySettings. It checks the defaults shown after sign-in, saves
 * changed values (some of them not numbers), and opens the screen again to see what was kept.
 * Saving must finish the screen and schedule a repeating alarm whose interval comes from ScanCron
 * in minutes.
 */
package com.rennedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import com.rennedor.AppTest;
import com.rennedor.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ActivitySettingsTest extends AppTest {

	private static String field(ActivitySettings settings, int id) {
		return "" + ((EditText) settings.findViewById(id)).getText();
	}

	@Test
	public void savedSettingsAreReadBackAndBadNumbersKeepTheOldValue() {
		signIn();
		ActivitySettings settings = open(ActivitySettings.class, null);
		assertTrue(((CheckBox) settings.findViewById(R.id.Send)).isChecked());
		assertEquals("All", field(settings, R.id.Type));
		assertEquals("200", field(settings, R.id.Limit));

		((CheckBox) settings.findViewById(R.id.Send)).setChecked(false);
		((EditText) settings.findViewById(R.id.Type)).setText("Bar");
		((EditText) settings.findViewById(R.id.Limit)).setText("");
		((EditText) settings.findViewById(R.id.ScanCron)).setText("15");
		((EditText) settings.findViewById(R.id.Delete)).setText("x");
		// Limit left empty and Delete set to x are not numbers, so the reopened screen is expected
		// to show the previous values 200 and 30 rather than fail.
		settings.findViewById(R.id.Save).performClick();
		assertTrue(settings.isFinishing());
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// ScanCron 15 becomes 15 * 60 * 1000 = 900000 ms as the alarm interval.
		assertEquals(15 * 60 * 1000L, shadowOf(alarms).getNextScheduledAlarm().interval);

		// Limit is cleared to 0 so the reopened screen has to show the saved values rather than
		// the static field; the unchecked Send box is expected to leave Send as never.
		DataActivity.Limit = 0;
		ActivitySettings again = open(ActivitySettings.class, null);
		assertFalse(((CheckBox) again.findViewById(R.id.Send)).isChecked());
		assertEquals("never", DataActivity.Send);
		assertEquals("Bar", field(again, R.id.Type));
		assertEquals("200", field(again, R.id.Limit));
		assertEquals("15", field(again, R.id.ScanCron));
		assertEquals("30", field(again, R.id.Delete));
	}
}
