/*
 * Keeps a running scan count and a previous-install marker in the private SharedPreferences file
 * "com.zenvavan.scantoweb.data". Every method opens that file by name and writes with commit(), so
 * each change is saved before the method returns.
 */
package com.zenvavan.cmstech.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class cSubscribe {
 	
	
	/**
	 * Overwrites the count with iScans, for example 0 to start over.
	 */
	public static void resetScans(int iScans, Context ctx){
		
		SharedPreferences settings = ctx.getSharedPreferences(
				"com.zenvavan.scantoweb.data",
				Context.MODE_PRIVATE);

		settings.edit().putInt(
				"com.zenvavan.scantoweb.data.totalscans", iScans)
				.commit();
	}
	
	public static void addScan(Context ctx){
		

		SharedPreferences settings = ctx.getSharedPreferences(
				"com.zenvavan.scantoweb.data",
				Context.MODE_PRIVATE);

		// A missing key reads as 0, so the first addScan stores 1; a stored 4 becomes 5.
		int iCnt = settings
				.getInt("com.zenvavan.scantoweb.data.totalscans", 0);
		iCnt++;
		
		settings.edit().putInt(
				"com.zenvavan.scantoweb.data.totalscans", iCnt)
				.commit();
	}
	
	public static int totalScans(Context ctx){
		
		SharedPreferences settings = ctx.getSharedPreferences(
				"com.zenvavan.scantoweb.data",
				Context.MODE_PRIVATE);

		// Returns 0 until addScan or resetScans has stored a value.
		return settings
				.getInt("com.zenvavan.scantoweb.data.totalscans", 0);
	}
 	
	/**
	 * On the first call with no stored value, "-1" is saved. The result is the stored value.
	 */
	public static double previousInstall(Context ctx)    {
 		
 		SharedPreferences settings = ctx.getSharedPreferences("com.zenvavan.scantoweb.data", Context.MODE_PRIVATE);
 		 
 		String ret = settings.getString("com.zenvavan.scantoweb.data.previousinstall",null);
 
 	 	if (ret==null) {
 		
 			settings.edit().putString("com.zenvavan.scantoweb.data.previousinstall","-1").commit();
 			ret = "-1";
  		}
 		
 		// parseDouble throws NumberFormatException if the stored string is not numeric; values
 		// written by setpreviousInstall parse back, so "2.0" gives 2.0.
 		return Double.parseDouble(ret); 

 	}
  
	public static void setpreviousInstall( Double val, Context ctx) {
 		   
 		
 		SharedPreferences settings = ctx.getSharedPreferences("com.zenvavan.scantoweb.data", Context.MODE_PRIVATE);
 		
 		// Double.toString stores 3.0 as "3.0"; a null val throws NullPointerException here.
 		settings.edit().putString("com.zenvavan.scantoweb.data.previousinstall",val.toString()).commit();
 		
 		// Unlike cData, this logs without a flag, reading back the value just committed.
 		Log.i("STW_APPCHECK","SAVED ::"+settings.getString("com.zenvavan.scantoweb.data.previousinstall",null));
 	}
}
