/*
 * Entry screen that sets the use_journeyscanner preference to "1" on every creation and then
 * starts ScanBrowser.
 */
package com.zenvavan.cmstech;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

public class Startup extends AppCompatActivity {
    public static final String TAG = "CMS Request";
    /**
     * Static flag defaulting to false; nothing in this file reads it.
     */
    public static boolean bDisplayLog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        // Written unconditionally, so any earlier value is overwritten each time, including after
        // AppSettings.doRestart.
        editor.putString("use_journeyscanner", "1");
        editor.apply();

        Intent intent = new Intent(Startup.this, ScanBrowser.class);
        startActivity(intent);
    }
}
