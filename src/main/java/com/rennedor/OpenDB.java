/*
 * Creates and versions the app's SQLite database through SQLiteOpenHelper, which calls onCreate on
 * first open and onUpgrade when DATABASE_VERSION exceeds the stored version. scans has no key, so
 * repeated rows are kept. hostnames, bssid and netnames are keyed by Mac, bssid and Ora.
 */
package com.rennedor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class OpenDB extends SQLiteOpenHelper {

	
	private static final String TABLE_scans = 
		"CREATE TABLE IF NOT EXISTS `scans` (" +
		"`Ora` datetime NOT NULL," + 
		"`IP` varchar(15) NOT NULL," + 
		"`Mac` varchar(17) NOT NULL" + 
		")" +
		" ";
	private static final String TABLE_hostnames = 
		"CREATE TABLE IF NOT EXISTS `hostnames` (" +
		"`Mac` varchar(17) NOT NULL, " +
		"`HostName` varchar(50) NOT NULL," +
		"PRIMARY KEY (`Mac`)" +
		" )";
	
	private static final String TABLE_bssid = 
		"CREATE TABLE IF NOT EXISTS `bssid` (" +
		"`bssid` varchar(17) NOT NULL, " +
		"`status` varchar(17) NOT NULL, " +
		"PRIMARY KEY (`bssid`)" +
		" )";
	
	private static final String TABLE_netnames = 
		"CREATE TABLE IF NOT EXISTS `netnames` (" +
		"`Ora` datetime NOT NULL," +
		"`SSID` varchar(15) NOT NULL," +
		"PRIMARY KEY (`Ora`)" +
		" )";
	private static final String DATABASE_NAME = "WifiView";
    private static final int DATABASE_VERSION = 6;

	OpenDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase DB) {
		DB.execSQL(TABLE_scans);
		DB.execSQL(TABLE_hostnames);
		DB.execSQL(TABLE_bssid);
		DB.execSQL(TABLE_netnames);
	}

	/**
	 * Re-runs the CREATE TABLE IF NOT EXISTS statements, so an upgrade only adds missing tables;
	 * existing tables keep their rows and their old columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);	
	}

}
