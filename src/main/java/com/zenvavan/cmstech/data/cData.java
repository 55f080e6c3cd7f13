/*
 * Wraps a SQLite database that SQLiteAssetHelper opens from the app's assets, holding two tables:
 * field metadata (speaktoweb), searched by label, hint or tooltip to return a fieldname, and a
 * list of scan strings seen so far (duplicatescan), used to flag repeats. open() must run before
 * any other query method because it sets db. initializeDB creates either table when the asset
 * lacks it. All writes go through execSQL, which compiles and runs one statement.
 */
package com.zenvavan.cmstech.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class cData {
    private final String TAG="SCANTOWEB_DATA";
    /**
     * Gates all logging here; while false, no SQL text or values reach the log.
     */
    private boolean bDisplayLog=false;
    private Context context;
    private SQLiteAssetHelper dbHelper;
    /**
     * Null until open(); every query and execSQL dereferences it.
     */
    private SQLiteDatabase db;

 
    public cData(Context context)
    {
      this.context = context;
    }
 
//    create database and tables programmatically
      public void initializeDB() {
 
        // IF NOT EXISTS lets this run on every start without error when the asset database already
        // has the table.
        String s = "CREATE TABLE IF NOT EXISTS "
                    +"`speaktoweb` ( "
                        + "`label` TEXT, `hint` TEXT, `tooltip` TEXT, `fieldname` TEXT, `fieldid` TEXT"
                    + " );";
            execSQL(s);

        String n = "CREATE TABLE IF NOT EXISTS "
                + " `duplicatescan` ( "
                + "`scan` TEXT"
                + " );";

            execSQL(n);
    }
    
    public void resetPage() {
    	 try {

             // Clears every field row so the addContent calls that follow build a fresh set; a
             // SQLException is logged only when logging is on, then dropped.
             String s1 = "DELETE FROM speaktoweb";
             execSQL(s1);
           
            }
            catch (SQLException e) {
                if (bDisplayLog)  Log.i(TAG, "----- resetPage() " + e.toString());
            }

    }
    
    /**
     * Label, hint and tooltip are trimmed but fieldname and fieldID are not; a null argument
     * throws NullPointerException before any SQL runs, and calling twice with the same values
     * gives two rows.
     */
    public void addContent(String fieldname, String fieldID, String label, String hint, String tooltip) {

    	
        if (bDisplayLog)  Log.i(TAG, "----- addContent() " + fieldname + " " + fieldID);
        // single quotes are doubled so values cannot break out of the SQL literals
          String s1 = "INSERT INTO speaktoweb (`fieldname`, `fieldid`, `label`, `hint`, `tooltip`) " +
        			  "VALUES (" +
        			  "'" + fieldname.replace("'", "''") + "'" +
        			  ", '" + fieldID.replace("'", "''") + "'" +
        			  ", '" + label.trim().replace("'", "''") + "'" +
        			  ", '" + hint.trim().replace("'", "''") + "'" +
        			  ", '" + tooltip.trim().replace("'", "''") + "'" +
    				");";
          execSQL(s1);
    }
    
    
    /**
     * Returns the fieldname of the first row returned whose hint, label or tooltip matches
     * sRequest, or "" when none does. Without wildcards, SQLite LIKE acts as an ASCII
     * case-insensitive equality, so "Email" matches the label "email"; a % or _ in the request
     * still acts as a wildcard.
     */
    public String findContent(String sRequest) {
	      
    	String sReturn = "";
    	String sUse = sRequest.replace("'", "''");

        String sS =   "SELECT fieldname FROM speaktoweb WHERE hint like " + "'" + sUse + "'" +
        										  " OR label like " + "'" + sUse + "'" +
			  										" OR tooltip like " + "'" + sUse +  "'" + "; ";

        Cursor cur = db.rawQuery(sS, null);

 
        if (cur != null && cur.getCount() != 0) {
        	cur.moveToFirst();
                
        	sReturn = cur.getString(0);
        }
        if (cur != null) { cur.close(); }

    	return sReturn;

    } 
    
    /**
     * Returns whether sScan was seen before and records it when not: a first call with "abc"
     * returns false and inserts it, and a later "ABC" returns true because of COLLATE NOCASE.
     */
    public boolean duplicateCheck(String sScan) {
      
        boolean bFound = false;
        //must save single quote in scan!!!!
        String sUse = sScan.replace("'","''");
        String s1 =   "SELECT scan FROM duplicatescan " +
				      "WHERE scan = " + "'" + sUse + "'" 
				      + " COLLATE NOCASE" + ";";


        if (bDisplayLog)  Log.i(TAG, s1);
        Cursor cur = db.rawQuery(s1, null);
 
        if (cur != null && cur.getCount() != 0) {
        	
        	bFound=true;
        }
        if (cur != null) { cur.close(); }

        if (bFound == false) {
       

          			s1 = "INSERT INTO duplicatescan (scan) " +
        			  "VALUES (" +
  			  "'" + sUse + "'" +
        			
				")" +";";
        			
          			
        			execSQL(s1);
        }
            	return bFound;
    } 
    
    public void resetDuplicate() {

            String s1 = "DELETE FROM duplicatescan;";
            execSQL(s1);

   }
 
    public void close()
    {
        dbHelper.close();
    }
 
    public cData open() throws SQLException
    {
        // On first use the helper takes the database file from the app's assets under this name;
        // version 1 is passed as the schema version.
        dbHelper = new SQLiteAssetHelper(context,"scantoweb.db3",null, 1);
        db = dbHelper.getWritableDatabase();
        return this;
    }
 
    /**
     * For statements that return no rows. A SQLException propagates to the caller, so
     * initializeDB, addContent, duplicateCheck and resetDuplicate can throw it, while resetPage
     * catches it.
     */
    private void execSQL(String s)
    {
        try
        {	
        	if (bDisplayLog) Log.i("cDataEXEC", s);
            SQLiteStatement sqlite = db.compileStatement(s);
            sqlite.execute();
            sqlite.close();
           
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
 
        }
    } 


}
