/*
 * Wraps the SQLite database opened through OpenDB and offers inserts, lookups and pruning for four
 * tables. The tables are scans (addresses found in a scan, grouped by Ora), netnames (an SSID per
 * Ora), hostnames (a name per Mac) and bssid (a status per BSSID). A null argument makes a method
 * do nothing or return null instead of throwing. deleteOld prunes scans and netnames by the same
 * Ora values so they stay in step. aggiornaBSSID moves BSSID entries from shared preferences into
 * the bssid table.
 */
package com.rennedor;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class DB {
	
	private OpenDB OpenDB;
	private SQLiteDatabase DB;
	private Context context;
	private String TAG = "WifiView." + getClass().getSimpleName();
	
	/**
	 * Opens a writable database through OpenDB (creating or upgrading it if needed) and keeps it
	 * for this instance; every query below runs on it.
	 */
	public DB(Context context) {
		this.context=context;
		if (OpenDB == null) OpenDB = new OpenDB(context);
		if (DB == null) DB = OpenDB.getWritableDatabase();
	}
	
    /**
     * Upserts on the bssid primary key, so two calls with the same BSSID leave one row holding the
     * latest Status; a null BSSID is ignored.
     */
    public void putBSSID(String BSSID,String Status) {
    	if (!(BSSID == null)) {
    		String query = "insert or replace into bssid values(?,?)";
        	DB.execSQL(query, new Object[]{BSSID, Status});
    	}
	}
    
    /**
     * Works as an existence check: returns the stored BSSID itself, or null when no row matches,
     * the argument is null or the stored value is empty.
     */
    public String getBSSID(String BSSID) {
    	String Result = null;
    	if (!(BSSID == null )) {
    		String query = "select bssid from bssid where bssid = ?";
    		Cursor c = DB.rawQuery(query, new String[]{BSSID});
    		if (c != null && c.moveToNext()) {
    			Result = c.getString(0);
    			if (Result.equalsIgnoreCase("")) Result = null;
    		}
    		if (c != null) c.close();
    	}
    	return Result;
    }
	
	/**
	 * The scans table has no key, so this insert never replaces and repeated calls add duplicate
	 * rows; any null argument skips the write.
	 */
	public void putScan(String Ora,String IP,String Mac) {
		if (!(Ora == null  || IP == null || Mac == null)) {
			String query = "insert or replace into scans values(?,?,?)";
			DB.execSQL(query, new Object[]{Ora, IP, Mac});
		}
	}
	
	public void delScan(String Ora) {
		if (Ora != null && !Ora.equalsIgnoreCase("")) {
			String query = "delete from scans where Ora = ?";
			DB.execSQL(query, new Object[]{Ora});
		}
	}
	
	/**
	 * Returns {IP, Mac} pairs for one Ora, an empty array when no rows match, and null for a null
	 * Ora.
	 */
	public String[][] getScan(String Ora) {
		if (!(Ora == null)) {
			String query = "select IP,Mac from scans where Ora = ?";
			Cursor c = DB.rawQuery(query, new String[]{Ora});
			
			if (c != null) {
				ArrayList<String[]> AL = new ArrayList<String[]>();
				while (c.moveToNext()) {
					AL.add(new String[]{c.getString(0),c.getString(1)});
				}
				c.close();
				return AL.toArray(new String[0][]);
			}
		}
		return null;
	}
	
	/**
	 * Each row is {Ora, count of IP rows for that Ora as text, SSID}, newest Ora first; SSID is
	 * null when netnames has no row for that Ora, because of the left join.
	 */
	public String[][] getAllScans() {
		String query = "select s.Ora as Ora, s.IP as IP, netnames.SSID as SSID from (select distinct Ora,count(IP) as IP from scans group by Ora) s left join netnames on s.Ora = netnames.Ora order by s.Ora desc";
		Cursor c = DB.rawQuery(query, null);
		
		if (c != null) {
			ArrayList<String[]> AL = new ArrayList<String[]>();
			while (c.moveToNext()) {
				AL.add(new String[]{c.getString(0),c.getString(1),c.getString(2)});
			}
			c.close();
			return AL.toArray(new String[0][]);
		}
		return null;
	}
	
	public void putHostName(String Mac,String HostName) {
		if (!(Mac == null || HostName == null)) {
			String query = "insert or replace into hostnames values(?,?)";
			DB.execSQL(query, new Object[]{Mac, HostName});
		}
	}
	
	public void putNetName(String Ora,String SSID) {
		if (!(Ora == null  || SSID == null)) {
			String query = "insert or replace into netnames values(?,?)";
			DB.execSQL(query, new Object[]{Ora, SSID});
		}
	}
	
	public String getHostName(String Mac) {
		String Result = null;
    	if (!(Mac == null )) {
    		String query = "select HostName from hostnames where Mac = ?";
    		Cursor c = DB.rawQuery(query, new String[]{Mac});
    		if (c != null && c.moveToNext()) {
    			Result = c.getString(0);
    			if (Result.equalsIgnoreCase("")) Result = null;
    		}
    		if (c != null) c.close();
    	}
    	return Result;
	}
	
	/**
	 * Keeps the N most recent distinct Ora values and deletes every older one from both scans and
	 * netnames. Example: Ora values t5, t4, t3, t2 with N = 2 skip t5 and t4, then delete t3 and
	 * t2. N = 0 does nothing; a negative N skips nothing, so every scan is deleted.
	 */
	public void deleteOld(int N) {
		if (!(N == 0)) {
			String query = "select distinct Ora from scans order by Ora desc";
			Cursor c = DB.rawQuery(query, null);
			
			if (c != null) {
				int i = 0;
				// Skip the N most recent scans
				for (i=0;i < N;i++)
					if (!c.moveToNext()) break;
				
				// Older Ora values are collected first and deleted only after the cursor is
				// closed, so no delete runs while the query is still being read.
				ArrayList<String> AL = new ArrayList<String>();
				while (c.moveToNext()) {
					AL.add( c.getString(0));
				}
				c.close();
				if (AL.size() != 0) {
					String[] AR = AL.toArray(new String[0]);
					for (i = 0;i < AR.length;i++) {
						Log.d(TAG,"Cancello scansione " + AR[i]);
						query = "delete from scans where Ora = ?";
						DB.execSQL(query, new Object[]{AR[i]});
						query = "delete from netnames where Ora = ?";
						DB.execSQL(query, new Object[]{AR[i]});
					}
				}
			}
		}
	}
	
	/**
	 * For each preference key containing BSSID_, strips that text, stores the rest with status
	 * SENT, and removes the key only after getBSSID finds the row. Keys containing MAC_ are
	 * removed without being copied.
	 */
	public void aggiornaBSSID() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		Map<String,?> Mappa = settings.getAll();
		Set<String> Keys = Mappa.keySet();
		// Sized one: with no preferences, toArray returns this array with its single slot null,
		// which the null check below skips.
		String[] Chiavi = new String[1];
		Chiavi = Keys.toArray(Chiavi);
		int i;
		for (i=0;i < Chiavi.length;i++) {
			String Chiave = Chiavi[i];
			Log.d(TAG, "Chiave: " + Chiave);
			if (!(Chiave == null) ){
				if (Chiave.contains("BSSID_")) {
					String BSSID = Chiave.replace("BSSID_", "");
					String query = "insert or replace into bssid values(?,?)";
					Log.d(TAG, "Sposto " + BSSID);
					DB.execSQL(query, new Object[]{BSSID, "SENT"});
					String r = getBSSID(BSSID);
					if (r != null) {
						editor.remove(Chiave);
						editor.commit();
					}
				}
				if (Chiave.contains("MAC_")) {
					editor.remove(Chiave);
					editor.commit();
				}
			}
		}
	}
}
