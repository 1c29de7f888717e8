/*
 * Covers how ActivityLoading routes by the stored credentials and how it retries while the server
 * is unreachable. It also covers logging in and registering through ActivityLogin, how that form's
 * email field is prefilled, and what ActivityLogout keeps and clears. The server replacement from
 * AppTest answers every request, and next waits for each screen started.
 */
package com.rennedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.rennedor.AppTest;
import com.rennedor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (ActivityLoading), the login form and logout.
 */
public class ActivityLoginTest extends AppTest {

	private static String screen(Intent intent) {
		// The short class name is relative to the package, for example ".activity.ActivityMain".
		return intent.getComponent().getShortClassName();
	}

	@Test
	public void startWithStoredCredentialsOpensTheMenuElseTheLoginForm() {
		// Only a stored email with the correct password reaches the main menu; a wrong password or
		// empty credentials open the login form.
		storeLogin(EMAIL, PASSWORD);
		assertEquals(".activity.ActivityMain", screen(next(open(ActivityLoading.class, null))));
		storeLogin(EMAIL, "wrong");
		assertEquals(".activity.ActivityLogin", screen(next(open(ActivityLoading.class, null))));
		storeLogin("", "");
		assertEquals(".activity.ActivityLogin", screen(next(open(ActivityLoading.class, null))));
	}

	@Test
	public void startWithoutConnectionToastsOnceAndRetries() throws Exception {
		storeLogin(EMAIL, PASSWORD);
		// With the server down, the start shows a no-connection toast and keeps retrying.
		server.stop();
		ActivityController<ActivityLoading> loading = Robolectric.buildActivity(ActivityLoading.class).setup();
		waitFor(() -> "Error: No Connection".equals(ShadowToast.getTextOfLatestToast()));
		// leaving and coming back while a retry sleeps leaves a single chain of retries
		loading.pause().stop().restart().resume();
		// Once the server is back, the retry opens the main menu.
		serve(DATA);
		assertEquals(".activity.ActivityMain", screen(next(loading.get())));
		// After a second and one more pass of the looper, there must be no second menu start and
		// no second toast, either of which a duplicate chain of retries would cause.
		Thread.sleep(1000);
		waitFor(() -> true);
		assertNull(shadowOf(loading.get()).getNextStartedActivity());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	private static ActivityLogin form(String email, String password) {
		ActivityLogin login = open(ActivityLogin.class, null);
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		return login;
	}

	@Test
	public void loginAndWrongPassword() {
		ActivityLogin login = form(EMAIL, "wrong");
		login.findViewById(R.id.Login).performClick();
		// A wrong password leaves the form up and shows the wrongCredentials toast.
		waitFor(() -> login.getString(R.string.wrongCredentials).equals(ShadowToast.getTextOfLatestToast()));

		ActivityLogin right = form(EMAIL, PASSWORD);
		right.findViewById(R.id.Login).performClick();
		assertEquals(".activity.ActivityMain", screen(next(right)));
		// A successful login stores the password in the default preferences.
		assertEquals(PASSWORD, PreferenceManager.getDefaultSharedPreferences(right).getString("password", ""));
	}

	@Test
	public void registerNewAndTakenEmail() {
		// Registering an email that already has an account fails with a toast.
		ActivityLogin taken = form(EMAIL, "other");
		taken.findViewById(R.id.Register).performClick();
		waitFor(() -> "Email o Password non valida!".equals(ShadowToast.getTextOfLatestToast()));

		ActivityLogin login = form("new@example.com", "pw");
		login.findViewById(R.id.Register).performClick();
		assertEquals(".activity.ActivityMain", screen(next(login)));
		// A new email registers, opens the menu and is stored.
		assertEquals("new@example.com", PreferenceManager.getDefaultSharedPreferences(login).getString("email", ""));
	}

	@Test
	public void emailPrefilledAndResetLink() {
		// With a Google account on the device and no stored email, the form is prefilled with the
		// account's address.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("g@gmail.com", "com.google"));
		ActivityLogin login = open(ActivityLogin.class, null);
		assertEquals("g@gmail.com", "" + ((EditText) login.findViewById(R.id.email)).getText());
		login.findViewById(R.id.Reset).performClick();
		assertEquals("http://www.app-site.example/Reset.php", "" + next(login).getData());

		// A stored email, even with an empty password, takes precedence over the account.
		storeLogin(EMAIL, "");
		assertEquals(EMAIL, "" + ((EditText) open(ActivityLogin.class, null).findViewById(R.id.email)).getText());
	}

	@Test
	public void logoutClearsThePasswordAndOpensTheLoginForm() {
		storeLogin(EMAIL, PASSWORD);
		ActivityLogout logout = open(ActivityLogout.class, null);
		assertEquals(".activity.ActivityLogin", screen(next(logout)));
		assertTrue(logout.isFinishing());
		// Logout empties the password rather than removing it, since the default null is not
		// returned, and keeps the email for the next login form.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(logout).getString("password", null));
		assertEquals(EMAIL, PreferenceManager.getDefaultSharedPreferences(logout).getString("email", null));
	}
}
