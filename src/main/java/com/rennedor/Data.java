/*
 * Holds process-wide static state: server credentials, the app version code, addresses found on
 * the Wi-Fi interface, and user settings from the default shared preferences. Server calls (login,
 * register, getLastVersion, sendInfo) build a GET URL and go through getLine. getLine reads only
 * the first response line; when that line is Unlogged it logs in again with the stored credentials
 * and retries. Connection records whether the last request reached the server. Credentials must be
 * set by findCredentials or setCredentials before login or register, and findSettings loads the
 * preference fields that saveSettings writes back.
 */
package com.rennedor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.rennedor.activity.IP;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;

public class Data {
	//Info connessione
	protected static String TAG = "WifiView." + Data.class.getSimpleName();
    protected static String Site = "http://www.app-site.example/";
    protected static String AppSite = Site +"APP/";
    protected static String Google = "http://maps.google.com/maps/api/geocode/json?sensor=true";
    protected static String password;
    protected static String email;
    private static String VersionFile = "Version_WifiView.txt";
    protected static CookieManager cookieManager;
    /**
     * Package versionCode, filled by findCredentials and sent with login; 0 when the package info
     * is not found.
     */
    protected static int VersionCode;
    
    //Rete
    public static Inet4Address indirizzo;
    public static Inet4Address netmask;
    public static List<Inet4Address> Lista;
    
    //Preferenze
    protected static SharedPreferences settings;
    public static String AcceptLanguage;
    public static String Send;
    public static String Type;
    public static int Zoom;
    public static int Limit;
    public static boolean FacebookEnabled = false;
    public static String FacebookLastUpdate = "";
    /**
     * Cleared when a request throws IOException, and set again by getStream once a response stream
     * opens.
     */
    public static boolean Connection = true;
    public static int ScanCron;
    public static int Delete;
    
	public Data() {
	}
	
	/**
	 * Returns true only when the first response line is exactly OK; a null line, other text or a
	 * failed request gives false. email and password must be non-null, as URLEncoder.encode throws
	 * NullPointerException on null.
	 */
	public static boolean login() {
		boolean ok = false;
		try {
			String indirizzo = AppSite + "login.php?email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") + "&VersionCode=" + VersionCode;
			Log.d(TAG, AppSite + "login.php");
			String line = getLine(indirizzo);
			Log.d(TAG,"Line: " + line);
			if (line != null) {
				if (line.equals("OK")) ok = true;
			}
		} catch (MalformedURLException ex) {
			Log.e(TAG, "MalformedURLException\n" + ex.getMessage());
		} catch (IOException ex) {
			Connection = false;
			Log.e(TAG, "IOException\n" + ex.getMessage());
		}
		return ok;
	}
	
	/**
	 * Same request-and-reply rule as login, against the registration page and without the version
	 * code.
	 */
	public static boolean register() {
		boolean ok = false;
		try {
			String indirizzo = AppSite + "Register.php?email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
			Log.d(TAG, AppSite + "Register.php");
			String line = getLine(indirizzo);
			Log.d(TAG,"Line: " + line);
			if (line != null) {
				if (line.equals("OK")) ok = true;
			}
		} catch (MalformedURLException ex) {
			Log.e(TAG, "MalformedURLException\n" + ex.getMessage());
		} catch (IOException ex) {
			Connection = false;
			Log.e(TAG, "IOException\n" + ex.getMessage());
		}
		return ok;
	}
	
	/**
	 * Reads the version number published on the site; returns 0 when the request fails or the
	 * first line is not an integer.
	 */
	public static int getLastVersion() {
		int i = 0;
		try {
			String indirizzo = AppSite + VersionFile;
			
			String line = getLine(indirizzo);
			Log.d(TAG, "Line: " + line);
			if (line != null) {
				try {
					i = Integer.parseInt(line);
				} catch (NumberFormatException ex) {
					Log.e(TAG,"",ex);
				}
			}
		} catch (MalformedURLException ex) {
			Log.e(TAG, "MalformedURLException\n" + ex.getMessage());
		} catch (IOException ex) {
			Connection = false;
			Log.e(TAG, "IOException\n" + ex.getMessage());
		}
		return i;
	}
	
	/**
	 * Reads only the first response line. A reply of Unlogged calls login() and, if that succeeds,
	 * sends the same request again with any cookies login received; if login fails the result is
	 * null.
	 */
	public static String getLine(String indirizzo) throws MalformedURLException,IOException {
		String line;
		BufferedReader stream = getStream(indirizzo);
		line = stream.readLine();
		stream.close();
		if (line != null && line.equals("Unlogged")) {
			if (login()) line = getLine(indirizzo);
			else line = null;
		}
		return line;
	}
	
	/**
	 * Opens a GET connection and returns a reader over its body; the caller owns the reader and
	 * must close it.
	 */
	public static BufferedReader getStream(String indirizzo) throws MalformedURLException,IOException {
		BufferedReader stream;
		// One CookieManager is installed as the process-wide default on first use, so cookies set
		// by one response are sent with later requests, which lets a login last across calls.
		if (cookieManager == null) {
			cookieManager = new CookieManager();
			CookieHandler.setDefault(cookieManager);
			Log.d(TAG,cookieManager.toString());
		}
		// Any unencoded spaces left in the URL become + in the query string.
		indirizzo = indirizzo.replaceAll(" ", "+");
		URL url = new URL(indirizzo);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		if (!(AcceptLanguage == null || AcceptLanguage.equalsIgnoreCase(""))) connection.setRequestProperty("Accept-Language", AcceptLanguage);
		// Asking for the response code sends the request; getInputStream then throws IOException
		// for error statuses such as 404, which callers treat as a lost connection.
		Log.d(TAG,connection.getResponseCode() + " " + connection.getResponseMessage());
		InputStream input = connection.getInputStream();
		InputStreamReader inputStreamReader = new InputStreamReader(input);
		stream = new BufferedReader(inputStreamReader);
		Connection = true;
		return stream;
	}
	
	public static void setCredentials(String e,String p){
		email = e;
		password = p;
	}
	
	/**
	 * Loads the version code and the stored email and password into the static fields; returns
	 * true only when both are non-empty, since missing keys default to empty strings.
	 */
	public static boolean findCredentials(Context context) {
		if (settings == null) settings = PreferenceManager.getDefaultSharedPreferences(context);
		    try {
		      PackageInfo PN = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		      VersionCode = PN.versionCode;
		    } catch (PackageManager.NameNotFoundException e) {
		      VersionCode = 0;
		      Log.d(TAG,e.getMessage());
		    }
		email = settings.getString("email", "");
	    password = settings.getString("password", "");
	    if (!(email == null || email.equals(""))) {
	    	if (!(password == null || password.equals(""))) {
	    		return true;
	    	}
	    }
	    return false;
	}
	
	/**
	 * Reloads credentials from preferences first, so the result is the stored email rather than
	 * one passed to setCredentials.
	 */
	public static String getEmail(Context context) {
		findCredentials(context);
		return email;
	}
	
	public static void saveCredentials(Context context) {
		if (settings == null) settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("email", email);
		editor.putString("password", password);
		editor.commit();
		
	}
	
	/**
	 * Clears only the stored password; the static password field keeps its value until
	 * findCredentials runs again.
	 */
	public static void removePassword(Context context) {
		if (settings == null) settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("password", "");
		editor.commit();
	}
	//Preferenze
	public static void findSettings(Context context) {
		// Defaults apply when a key was never saved: Send always, Type All, Limit 200, ScanCron
		// and Delete 30. AcceptLanguage comes from a string resource rather than preferences, and
		// getStream sends it as a header.
		if (settings == null) settings = PreferenceManager.getDefaultSharedPreferences(context);
		Send = settings.getString("Send","always");
		Type = settings.getString("Type","All");
		Zoom = settings.getInt("Zoom",18);
		Zoom = 18;
		Limit = settings.getInt("Limit",200);
		FacebookEnabled = settings.getBoolean("FacebookEnabled", false);
		FacebookLastUpdate = settings.getString("FacebookLastUpdate", "");
		AcceptLanguage = context.getString(R.string.AcceptLanguage);
		ScanCron = settings.getInt("ScanCron", 30);
		Delete = settings.getInt("Delete", 30);
	}
	
	/**
	 * Writes back every preference field findSettings reads, but not AcceptLanguage; commit writes
	 * synchronously.
	 */
	public static void saveSettings(Context context) {
		if (settings == null) settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("Send", Send);
		editor.putString("Type", Type);
		editor.putInt("Zoom", Zoom);
		editor.putInt("Limit", Limit);
		editor.putBoolean("FacebookEnabled", FacebookEnabled);
		editor.putString("FacebookLastUpdate", FacebookLastUpdate);
		editor.putInt("ScanCron", ScanCron);
		editor.putInt("Delete", Delete);
		editor.commit();
	}
	//Preferenze End
	
	public static void sendInfo(String type,String name) {
		// Both values are sent Base64 encoded. Base64.DEFAULT breaks its output into lines, so the
		// newlines are removed, and URL encoding then covers the +, / and = that Base64 can
		// contain. A reply other than OK is only logged.
		if (!(type == null || name == null)) {
			try {
				String Type64 = Base64.encodeToString(type.getBytes("UTF-8"), Base64.DEFAULT).replaceAll("\n", "");
				String Name64 = Base64.encodeToString(name.getBytes("UTF-8"), Base64.DEFAULT).replaceAll("\n", "");
				String indirizzo = AppSite + "info.php?type=" + URLEncoder.encode(Type64, "UTF-8") + "&name=" + URLEncoder.encode(Name64, "UTF-8");
				String line = getLine(indirizzo);
				if (line == null || !line.equalsIgnoreCase("OK")) {
					Log.e(TAG,"line: " + line);
				}
			} catch (MalformedURLException ex) {
				Log.e(TAG, "MalformedURLException\n" + ex.getMessage());
			} catch (UnsupportedEncodingException ex) {
				Log.e(TAG,"UnsupportedEncodingException",ex);
			} catch (IOException ex) {
				Connection = false;
				Log.e(TAG, "IOException\n" + ex.getMessage());
			}
		}
	}
	
	/**
	 * Takes the first site-local address on wlan0 and returns true after filling indirizzo,
	 * netmask and Lista. Returns false when the interface is missing or down, has no such address,
	 * or an error occurs, leaving the fields unchanged.
	 */
	public static boolean getIP() {
		try {
			NetworkInterface Rete = NetworkInterface.getByName("wlan0"); //Prendo la rete wifi
			if (Rete != null && Rete.isUp()) {
				for (InterfaceAddress InfAdd : Rete.getInterfaceAddresses()) {
					InetAddress indTemp = InfAdd.getAddress();
					short prefisso = InfAdd.getNetworkPrefixLength();
					if (indTemp != null && indTemp.isSiteLocalAddress()) { //Se l'IP è un ip valido
						// Builds the mask from the prefix length. Example: prefix 24 gives -1 << 8
						// = 0xFFFFFF00, whose bytes are 255.255.255.0.
						int mask = -1 << (32 - prefisso);
						byte[] bytes = {(byte)(mask >>> 24),(byte)(mask >> 16 & 0xff),(byte)(mask >> 8 & 0xff),(byte)(mask & 0xff)};
						indirizzo = (Inet4Address) indTemp;
						netmask = (Inet4Address) InetAddress.getByAddress(bytes);
						Log.d(TAG,indirizzo.getHostAddress() + "/" + prefisso + " " + netmask.getHostAddress());
						
						IP IP = new IP(indirizzo,netmask);
						Log.d(TAG, "IP creato");
						Lista = IP.getValidIPList();
						return true;
					}
				}
				return false;
			} else {
				Log.d(TAG,"Rete Offline");
				return false;
			}
		} catch (SocketException ex) {
			Log.e(TAG, "SocketException\n" + ex.getMessage());
		} catch (UnknownHostException ex){
			Log.e(TAG, "UnknownHostException\n" + ex.getMessage());
		}
		return false;
	}
	
	/**
	 * Delegates to InetAddress.isReachable with a timeout in milliseconds; an IOException counts
	 * as unreachable.
	 */
	public static boolean pingIP(Inet4Address Host,int time) {
		boolean reachable = false;
		try {
			reachable = Host.isReachable(time);
		} catch (IOException ex) {
			Log.e(TAG, "IOException\n" + ex.getMessage());
		}
		return reachable;
	}
	
	/**
	 * Looks the address up in the kernel ARP table: each line is split on runs of spaces, column 0
	 * is the IP and column 3 the hardware address. The first matching line decides the result, so
	 * a hardware field not shaped like six colon-separated pairs returns null without reading
	 * further; any error also gives null.
	 */
	public static String getMacFromArpCache(String ip) {
	    if (ip == null)
	        return null;
	    BufferedReader br = null;
	    try {
	        br = new BufferedReader(new FileReader("/proc/net/arp"));
	        String line;
	        while ((line = br.readLine()) != null) {
	            String[] splitted = line.split(" +");
	            if (splitted != null && splitted.length >= 4 && ip.equals(splitted[0])) {
	                String mac = splitted[3];
	                if (mac.matches("..:..:..:..:..:..")){
	                	return mac;
	                } else {
	                	return null;
	                }
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            if (br != null) br.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return null;
	}
	
	/**
	 * Returns the SSID of the current Wi-Fi connection, or null when there is no connection info
	 * or the name is empty.
	 */
	public static String getSSID(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifi.getConnectionInfo();
		String SSIDName;
		
		if (wifiInfo == null) {
			SSIDName = null;
		} else {
			SSIDName= wifiInfo.getSSID();
			if (SSIDName != null && SSIDName.equalsIgnoreCase("")) {
				SSIDName = null;
			}
		}
		return SSIDName;
	}
}
