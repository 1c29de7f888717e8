/*
 * Login screen that pre-fills the email, then signs in or registers with the typed credentials.
 * Both buttons first store the credentials in DataActivity, then run login or register on a
 * background thread. On success, the credentials are saved, settings are loaded and the main
 * screen opens; on failure, a toast is shown. A third button opens the site's password reset page
 * in a browser.
 */
package com.rennedor.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rennedor.R;
import com.rennedor.networks.NetworksSTART;

public class ActivityLogin extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		final EditText editEmail = (EditText) findViewById(R.id.email);
		final EditText editPassword = (EditText) findViewById(R.id.password);
		final AccountManager manager = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);
		final Account[] list = manager.getAccounts();
		String E = DataActivity.getEmail(this);
		// A stored email wins. Only when none is stored (null or empty) is the first account of
		// type com.google used, and if no account matches, the field stays empty.
		if ((E == null) || (E.equalsIgnoreCase(""))) {
			for (Account account : list) {
				if (account.type.equalsIgnoreCase("com.google")) {
					editEmail.setText(account.name);
					break;
				}
			}
		} else
			editEmail.setText(E);

		Button Login = (Button) findViewById(R.id.Login);
		Login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String email = editEmail.getText().toString();
				final String password = editPassword.getText().toString();
				
				// login() takes no arguments, so the typed credentials must be stored in
				// DataActivity before the thread starts.
				DataActivity.setCredentials(email, password);
				Log.d(TAG, "Hai inserito email: " + email);
				
				Thread thread = new Thread() {
					public void run() {
						if (DataActivity.login()) {
							// saveCredentials is called only after the server accepts the login; a
							// failed attempt never reaches it.
							DataActivity.saveCredentials(context);
							DataActivity.findSettings(context);
							runOnUiThread(new Runnable() {
								public void run() {
									loadMain();
								}
							});
							
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									Errore(getResources().getString(R.string.wrongCredentials));
								}
							});
						}

					}
				};
				thread.start();
			}
		});

		Button Register = (Button) findViewById(R.id.Register);
		Register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String email = editEmail.getText().toString();
				final String password = editPassword.getText().toString();

				DataActivity.setCredentials(email, password);
				Log.d(TAG, "Hai inserito email: " + email);

				Thread thread = new Thread() {
					public void run() {
						if (DataActivity.register()) {
							DataActivity.saveCredentials(context);
							DataActivity.findSettings(context);
							runOnUiThread(new Runnable() {
								public void run() {
									loadMain();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									Errore("Email o Password non valida!");
								}
							});
						}

					}
				};
				thread.start();
			}
		});

		Button Reset = (Button) findViewById(R.id.Reset);
		Reset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reset.php is appended with no separator, so the URL is well formed only when
				// getSite() ends with one.
				String URL = DataActivity.getSite()+"Reset.php";
				Log.d(TAG, URL);
				Uri uri = Uri.parse(URL);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		
		int TotalWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The two side-by-side buttons split the width left after 40 px; a 720 px display gives
		// (720 - 40) / 2 = 340 px each.
		int ButtonWidth = (TotalWidth - 40) / 2;

		Login.setWidth(ButtonWidth);
		Register.setWidth(ButtonWidth);
	}

    private void loadMain() {
    	// Runs on the UI thread after a successful sign-in; finish removes this screen so Back
    	// from the main screen does not return to it.
    	NetworksSTART.autoStart(this);
		Intent Main = new Intent(this, ActivityMain.class);
		startActivity(Main);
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
