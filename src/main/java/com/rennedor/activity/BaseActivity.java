package com.rennedor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

/**
 * Base of the app's screens: tag, context, text size, version code, the loading dialog and the
 * post to Facebook.
 */
public class BaseActivity extends Activity {
	protected String TAG = "WifiView." + getClass().getSimpleName();
	protected Context context = this;
	protected float TextSize = 18;
	protected int VersionCode;
	/**
	 * When set, WriteOnFacebook confirms the post with a toast.
	 */
	protected boolean FacebookAlert = false;
	private ProgressDialog P;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			PackageInfo PN = getPackageManager().getPackageInfo(getPackageName(), 0);
			VersionCode = PN.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			VersionCode = 0;
			Log.e(TAG, e.getMessage());
		}
	}

	protected void loadStart() {
		P = new ProgressDialog(this, 0);
		P.setMessage("Loading...");
		P.show();
	}

	protected void loadEnd() {
		if (P != null) {
			P.dismiss();
			P = null;
		}
	}

	/**
	 * Hands the status to the Facebook app as shared text.
	 */
	protected void WriteOnFacebook(String status) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage("com.facebook.katana");
		intent.putExtra(Intent.EXTRA_TEXT, status);
		Log.d(TAG, "Facebook: " + status);
		try {
			startActivity(intent);
			if (FacebookAlert) Toast.makeText(context, "Posted on Facebook", Toast.LENGTH_LONG).show();
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "Facebook app not installed");
		}
	}
}
