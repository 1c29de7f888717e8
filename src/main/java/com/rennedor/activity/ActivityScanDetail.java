/*
 * Shows the hosts saved for one past scan, chosen by the "Ora" extra, in the live scan's layout
 * with its buttons hidden. onCreate reads the scan's rows from DB.getScan and adds each through
 * addRow. Rows behave as in the live scan: a click clears a stored name or asks for a new one,
 * keyed by MAC, and refreshRow redraws the row by its Position. This screen does no address lookup
 * of its own, so every comparison with DataActivity.indirizzo first checks it for null.
 */
package com.rennedor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class ActivityScanDetail extends BaseActivity {
		
	/**
	 * The field has the same name as its type, so DB.getScan and the other calls go to this
	 * instance.
	 */
	private DB DB;
	
	private Button StartScan, StopScan;
	
	private TableLayout Risultati;
	
	private TableRow.LayoutParams LP;
	
	private int Padding = 3;
	
	private TextView IP, Status;
	
	/**
	 * Holds the next row index; it matches the child index in Risultati because rows are only
	 * added in order through addRow.
	 */
	private int Position = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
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
		// This timestamp is the key ActivityScanHistory passes in; when it is missing, the table
		// stays empty.
		String Ora = this.getIntent().getStringExtra("Ora");
		if (Ora == null) {
			Log.d(TAG, "Ora è nulla");
		} else {
			IP.setText("" + Ora);
			// Each entry is read as [0] IP and [1] MAC. A null result leaves the status line
			// empty.
			String[][] Scans = DB.getScan(Ora);
			if(Scans == null) {
				Log.d(TAG, "Nessun risultato per " + Ora);
			} else {
				Status.setText(Scans.length + " IP");
				for(int i = 0; i < Scans.length; i++) {
					// The array is padded to four entries, the same shape the live scan uses; only
					// the first two are read.
					String[] Data = {	Scans[i][0], 
										Scans[i][1],
										"",
										""
					};
					addRow(Data);
				}
			}
		}
		
	}

	/**
	 * Colours and labels work as in the live scan: blue with the stored name, red with the
	 * unknown-host string, and "Your IP" with an empty MAC for the device's own address.
	 */
	private TextView[] createColumns(final String[] Data) {
		final String Mac = Data[1];
		String HostName = DB.getHostName(Mac);
		
		int color;
		String Link;
		
		if(HostName != null) {
			color = Color.BLUE;
			Link = HostName;
		} else {
			color = Color.RED;
			Link = getString(R.string.StringUnknow);
		}
		
		// The address is compared only when both indirizzo and its host address are set; otherwise
		// every row is treated as another host.
		if(DataActivity.indirizzo != null) {
			if(DataActivity.indirizzo.getHostAddress() != null) {
				if (Data[0].equalsIgnoreCase(DataActivity.indirizzo.getHostAddress())) {
					color = Color.BLUE;
					// This changes the caller's array in place, so later clicks and refreshes of
					// this row see an empty MAC.
					Data[1] = "";
					Link = "Your IP";
				}
			}
		}
		
		
		TextView[] TV = new TextView[2];
		TV[0] = new TextView(context);
		TV[0].setText(Data[0] + "\n" + Data[1]);
		TV[0].setLayoutParams(LP);
		TV[0].setTextColor(color);
		TV[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSize);
		TV[0].setBackgroundResource(R.drawable.bordo);
		TV[0].setPadding(Padding, Padding, Padding, Padding);
		
		TV[1] = new TextView(context);
		TV[1].setText(Link);
		TV[1].setLayoutParams(LP);
		TV[1].setTextColor(color);
		TV[1].setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSize);
		TV[1].setPadding(Padding, Padding, Padding, Padding);

		return TV;

	}
	
	private TableRow createRow(final String[] Data) {
		TableRow row = new TableRow(this);
		TextView[] TT = createColumns(Data);
		
		final int rowPosition = Position++;
		Log.d(TAG, "Row Position: " + rowPosition);

		row.addView(TT[0]);
		row.addView(TT[1]);

		row.setClickable(true);
		row.setBackgroundResource(R.drawable.bordo);
		row.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With no known device address, every row responds to clicks.
				if(DataActivity.indirizzo == null || !Data[0].equalsIgnoreCase(DataActivity.indirizzo.getHostAddress())) {
					final String Mac = Data[1];
					String HostName = DB.getHostName(Mac);
					if(HostName != null) {
						Log.d(TAG, "Rimuovo " + Data[1]);
						
						DB.putHostName(Mac, "");
						
						refreshRow(rowPosition, Data);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						final View Vista = getLayoutInflater().inflate(R.layout.activity_scan_dialog, null);
						builder.setView(Vista);
						builder.setPositiveButton("OK", 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								EditText ET = (EditText) Vista.findViewById(R.id.HostName);

								// Concatenating with an empty string turns the Editable into a
								// String; empty input is saved as an empty name.
								String NewHostName = "" + ET.getText();
								Log.d(TAG, "Aggiungo " + Mac + " " + NewHostName);
								
								DB.putHostName(Mac, NewHostName);
								
								refreshRow(rowPosition, Data);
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
				}
			}
		});
		return row;
	}
	
	private void addRow(String[] Data) {
		TableRow row = createRow(Data);
		Risultati.addView(row);
	}
	
	/**
	 * Replaces only the cells, keeping the row's listener. A null from getChildAt for an
	 * out-of-range index is ignored.
	 */
	private void refreshRow(int rowPosition, String[] Data) {
		Log.d(TAG, "Aggiorno la riga " + rowPosition);
		TableRow row = (TableRow) Risultati.getChildAt(rowPosition);
		if(row != null) {
			TextView[] TT = createColumns(Data);
			row.removeAllViews();
			row.addView(TT[0]);
			row.addView(TT[1]);
		}
	}
	
}
