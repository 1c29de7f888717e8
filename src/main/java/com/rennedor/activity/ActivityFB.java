/*
 * Screen that posts the user's total to Facebook at most once per date and lets the user turn that
 * automatic posting on or off. onCreate fetches the totals array N on a background thread and
 * passes it to useData on the UI thread. useData posts only when posting is enabled and the stored
 * last-post date differs from today's yyyy/MM/dd string. WriteNetworksOnFacebook then saves
 * today's date through saveSettings.
 */
package com.rennedor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.rennedor.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityFB extends BaseActivity {

	private int[] N;
	private String oggi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fb);
		DataActivity.findCredentials(context);
		
		oggi = new SimpleDateFormat("yyyy/MM/dd").format(new Date());

    	FacebookAlert= true;
    	
    	Button FacebookPublish = (Button) findViewById(R.id.FacebookPublish);
    	Button FacebookEnable = (Button) findViewById(R.id.FacebookEnable);
    	
    	FacebookPublish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// N stays null until the background fetch finishes, so a tap before then, or after
				// a failed fetch, does nothing.
				if (N != null) WriteNetworksOnFacebook();
			}
		});

		if (DataActivity.FacebookEnabled) FacebookEnable.setText(getString(R.string.StringFacebookDisable));
		FacebookEnable.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The flag is saved and the screen restarted, so onCreate runs again and picks the
				// button label from the new value.
				DataActivity.FacebookEnabled = !DataActivity.FacebookEnabled;
				DataActivity.saveSettings(context);
				reload();
			}
		});
		
		loadStart();
		Thread thread = new Thread() {
			public void run() {
				N=DataActivity.GetMyTotal();

				runOnUiThread(new Runnable() {
					public void run() {
						useData();
						loadEnd();
					}
				});
			}
		};
		thread.start();

	}

	private void reload() {
		Intent Intent1 = new Intent(this, ActivityFB.class);
		startActivity(Intent1);
		
		finish();
	}

	public void useData() {
		if (N == null) {
			Log.d(TAG, "N null");
		} else {
			if (DataActivity.FacebookEnabled)
				if ((DataActivity.FacebookLastUpdate == null) || (!DataActivity.FacebookLastUpdate.equalsIgnoreCase(oggi))) WriteNetworksOnFacebook();
			Pubblicita.start(this,TAG);
		}
	}

	void WriteNetworksOnFacebook() {
		String adesso = new SimpleDateFormat("yyyy/MM/dd - HH:mm:ss").format(new Date());
		String FacebookStatus = N[0] + " " + getString(R.string.StringFacebookStatus) + " " + adesso;
		WriteOnFacebook(FacebookStatus);
		// Today's date is stored rather than the full timestamp, so the check in useData skips
		// further automatic posts until the date string changes.
		DataActivity.FacebookLastUpdate = oggi;
		DataActivity.saveSettings(context);
	}


}
