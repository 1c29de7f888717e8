/*
 * Lists every saved scan as a row of network name, time, IP count and a Delete cell; tapping any
 * cell except Delete opens ActivityScanDetail for that scan's timestamp. A background thread
 * checks credentials and login while the list is built, and opens the login screen and finishes on
 * failure. Delete asks for confirmation through the host-name dialog with its text field hidden,
 * then removes the scan from DB and restarts this activity to rebuild the list. The header row is
 * added first, so data rows start at child index 1.
 */
package com.rennedor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.rennedor.DB;
import com.rennedor.R;

public class ActivityScanHistory extends BaseActivity {
		
	private DB DB;
	
	private Button StartScan, StopScan;
	
	private TableLayout Risultati;
	
	private TableRow.LayoutParams LP;
	
	private int Padding = 3;
	
	private TextView IP, Status;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		
		// Runs alongside the list building below; the list is built whatever the login result.
		new Thread() {
			@Override 
			public void run() {
				if(!DataActivity.findCredentials(context) || !DataActivity.login()) {
					runOnUiThread(new Runnable() {
						public void run() {
							Intent Login = new Intent(context, ActivityLogin.class);
							startActivity(Login);
							finish();
						}
					});
				}
			}
		}.start();
		
		Pubblicita.start(this, TAG);

		LP = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		LP.gravity = Gravity.CENTER_VERTICAL;
		
		IP = (TextView) findViewById(R.id.IP);
		IP.setTextColor(Color.BLUE);
		IP.setPadding(Padding, Padding, Padding, Padding);
		Status = (TextView) findViewById(R.id.Status);
		Status.setTextColor(Color.BLUE);
		Status.setPadding(Padding, Padding, Padding, Padding);
		
		// the scan buttons are not used in this view
		StartScan = (Button) findViewById(R.id.StartScan);
		StopScan = (Button) findViewById(R.id.StopScan);
		
		StartScan.setWidth(0);
		StopScan.setWidth(0);
		
		StartScan.setPadding(0, 0, 0, 0);
		StopScan.setPadding(0, 0, 0, 0);
		
		StartScan.setVisibility(View.GONE);
		StopScan.setVisibility(View.GONE);
		
		Risultati = (TableLayout) findViewById(R.id.Results);
		DB = new DB(context);
		// Each entry holds the timestamp, the IP count and a network name that may be null.
		String[][] Scans = DB.getAllScans();
		addHeader();
		// Null entries are skipped and produce no row.
		for(int i = 0; i < Scans.length; i++) {
			String[] Riga = Scans[i];
			if(Riga != null) {
				addRow(Riga);
			}
		}
		// The count shown is the length of the array returned by getAllScans.
		IP.setText("List of " + Scans.length +" Previous Scans");
		Status.setText("Click on a Scan for info");
		Pubblicita.start(this, TAG);
	}

	/**
	 * Data holds [0] the timestamp, [1] the IP count and [2] the network name. The timestamp is
	 * captured by the click listeners as the key for both detail and delete.
	 */
	private TextView[] createColumns(final String[] Data) {
		int color = Color.BLUE;
		final TextView[] TV = new TextView[4];
		
		final String Ora = Data[0];
		final String IPs = Data[1];
		String NetName = Data[2];
		
		// A missing network name is shown as a blank cell.
		if(NetName == null) NetName = "";
		
		for(int i = 0; i < TV.length; i++) {
			TV[i] = new TextView(context);
			TV[i].setLayoutParams(LP);
			TV[i].setTextColor(color);
			TV[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSize);
			TV[i].setClickable(true);
			TV[i].setPadding(Padding, Padding, Padding, Padding);
			TV[i].setBackgroundResource(R.drawable.bordo);
			
			// all columns but the last open the scan's details
			if(i != 3) {
				TV[i].setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent Detail = new Intent(context, ActivityScanDetail.class);
						Detail.putExtra("Ora", Ora);
						startActivity(Detail);
						
						Log.d(TAG, Ora);
					}
				});
			}
		}
		
		// The trailing newline gives each of these cells two lines, like the time cell.
		TV[0].setText(NetName + "\n");
		// A timestamp in the pattern "yyyy/MM/dd - HH:mm:ss" becomes a date line and a time line.
		TV[1].setText(Ora.replaceAll(" - ", "\n"));
		TV[2].setText(IPs + "\n");
		TV[3].setText("Delete\n");
		
		TV[3].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				final View Vista = getLayoutInflater().inflate(R.layout.activity_scan_dialog, null);
				
				// The host-name dialog layout is reused: the input is hidden and the title becomes
				// the question.
				EditText ET = (EditText) Vista.findViewById(R.id.HostName);
				TextView title = (TextView) Vista.findViewById(R.id.title);
				
				ET.setVisibility(View.GONE);
				title.setText("Delete scan\n" + Ora + "?");
				
				builder.setView(Vista);
				builder.setPositiveButton("OK", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// This callback already runs on the UI thread, so runOnUiThread runs
						// delRow at once.
						runOnUiThread(new Runnable() {
							public void run() {
								delRow(Ora);
							}
						});

					}
				});
				builder.setNegativeButton("Cancel", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				builder.create();
				builder.show();
			}
		});
		
		return TV;

	}
	
	/**
	 * The row itself has no listener; clicks are handled by the cells' own listeners.
	 */
	private TableRow createRow(final String[] Data) {
		TextView[] TT = createColumns(Data);
		final TableRow row = new TableRow(this);

		row.addView(TT[0]);
		row.addView(TT[1]);
		row.addView(TT[2]);
		row.addView(TT[3]);

		row.setBackgroundResource(R.drawable.bordo);
		return row;
	}
	
	private void addRow(String[] Data) {
		TableRow row = createRow(Data);
		Risultati.addView(row);
	}
	
	/**
	 * Builds the column titles with the same styling as the data cells. It must run before any
	 * addRow so that it stays the top row.
	 */
	private void addHeader() {
		int color = Color.BLUE;
		final TextView[] TV = new TextView[4];
		for(int i = 0; i < TV.length; i++) {
			TV[i] = new TextView(context);
			TV[i].setLayoutParams(LP);
			TV[i].setTextColor(color);
			TV[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSize);
			TV[i].setClickable(true);
			TV[i].setPadding(Padding, Padding, Padding, Padding);
			TV[i].setBackgroundResource(R.drawable.bordo);
		}
		
		TV[0].setText("Name");
		TV[1].setText("Hour");
		TV[2].setText("IPs");
		TV[3].setText("");
		
		TableRow row = new TableRow(this);

		row.addView(TV[0]);
		row.addView(TV[1]);
		row.addView(TV[2]);
		row.addView(TV[3]);

		row.setBackgroundResource(R.drawable.bordo);
		Risultati.addView(row);
	}
	
	// deletes the scan and reloads the list
	private void delRow(String Data) {
		Log.d(TAG, "deleting " + Data);
		// The scan is removed by its timestamp string, the same key the detail screen reads with.
		DB.delScan(Data);
		
		// The activity is restarted rather than the row being removed, so the list and its count
		// are rebuilt from DB.
		Intent Intent1 = new Intent(this, ActivityScanHistory.class);
		startActivity(Intent1);
		finish();
	}
	
}
