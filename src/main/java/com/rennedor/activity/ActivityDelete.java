/*
 * Sends a delete request for the text typed in the Search field and shows the returned message in
 * a dialog. The click handler calls DataActivity.delete on a new thread, so the request stays off
 * the UI thread. The result string then comes back through runOnUiThread to Errore.
 */
package com.rennedor.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rennedor.R;

public class ActivityDelete extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete);
		EditText ET = (EditText) findViewById(R.id.Search);
		Button BT = (Button) findViewById(R.id.Button);
		BT.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Thread thread = new Thread() {
					public void run() {
						// Concatenating with an empty string turns the field's Editable into a
						// String.
						final String result = DataActivity.delete("" + ET.getText());
						runOnUiThread(new Runnable() {
							public void run() {
								Errore(result);
							}
						});
					}
				};
				thread.start();
			}
		});

	}

	private void Errore(String Errore) {
		Log.d(TAG, Errore);

		AlertDialog.Builder ADB = new AlertDialog.Builder(this);
		ADB.setTitle("Deleting");
		ADB.setMessage(Errore);
		ADB.setPositiveButton("OK", null);
		ADB.show();
	}
}
