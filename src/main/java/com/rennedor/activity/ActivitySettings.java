/*
 * Fills the form from DataActivity's loaded settings. On Save, it copies the form back, stores it,
 * reschedules the network scan alarm through NetworksSTART.autoStart and closes the screen.
 */
package com.rennedor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.rennedor.R;
import com.rennedor.networks.NetworksSTART;

/**
 * Settings: Send, Type, Limit, ScanCron and Delete. Save stores them and restarts the network
 * service's alarm.
 */
public class ActivitySettings extends BaseActivity {

	private CheckBox Send;
	private EditText Type, Limit, ScanCron, Delete;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// Loads the stored settings first, since the fields below are filled from DataActivity's
		// static values.
		DataActivity.findSettings(context);

		Send = (CheckBox) findViewById(R.id.Send);
		Type = (EditText) findViewById(R.id.Type);
		Limit = (EditText) findViewById(R.id.Limit);
		ScanCron = (EditText) findViewById(R.id.ScanCron);
		Delete = (EditText) findViewById(R.id.Delete);

		// The checkbox is ticked only for exactly "always"; Save writes back only "always" or
		// "never".
		Send.setChecked(DataActivity.Send.equals("always"));
		Type.setText(DataActivity.Type);
		Limit.setText("" + DataActivity.Limit);
		ScanCron.setText("" + DataActivity.ScanCron);
		Delete.setText("" + DataActivity.Delete);

		Button Save = (Button) findViewById(R.id.Save);
		Save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DataActivity.Send = Send.isChecked() ? "always" : "never";
				DataActivity.Type = "" + Type.getText();
				DataActivity.Limit = numero(Limit, DataActivity.Limit);
				DataActivity.ScanCron = numero(ScanCron, DataActivity.ScanCron);
				DataActivity.Delete = numero(Delete, DataActivity.Delete);
				// Stored before autoStart, which then rebuilds the repeating alarm and replaces
				// the earlier one.
				DataActivity.saveSettings(context);
				NetworksSTART.autoStart(context);
				finish();
			}
		});
		Pubblicita.start(this, TAG);
	}

	/**
	 * The field's number, or the old value when the field is empty or not a number.
	 */
	private int numero(EditText ET, int old) {
		try {
			// parseInt throws on an empty field or on non-digits. A sign is accepted, so "-5"
			// gives -5, while "abc" with an old value of 20 keeps 20.
			return Integer.parseInt("" + ET.getText());
		} catch (NumberFormatException e) {
			return old;
		}
	}
}
