// Stand-in for the ad service, which is not rebuilt here: start only logs that no ad is shown.
package com.rennedor.activity;

import android.app.Activity;
import android.util.Log;

public class Pubblicita {
	public static void start(Activity activity, String TAG) {
		Log.d(TAG, "Pubblicita: no ads in this build");
	}
}
