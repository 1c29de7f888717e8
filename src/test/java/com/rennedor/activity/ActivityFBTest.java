/*
 * Checks Facebook posting: enabling stores the FacebookEnabled flag and starts the screen again,
 * which then posts, and Publish posts at once.
 */
package com.rennedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.rennedor.AppTest;
import com.rennedor.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ActivityFBTest extends AppTest {

	/**
	 * A post is an ACTION_SEND intent for the Facebook app whose text is "1 ", then the status
	 * string, then a time in yyyy/MM/dd - HH:mm:ss form. The toast shows that FacebookAlert was
	 * set.
	 */
	private static void posted(ActivityFB fb, Intent post) {
		assertEquals(Intent.ACTION_SEND, post.getAction());
		assertEquals("com.facebook.katana", post.getPackage());
		assertTrue(post.getStringExtra(Intent.EXTRA_TEXT)
				.matches("1 " + fb.getString(R.string.StringFacebookStatus) + " \\d{4}/\\d\\d/\\d\\d - \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("Posted on Facebook", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void enableSavesTheFlagAndPostsDailyAndPublishPostsNow() {
		signIn();
		ActivityFB fb = open(ActivityFB.class, null);
		fb.findViewById(R.id.FacebookEnable).performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(fb).getBoolean("FacebookEnabled", false));
		// The enable click starts the screen again; opening that intent shows the Disable label
		// and makes a post.
		ActivityFB enabled = open(ActivityFB.class, next(fb));
		assertEquals(fb.getString(R.string.StringFacebookDisable), "" + ((Button) enabled.findViewById(R.id.FacebookEnable)).getText());
		posted(enabled, next(enabled));

		ActivityFB publish = open(ActivityFB.class, null);
		// The click is repeated on each poll until a start is queued; peek leaves the intent in
		// place for next to take.
		waitFor(() -> {
			publish.findViewById(R.id.FacebookPublish).performClick();
			return shadowOf(publish).peekNextStartedActivity() != null;
		});
		posted(publish, next(publish));
	}
}
