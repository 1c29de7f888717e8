/*
 * Logout removes the stored password, opens the login screen and finishes, never showing a layout
 * of its own.
 */
package com.rennedor.activity;

import android.content.Intent;
import android.os.Bundle;

public class ActivityLogout extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DataActivity.removePassword(this);
		
		Intent Login = new Intent(this, ActivityLogin.class);
		startActivity(Login);

		finish();

	}

}
