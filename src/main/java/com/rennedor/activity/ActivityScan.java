/*
 * Shows a table of the hosts on the local network that answer a ping, and lets the user give each
 * host a name, or clear it, by its MAC. onCreate wires the buttons. It then starts a background
 * thread that checks credentials and login, and fetches the device address; a successful fetch
 * sets gotIP, which Start requires. Start runs Scan on a new thread. Scan walks
 * DataActivity.Lista, pings each address, reads its MAC from the ARP cache, stores each hit in DB
 * under one timestamp and posts a row to the UI thread through addRow. The UI and the scan thread
 * share doScan: Stop clears it, and the loop checks it before each address.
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
import android.widget.Toast;

import com.rennedor.DB;
import com.rennedor.R;

import java.net.Inet4Address;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityScan extends BaseActivity {
		
	/**
	 * The field has the same name as its type, and in an expression a variable takes precedence
	 * over a type, so calls such as DB.getHostName go to this instance.
	 */
	private DB DB;
	
	private Button StartScan, StopScan;
	
	/**
	 * The child index of each row equals the Position it was given, and refreshRow depends on that
	 * to find a row again.
	 */
	private TableLayout Risultati;
	/**
	 * These layout parameters are shared by rows and cells: full width, wrapped height and weight
	 * 1, so each column of a row gets an equal share of the width.
	 */
	private TableRow.LayoutParams LP;
	private int Padding = 3;

	private TextView IP, Status;
	
	/**
	 * Holds the index the next row will get; createRow increments it, and Start resets it together
	 * with clearing the table.
	 */
	private int Position = 0;
	
	/**
	 * Holds the number of addresses, read when a scan starts and used only in the progress text.
	 */
	private int Size;
	
	private boolean gotIP = false;
	
	private boolean doScan = false;
	
	/**
	 * The scan thread. Start is refused while it is alive, so a stopped scan ends its ping before
	 * the next scan begins.
	 */
	private Thread Scanner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		
		DB = new DB(context);

		LP = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		LP.gravity = Gravity.CENTER_VERTICAL;

		IP = (TextView) findViewById(R.id.IP);
		IP.setTextColor(Color.BLUE);
		IP.setPadding(Padding, Padding, Padding, Padding);
		Status = (TextView) findViewById(R.id.Status);
		Status.setTextColor(Color.BLUE);
		Status.setPadding(Padding, Padding, Padding, Padding);

		// each button takes 30% of the screen width
		final int TotalWidth = getWindowManager().getDefaultDisplay().getWidth();
		// For example, a display 720 pixels wide gives 216 pixels per button.
		int px = (int) (TotalWidth * 0.3);

		StartScan = (Button) findViewById(R.id.StartScan);
		StopScan = (Button) findViewById(R.id.StopScan);

		StartScan.setWidth(px);
		StopScan.setWidth(px);

		StartScan.setPadding(Padding, Padding, Padding, Padding);
		StopScan.setPadding(Padding, Padding, Padding, Padding);

		Risultati = (TableLayout) findViewById(R.id.Results);
		
		aggiorna("Ready");
		
		StartScan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The IP check comes first, so without an address no scan state is touched.
				if(!gotIP) {
					Errore("No IP Found");
				} 
				else if(doScan || (Scanner != null && Scanner.isAlive())) {
					Errore("Already Scanning");
				} else {
					// The table is cleared and Position is reset in the same step, so new rows
					// index from 0 again and stay in line with getChildAt.
					doScan = true;
					Position = 0;
					Risultati.removeAllViews();
					Scan();
				}
			}
		});
		
		StopScan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only the flag changes; the scan thread sees it before its next address and then
				// reports "Stopped".
				doScan = false;
			}
		});

		// Paired with loadEnd, which runs on the UI thread in both branches of the address lookup
		// below.
		loadStart();
		
		new Thread() {
			@Override 
			public void run() {
				// login is tried only when credentials are found, and a failure of either opens
				// the login screen. This thread still goes on to the address lookup afterwards.
				if(!DataActivity.findCredentials(context) || !DataActivity.login()) {
					runOnUiThread(new Runnable() {
						public void run() {
							Intent Login = new Intent(context, ActivityLogin.class);
							startActivity(Login);
							finish();
						}
					});
				}
				// On success, DataActivity.indirizzo is read for display here and is later
				// compared against each row's IP.
				if(DataActivity.getIP()) {  
					gotIP = true;
					runOnUiThread(new Runnable() {
						public void run() {
							IP.setText("Your IP: " + DataActivity.indirizzo.getHostAddress());
						    loadEnd();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							IP.setText("Your IP: No IP found");
							Errore("No IP found");
							loadEnd();
						}
					});
				}
			}
		}.start();
		Pubblicita.start(this, TAG);
	}

	/**
	 * Shows a long toast and logs the same text. All callers reach it on the UI thread.
	 */
	private void Errore(String Errore) {
		CharSequence text = Errore;
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text, duration);
		Log.d(TAG, Errore);
		toast.show();
	}
	
	/**
	 * Data holds {IP, MAC, host name, canonical name}, and only the first two entries are read. A
	 * name stored in DB for the MAC turns the text blue; no name turns it red and shows the
	 * unknown-host string.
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
		
		// the device's own address is shown without its MAC
		if (Data[0].equalsIgnoreCase(DataActivity.indirizzo.getHostAddress())) {
			color = Color.BLUE;
			Data[1] = "";
			Link = "Your IP";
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
		TV[1].setGravity(Gravity.CENTER_VERTICAL);
		TV[1].setPadding(Padding, Padding, Padding, Padding);

		return TV;

	}
	
	private TableRow createRow(final String[] Data) {
		TableRow row = new TableRow(this);
		TextView[] TT = createColumns(Data);

		// Takes the current value and then increments it, so the first row added gets 0, the
		// second 1, and so on.
		final int rowPosition = Position++;
		Log.d(TAG, "Row Position: " + rowPosition);

		row.addView(TT[0]);
		row.addView(TT[1]);

		row.setLayoutParams(LP);
		row.setClickable(true);
		row.setBackgroundResource(R.drawable.bordo);
		// clicking a named host clears its name, clicking an unknown one asks for a name
		row.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clicks on the device's own row do nothing.
				if(!Data[0].equalsIgnoreCase(DataActivity.indirizzo.getHostAddress())) {
					final String Mac = Data[1];
					String HostName = DB.getHostName(Mac);
					if(HostName != null) {
						Log.d(TAG, "Rimuovo " + Data[1]);
						
						// Stores an empty name for the MAC. refreshRow then rebuilds the cells
						// from whatever DB returns for it.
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
	 * Rebuilds only the two cells, so the row keeps its click listener and its position. An
	 * out-of-range index gives null, and then nothing happens.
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
	
	/**
	 * Posts to the UI thread, so the scan thread can update the status line directly.
	 */
	private void aggiorna(final String s) {
		runOnUiThread(new Runnable() {
			public void run() {
				Status.setText(s);
			}
		});
	}
	
	/**
	 * The whole run shares one timestamp: it is stored with the SSID through putNetName before the
	 * loop, and each host is stored with putScan under it. The history and detail screens use this
	 * timestamp as their key.
	 */
	private void Scan() {
		Scanner = new Thread() {
			@Override 
			public void run() {
				Size = DataActivity.Lista.size();
				Log.d(TAG, "size: " + Size);
				// The pattern separates the date and the time with " - ", and the history screen
				// splits on that separator to show them on two lines.
				String Ora = new SimpleDateFormat("yyyy/MM/dd - HH:mm:ss").format(new Date());
				String SSID = DataActivity.getSSID(context);
				DB.putNetName(Ora, SSID);
				for(int i = 0; i < Size; i++) {
					if(!doScan) break;
					// Progress is reported at i = 0, 10, 20 and so on; with 254 addresses the
					// third update reads "Scanning ... 20 of 254 IP".
					if((i % 10) == 0) {
						aggiorna("Scanning ... " + i + " of " + Size + " IP");
					}
					Inet4Address Host = DataActivity.Lista.get(i);
					if(DataActivity.pingIP(Host, 200)) {
						Log.d(TAG, Host.getHostAddress());
						String IP = Host.getHostAddress();
						String Mac = DataActivity.getMacFromArpCache(Host.getHostAddress());
						// InetAddress host-name lookups can do reverse DNS, which is one reason
						// this work stays on the scan thread.
						final String[] Data = { IP, Mac, Host.getHostName(), Host.getCanonicalHostName() };
						// A host with no MAC in the ARP cache is shown in the table but not saved
						// to DB.
						if(Mac != null) DB.putScan(Ora, IP, Mac);
						runOnUiThread(new Runnable() {
							public void run() {
								addRow(Data);
							}
						});
					}
				}
				// A flag still true here means the loop reached the end without a Stop.
				if(doScan) {
					aggiorna("Finished");
				} else {
					aggiorna("Stopped");
				}
				// Clearing the flag lets Start run a new scan once this thread has ended.
				doScan = false;
			}
		};
		Scanner.start();
	}
	
}
