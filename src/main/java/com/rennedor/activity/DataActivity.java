/*
 * Fetches hotspot lists, statistics, totals, saved searches and geocoded coordinates from the
 * app's server as plain text, one value per line, and parses each reply into string or int arrays.
 * Every reader opens the stream, checks the first line for "Unlogged", and then calls login() and
 * retries itself. It returns null on an empty reply, a parse error or an I/O error, and an I/O
 * error also clears Connection. MySearch, Stat, MyTotal, inserted and favourites act as caches
 * that later calls return unchanged. addFav and DoSearch clear some of them so that the next read
 * fetches again.
 */
package com.rennedor.activity;

import android.util.Log;

import com.rennedor.Data;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class DataActivity extends Data{
	protected static String TAG = "WifiView."+DataActivity.class.getSimpleName();
	
	/**
	 * Cache for GetMySearch, cleared by DoSearch.
	 */
	private static String[] MySearch = null;
	/**
	 * Cache for GetStat, which nothing in this class clears.
	 */
	private static ArrayList<String[][]> Stat = null;
	public static int[] MyTotal = null;
	public static String[][] inserted = null;
	public static String[][] favourites = null;
	public static boolean ScaricaAPP = true;
	
	static String getSite(){
		return Site;
	}

	static String addFav(String hash){
		// Clears MyTotal and favourites first, so the next GetMyTotal or GetMyHs("favourites")
		// fetches fresh data, even if this request then fails.
		String url;
		
		try {
			MyTotal = null;
			favourites = null;
			url = AppSite+"add.php?h="+hash;
			Log.d(TAG, url);
			return getLine(url);
			
		} catch (MalformedURLException e) {
			Log.e(TAG,"MalformedURLException\n"+e.getMessage());
		} catch (IOException e) {
			Connection = false;
			Log.e(TAG,"IOException\n"+e.getMessage());
		}
		return null;
	}

	private static String addSearch(String city){
		String url;
		
		try {
			// URLEncoder turns the city into form encoding, so "San Marino" is sent as
			// "San+Marino".
			url = AppSite+"search.php?city="+URLEncoder.encode(city, "UTF-8");
			Log.d(TAG, url);
			return getLine(url);
			
		} catch (MalformedURLException e) {
			Log.e(TAG,"MalformedURLException\n"+e.getMessage());
		} catch (IOException e) {
			Connection = false;
			Log.e(TAG,"IOException\n"+e.getMessage());
		}
		return null;
	}
	
	static String[][] GetHsOnMap(String Latitudine,String Longitudine){
		String[][] Hs;
		String url;
		String line;
		int N;
		
		try {
			// The type filter is appended to the URL whether or not it is empty; this check only
			// decides the log line.
			if(Type!=null && !Type.equals(""))
				Log.d(TAG,"Seleziono solo le reti "+Type);
			
			url = AppSite+"HsOnMap.php?lat="+Latitudine+"&lon="+Longitudine+"&type="+Type;
			Log.d(TAG, url);
			BufferedReader stream = getStream(url);
			line = stream.readLine();
			if(line==null)
				return null;
			if(line.equals("Unlogged")){
				if(login())
					return GetHsOnMap(Latitudine,Longitudine);
				return null;
			}
			try{N = Integer.parseInt(line);}
			catch(NumberFormatException e){Log.e(TAG,"",e);return null;}
			Log.d(TAG,"N: "+N+" Limit: "+Limit);
			// The count from the server is capped at Limit; for example, N 40 with Limit 25
			// allocates 25 rows and ignores the remaining lines.
			if(N>Limit)
				N = Limit;
			Hs = new String[N][5];
			// Each row takes five consecutive lines. If the reply ends early, the unread rows stay
			// null, and the returned array still has N rows.
			for(int i=0;(line = stream.readLine())!=null && i<N;i++){
				Hs[i][0] = line;
				Hs[i][1] = stream.readLine();
				Hs[i][2] = stream.readLine();
				Hs[i][3] = stream.readLine();
				Hs[i][4] = stream.readLine();
			}
			Log.d(TAG,"EOF");
			return Hs;
		} catch (MalformedURLException e) {
			Log.e(TAG,"MalformedURLException\n"+e.getMessage());
		} catch (IOException e) {
			Connection = false;
			Log.e(TAG,"IOException\n"+e.getMessage());
		}
		return null;
	}

	static String[][] GetMyHs(String search){
		String url;
		String line;
		int N;
		
		// Only the searches "inserted" and "favourites" (in any case) are cached; any other value
		// is fetched on every call.
		if(search.equalsIgnoreCase("inserted")){
			if(inserted!=null)
				return inserted;
		}
		else
			if(search.equalsIgnoreCase("favourites")){
				if(favourites!=null)
					return favourites;
			}
		String[][] Hs;
		try {
			url = AppSite+"My.php?search="+search;
			Log.d(TAG, url);
			BufferedReader stream = getStream(url);
			line = stream.readLine();
			if(line==null)
				return null;
			if(line.equals("Unlogged")){
				if(login())
					return GetMyHs(search);
				return null;
			}
			try{N = Integer.parseInt(line);}
			catch(NumberFormatException e){Log.e(TAG,"",e);return null;}
			Log.d(TAG,"N: "+N+" Limit: "+Limit);
			if(N>Limit)
				N = Limit;
			Hs = new String[N][5];
			for(int i=0;(line = stream.readLine())!=null && i<N;i++){
				Hs[i][0] = line;
				Hs[i][1] = stream.readLine();
				Hs[i][2] = stream.readLine();
				Hs[i][3] = stream.readLine();
				Hs[i][4] = stream.readLine();
			}
			Log.d(TAG,"EOF");
			if(search.equalsIgnoreCase("inserted"))
				inserted = Hs;
			else
				if(search.equalsIgnoreCase("favourites"))
					favourites = Hs;
			return Hs;
		} catch (MalformedURLException e) {
			Log.e(TAG,"MalformedURLException\n"+e.getMessage());
		} catch (IOException e) {
			Connection = false;
			Log.e(TAG,"IOException\n"+e.getMessage());
		}
		return null;
	}

	static ArrayList<String[][]> GetStat(){
		String url;
		String line;
		int N;
		
		if(Stat!=null)
			return Stat;
		try {
			url = AppSite+"Stat.php";
			Log.d(TAG, url);
			BufferedReader stream = getStream(url);
			line = stream.readLine();
			if(line==null)
				return null;
			if(line.equals("Unlogged")){
				if(login())
					return GetStat();
				return null;
			}
			// The reply holds four sections in fixed order. Each is a count line followed by count
			// × width lines, with widths 3, 5, 2, 2. For example, a first count of 2 means six
			// lines, then the next count line. Stat keeps the sections only once all four are read.
			ArrayList<String[][]> Sezioni = new ArrayList<String[][]>();
			String[][] Hs;
			int colonne=0;
			try{
				for(int s=0;s<4;s++){
					Log.d(TAG, ""+s+":"+line);
					N = Integer.parseInt(line);
					
					// The first data line is read before the width is chosen, so the inner loop
					// always holds the next unread line. After a section's last cell, that line is
					// the next section's count.
					line = stream.readLine();
					
					switch(s){
					case 0:
						colonne=3;
						break;
					case 1:
						colonne=5;
						break;
					case 2:
						colonne=2;
						break;
					case 3:
						colonne=2;
						break;
					}

					Log.d(TAG,"Alloco "+N+" * "+colonne+" = "+N*colonne);
					Hs = new String[N][colonne];
					// A reply that ends inside one of the first three sections leaves line null,
					// so the next Integer.parseInt throws NumberFormatException. Null is then
					// returned and Stat stays unset.
					for(int i=0;i<N && line!=null;i++)
					{
						for(int j=0;j<colonne;j++){
							Log.d(TAG, s+"_"+i+"_"+j+":"+line);
							Hs[i][j] = line;
							line = stream.readLine();
						}
					}
					Sezioni.add(Hs);
				}
			}
			catch(NumberFormatException e){Log.e(TAG,"",e);return null;}
			Log.d(TAG,"EOF");
			Stat = Sezioni;
			return Stat;
		} catch (MalformedURLException e) {
			Log.e(TAG,"MalformedURLException\n"+e.getMessage());
		} catch (IOException e) {
			Connection = false;
			Log.e(TAG,"IOException\n"+e.getMessage());
		}		
		return null;	
	}
	
	static int[] GetMyTotal(){
		String url;
		String line;

		// MyTotal is cleared by addFav, so totals are fetched again after a favourite is added.
		if(MyTotal!=null)
			return MyTotal;
		try {
			url = AppSite+"My.php";
			Log.d(TAG, url);
			BufferedReader stream = getStream(url);
			line = stream.readLine();
			
			if(line==null)
				return null;
			if(line.equals("Unlogged")){
				if(login())
					return GetMyTotal();
				return null;
			}
			// The reply is two integer lines, stored in MyTotal[0] and MyTotal[1] once both are read.
			int[] Totali = new int[2];
			try{
				Totali[0] = Integer.parseInt(line);
				line = stream.readLine();
				// A missing second line gives parseInt a null, which throws NumberFormatException,
				// so null is returned and MyTotal stays unset.
				Totali[1] = Integer.parseInt(line);
			}
			catch(NumberFormatException e){Log.e(TAG,"",e);return null;}
			MyTotal = Totali;
			return MyTotal;
			
		} catch (MalformedURLException e) {
			Log.e(TAG,"MalformedURLException\n"+e.getMessage());
		} catch (IOException e) {
			Connection = false;
			Log.e(TAG,"IOException\n"+e.getMessage());
		}
		
		return null;
	}

	static String[] GetHs(String hash){
		String url;
		String line;
		
		try {
			url = AppSite+"Hs.php?h="+hash;
			Log.d(TAG, url);
			BufferedReader stream = getStream(url);
			line = stream.readLine();
			if(line==null)
				return null;
			if(line.equals("Unlogged")){
				if(login())
					return GetHs(hash);
				return null;
			}
			// The array has 28 slots, but at most 27 lines are read, so the last slot and any slot
			// past the reply's end stay null. The result is not cached.
			String[] Hs = new String[28];
			for(int i=0;i<27 && line!=null;i++)
			{
				Hs[i] = line;
				Log.d(TAG,line);
				line = stream.readLine();
			}
			Log.d(TAG,"EOF");
			return Hs;
		} catch (MalformedURLException e) {
			Log.e(TAG,"MalformedURLException\n"+e.getMessage());
		} catch (IOException e) {
			Connection = false;
			Log.e(TAG,"IOException\n"+e.getMessage());
		}		
		return null;	
	}

	static String[] GetMySearch(){
		String url;
		String line;
		
		if(MySearch!=null)
			return MySearch;
		try {
			url = AppSite+"MySearch.php";
			Log.d(TAG, url);
			BufferedReader stream = getStream(url);
			line = stream.readLine();
			if(line==null)
				return null;
			if(line.equals("Unlogged")){
				if(login())
					return GetMySearch();
				return null;
			}
			// Up to ten lines are kept, and unused slots are set to "", so no entry of MySearch is
			// ever null; MySearch takes them once the reply is read.
			String[] Ricerche = new String[10];
			int i=0;
			while(line!=null && i<Ricerche.length){
				Log.d(TAG,line);
				Ricerche[i] = line;
				line = stream.readLine();
				i++;
			}
			while(i<Ricerche.length){
				Ricerche[i] = "";
				i++;
			}
			MySearch = Ricerche;
			return MySearch;
		} catch (MalformedURLException e) {
			Log.e(TAG,"MalformedURLException\n"+e.getMessage());
		} catch (IOException e) {
			Connection = false;
			Log.e(TAG,"IOException\n"+e.getMessage());
		}
		return null;	
	}
	
	static String[] DoSearch(String comune){
		String url;
		String line;
		
		// The cache is cleared before the search is recorded, so the next GetMySearch includes
		// this city. addSearch's reply and failure are ignored, and geocoding still runs.
		MySearch = null;
		addSearch(comune);
		try {
			url = Google+ "&address=" + URLEncoder.encode(comune, "UTF-8");
			Log.d(TAG, url);
			BufferedReader stream = getStream(url);
			line = stream.readLine();
			String[] Coordinate = new String[2];
			// The reply is scanned for the first line containing "location". The two lines after
			// it are taken as latitude and longitude, with the key, commas and spaces removed; for
			// example, "lat" : 45.07, becomes 45.07.
			while(line != null){
				if(line.contains("location")){
					Coordinate[0] = stream.readLine().replaceAll("\"lat\" : ", "").replaceAll(",","").trim();
					Coordinate[1] = stream.readLine().replaceAll("\"lng\" : ", "").replaceAll(",","").trim();
					return Coordinate;
				}
				line = stream.readLine();
				
			}
			Log.d(TAG,"EOF");
			// With no "location" line, both coordinates are returned as null.
			return Coordinate;
		} 
		catch (MalformedURLException e) {
			Log.e(TAG,"MalformedURLException\n"+e.getMessage());
		} 
		catch (IOException e) {
			Connection = false;
			Log.e(TAG,"IOException\n"+e.getMessage());
		}
		return null;
	}
	
	// Eliminazione dal DB //
	static String delete(String BSSID){
		String url;
		try {
			// The key sent is the prefix "BSSID_" followed by the BSSID; the server's first reply
			// line is returned.
			url = AppSite + "Delete.php?key=BSSID_"+ BSSID;
			Log.d(TAG, url);
			return getLine(url);
			} catch (MalformedURLException e){
				Log.e(TAG,"MalformedURLException\n"+e.getMessage());
			} catch (IOException e){
				Connection = false;
				Log.e(TAG,"IOException\n"+e.getMessage());
			}
			return null;
	}
}
