package com.zenvavan.cmstech.cmsnotifications;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Gets this device's FCM registration token and stores it under registrationID, which ScanBrowser
 * hands to the page as inputAppToken. A failure is logged and leaves registrationID unset.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = Tasks.await(FirebaseMessaging.getInstance().getToken());
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("registrationID", token).apply();
        } catch (Exception e) {
            Log.e(TAG, "Failed to complete registration", e);
        }
    }
}
