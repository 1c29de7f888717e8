/*
 * Startup screen that decides where to go next. With stored credentials and a successful login, it
 * loads settings and opens the main screen; otherwise it opens the login screen. Each onStart
 * starts one background attempt. When login fails because there is no connection, it shows a toast
 * once, sleeps ten seconds and calls onStart again, but only if that attempt is still the current
 * one.
 */
package com.rennedor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.rennedor.R;
import com.rennedor.networks.NetworksSTART;

public class ActivityLoading extends BaseActivity {
	/**
	 * Limits the no-connection toast to one per activity instance, however many retries follow.
	 */
	private boolean ErrorNoConnection = false;
	/**
	 * The current try. Stopping the screen clears it, so a sleeping retry ends there and coming
	 * back starts a single new chain of tries.
	 */
	private Thread thread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
	}

	@Override
	public void onStart() {
		super.onStart();
		thread = new Thread() {
			public void run() {
				if (DataActivity.findCredentials(context)) {
					Log.d(TAG, "Credenziali trovate");
					if (DataActivity.login()) {
						Log.d(TAG, "Login riuscito");
						DataActivity.findSettings(context);
						runOnUiThread(new Runnable() {
							public void run() {
								loadWifiView();
							}
						});
						return;
					} else if (!DataActivity.Connection) {
						runOnUiThread(new Runnable() {
							public void run() {
								if (!ErrorNoConnection) {
									Errore("Error: No Connection");
									ErrorNoConnection = true;
								}
							}
						});
						SystemClock.sleep(10000);
						Log.d(TAG, "Riprovo a collegarmi");
						final Thread tentativo = this;
						runOnUiThread(new Runnable() {
							public void run() {
								// onStop nulls the thread field and each onStart replaces it, so
								// an attempt that slept past either cannot start a second chain.
								if (thread == tentativo) onStart();
							}
						});
						return;
					}
				}
				// Reached when no credentials are found, or when login fails while Connection is
				// true.
				runOnUiThread(new Runnable() {
					public void run() {
						loadLogin();
					}
				});

			}
		};
		thread.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		thread = null;
	}

	private void loadLogin() {
		Intent Login = new Intent(this, ActivityLogin.class);
		startActivity(Login);

		finish();
	}

	private void loadWifiView() {
		NetworksSTART.autoStart(this);
		Intent Intent1 = new Intent(this, ActivityMain.class);
		startActivity(Intent1);
		finish();
	}
	
	private void Errore(String Errore) {
		CharSequence text = Errore;
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text, duration);
		Log.d(TAG, Errore);
		toast.show();
	}
}
