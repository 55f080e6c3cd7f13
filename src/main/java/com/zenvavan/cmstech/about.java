/*
 * Backs a settings screen that loads scan options from the default SharedPreferences into its
 * widgets and writes them back through saveSettings when the user leaves with back or starts a
 * Scan to Configure upload. Toggle buttons for continuous and duplicate scanning write their
 * preference on every click, while the home URL, append text and suffix radio choice are kept only
 * in the widgets until saveSettings runs. The URL scan button launches LivePreviewActivity for a
 * result that fills the home URL field. Scan to Configure saves first, packs every stored
 * preference into a JSON payload, and sends it through AsyncSENDCONFIG; on a SUCCESS reply it
 * opens a browser page keyed by the generated id.
 */
package com.zenvavan.cmstech;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvavan.cmstech.barcodescanner.LivePreviewActivity;
import com.zenvavan.cmstech.data.WebService;
import com.zenvavan.cmstech.data.cData;
import com.google.firebase.FirebaseApp;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class about extends Activity {

    /**
     * Request code that ties startURLScanner's launch to the matching branch in onActivityResult;
     * both places must use the same value.
     */
    static final int BARCODE_SCAN_REQUEST = 309;
    /**
     * Holds only the most recent scanned URL; it is overwritten on every successful scan result.
     */
    String BARCODE_RESULT;

    EditText txtHomeURL;
    EditText txtAppend;
    Button btnScantoConfigure;
    ImageButton btnContinuous;
    ImageButton btnDuplicate;
    ImageButton btnDuplicateReset;
    RadioGroup radioSuffixGroup;


    /**
     * Static and public, so one flag is shared by every instance; as a static boolean it starts
     * false, so the gated log lines stay silent unless something sets it to true.
     */
    public static boolean bDisplayLog;
    /**
     * Static handle recreated on every onCreate; the duplicate-reset handler opens it, resets, and
     * closes it around each use.
     */
    private static cData oData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_scantoweb);


        // Initialised before anything else in the screen is built.
        FirebaseApp.initializeApp(this);


        // Needs the activity context, so it is built here rather than in the field declaration.
        oData = new cData(this);


        // CLEAR CACHE ---------------------------------------------------------------------------------------------------------------------------------------------------------
        ImageButton btnSettingsClearCache;
        btnSettingsClearCache = findViewById(R.id.btnSettingsClearCache);
        btnSettingsClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(about.this)
                        .setTitle("Clear cache")
                        .setMessage("Are you sure you want to clear the web cache?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // A throwaway WebView is enough because WebView's cache is shared
                                // across the app, so clearCache(true) on it also removes the
                                // cached disk files used by other WebViews.
                                WebView webview = new WebView(about.this);
                                webview.clearCache(true);
                            }})
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();

            }
        });


        // JAVASCRIPT ---------------------------------------------------------------------------------------------------------------------------------------------------------
        View btnJavaScript = findViewById(R.id.btnJavaScript);
        btnJavaScript.setOnClickListener(btnJavaScript_OnClick);


        // JAVASCRIPT HELP ---------------------------------------------------------------------------------------------------------------------------------------------------------
        View btnJavaScriptHelp = findViewById(R.id.btnSettingsJSHelp);
        btnJavaScriptHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activityChangeIntent = new Intent(Intent.ACTION_VIEW);
                activityChangeIntent.setData(Uri.parse("https://vendor.example/scantoweb/v5/stw_developerhelp.aspx")); startActivity(activityChangeIntent);
            }
        });


        // BARCODE SETTINGS ---------------------------------------------------------------------------------------------------------------------------------------------------------
        View BarcodeSettings = findViewById(R.id.btnSettingsBarcode);
        BarcodeSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code here executes on main thread after user presses button
                Intent activityChangeIntent = new Intent(v.getContext(), AppSettings.class);
                startActivity(activityChangeIntent);
            }
        });
        findViewById(R.id.btnSettingsContactUs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activityChangeIntent = new Intent(v.getContext(), ContactUs.class);
                startActivity(activityChangeIntent);
            }
        });
        findViewById(R.id.btnSettingsSupport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activityChangeIntent = new Intent(v.getContext(), Support.class);
                startActivity(activityChangeIntent);
            }
        });
        findViewById(R.id.btnSettingsPrivateLabel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activityChangeIntent = new Intent(v.getContext(), PrivateLabel.class);
                startActivity(activityChangeIntent);
            }
        });


        // SCAN TO CONFIGURE ---------------------------------------------------------------------------------------------------------------------------------------------------------
        btnScantoConfigure = findViewById(R.id.btnScantoConfigure);
        // Html.fromHtml turns each run of &emsp; entities into wide spaces, and the br tags split
        // the label into three indented lines.
        btnScantoConfigure.setText(Html.fromHtml("<div>" + "&emsp;" + "&emsp;" + "&emsp;" + "&emsp;" + "&emsp;" + "Create" + "<br/>" + "&emsp;" + "&emsp;" + "&emsp;" + "&emsp;" + "&emsp;" + "Scan to Configure" + "<br/>" + "&emsp;" + "&emsp;" + "&emsp;" + "&emsp;" + "&emsp;" + "barcode" + "</div>"));
        btnScantoConfigure.setOnClickListener(btnScanToConfigure_OnClick);


        // Must be looked up before the switch below and before saveSettings, which both read the
        // checked button from this group.
        radioSuffixGroup = findViewById(R.id.radioGroup);
        findViewById(R.id.btnScanURL).setOnClickListener(btnURLScan_OnClick);


        // Every setting on this screen is stored as a string in the default preferences file,
        // including numeric flags such as scan_suffix and repeat_scan.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // JAVASCRIPT ---------------------------------------------------------------------------------------------------------------------------------------------------------

        String sJavaScript = sharedPref.getString("javascript", getString(R.string.javascript_default));

        TextView txtJavascript = findViewById(R.id.txtJSCRIPT);
        txtJavascript.setText(sJavaScript);



        // end javascript

        txtHomeURL = findViewById(R.id.txtAddressSettings);
        // An empty default leaves the field blank when no home page has been stored yet.
        txtHomeURL.setText(sharedPref.getString("home_page", ""));

        // Scan Settings
        txtAppend = findViewById(R.id.txtAppendURL);
        txtAppend.setText(sharedPref.getString("append_url", ""));

        // Stored as a string, so it is parsed here; a missing value falls back to 0, which selects
        // radioButton0 below.
        int nSuffix = Integer.parseInt(sharedPref.getString("scan_suffix", "0"));

        ImageButton btnBack = findViewById(R.id.btnSettingsBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Set the RadioButton to the selected one
        switch (nSuffix) {
            // Maps the stored number to a radio id; for example a stored "6" checks radioButton6,
            // while 4 maps to radioButton40.
            case 0:
                radioSuffixGroup.check(R.id.radioButton0);
                break;
            case 1:
                radioSuffixGroup.check(R.id.radioButton1);
                break;
            case 2:
                radioSuffixGroup.check(R.id.radioButton2);
                break;
            case 3:
                radioSuffixGroup.check(R.id.radioButton3);
                break;
            case 4:
                radioSuffixGroup.check(R.id.radioButton40);
                break;
            case 6:
                radioSuffixGroup.check(R.id.radioButton6);
                break;
            // Any value with no case here, such as 5, leaves the group with no button checked.
            default:
                break;
        }

        // Writes the script back so the key exists even when only the default was read, which lets
        // getAll in Scan to Configure find and send it.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("javascript", sJavaScript);
        editor.apply();



        btnContinuous = findViewById(R.id.btnSettingsContinous);

        // Set the image to the current setting
        int nContinuous = Integer.parseInt(sharedPref.getString("repeat_scan", "0"));
        // Only the value 1 counts as on; any other stored value shows the unchecked image.
        if (nContinuous == 1) {
            btnContinuous.setImageResource(R.drawable.btn__checked40);
        } else {
            btnContinuous.setImageResource(R.drawable.btn__unchecked40);
        }

        // Listener for button continuous scan mode
        btnContinuous.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(v.getContext());

                // Reads the preference again on every click instead of keeping a field, so the
                // saved value is what gets flipped: 1 becomes 0, and anything else becomes 1.
                int nContinuous = Integer.parseInt(sharedPref.getString("repeat_scan", "0"));
                if (nContinuous == 1) {
                    nContinuous = 0;
                    btnContinuous.setImageResource(R.drawable.btn__unchecked40);
                } else {
                    nContinuous = 1;
                    btnContinuous.setImageResource(R.drawable.btn__checked40);
                }

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("repeat_scan", Integer.toString(nContinuous));
                editor.apply();
            }
        });
        // end continuous scan mode


        btnDuplicateReset = findViewById(R.id.btnSettingsDuplicateReset);
        // Listener for remove duplicates button click
        btnDuplicateReset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The open, reset and close calls run in this order on the UI thread, and the
                // confirmation dialog appears only after the reset returns.
                oData.open();
                oData.resetDuplicate();
                oData.close();

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("Scan to Web");
                builder.setMessage("Duplicate scans have been cleared.");
                builder.setPositiveButton("OK", null);
                builder.setCancelable(false);
                builder.show();
            }
        });

        // Set the image to the current setting
        btnDuplicate = findViewById(R.id.btnSettingsDuplicate);

        // Uses the same 1-means-on rule as the continuous toggle, under the duplicate_scan key.
        int nDuplicate = Integer.parseInt(sharedPref.getString("duplicate_scan", "0"));
        if (nDuplicate == 1) {
            btnDuplicate.setImageResource(R.drawable.btn__checked40);
        } else {
            btnDuplicate.setImageResource(R.drawable.btn__unchecked40);
        }

        // Listener for button duplicate scan mode
        btnDuplicate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(v.getContext());

                int nDuplicate = Integer.parseInt(sharedPref.getString("duplicate_scan", "0"));
                if (nDuplicate == 1) {
                    nDuplicate = 0;
                    btnDuplicate.setImageResource(R.drawable.btn__unchecked40);
                } else {
                    nDuplicate = 1;
                    btnDuplicate.setImageResource(R.drawable.btn__checked40);
                }

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("duplicate_scan", Integer.toString(nDuplicate));
                editor.apply();
            }
        });
        // end duplicate scan mode

    }

    // ********************************************************************************************************************************************
    //  BACK BUTTON
    // ********************************************************************************************************************************************
    @Override
    public void onBackPressed() {
        // Saving runs before super.onBackPressed finishes the activity, so edits to the text
        // fields and radio group are stored; the on-screen back button reaches this through
        // onBackPressed as well.
        saveSettings();

        super.onBackPressed();
    }

    // ********************************************************************************************************************************************
    //  ON ACTIVITY RESULT
    // ********************************************************************************************************************************************
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (bDisplayLog) {
            Log.i("Scan to Web", "--------------------------------------------------------- onActivityResult");
        }
        // Any exception while handling a result is caught and shown as a short toast instead of
        // leaving the handler.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case BARCODE_SCAN_REQUEST:
                    // Scanned to open URL
                    if (resultCode == RESULT_OK) {
                        // The scanner returns its text under the "result" extra; it only fills the
                        // field and is not stored until saveSettings runs.
                        BARCODE_RESULT = data.getStringExtra("result");
                        txtHomeURL.setText(BARCODE_RESULT);
                    }
                    break;

                default:
                    break;
            }

        } catch (Exception ex) {
            Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    private View.OnClickListener btnURLScan_OnClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (bDisplayLog) { Log.i("Scan to Web", "--------------------------------------------------------- btnURLScan_OnClick"); }
            startURLScanner();
        }
    };

    private void startURLScanner() {
        if (bDisplayLog) { Log.i("Scan to Web", "--------------------------------------------------------- startURLScanner"); }
        // The result comes back to onActivityResult under BARCODE_SCAN_REQUEST.
        startActivityForResult(new Intent(this , LivePreviewActivity.class), BARCODE_SCAN_REQUEST);
    }

    private View.OnClickListener btnScanToConfigure_OnClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (bDisplayLog) { Log.i("Scan to Web", "--------------------------------------------------------- btnScanToConfigure_OnClick"); }

            // Saves first, so the current field and radio values are in the preferences before
            // getAll builds the payload below.
            saveSettings();


            // Popup to ask user for info
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder.setTitle("Scan to Configure");

                builder.setMessage("Create a Scan to Configure barcode" + "\r\n\r\n" +
                        "Please enter a title and your email address (optional).");

            final EditText tTitle = new EditText(v.getContext());
            tTitle.setHint("Title");

            final EditText tEmail = new EditText(v.getContext());
            tEmail.setHint("Your email (optional)");
            tEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            LinearLayout layout = new LinearLayout(v.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);

            layout.addView(tTitle);
            layout.addView(tEmail);

            builder.setView(layout);

            // Callback
            DialogInterface.OnClickListener oButtonListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Returning here still lets the dialog close, because AlertDialog buttons
                    // dismiss by default, so an empty title sends nothing and the user has to
                    // press the button again.
                    if (tTitle.getText().length() == 0) {
                        return;  // don't allow scancode return if no title entered
                    }

                    // The random UUID becomes the config id in the payload and is also handed to
                    // AsyncSENDCONFIG, which puts it in the follow-up page URL.
                    String guid = UUID.randomUUID().toString();
                    String deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);


                    String strTitle = tTitle.getText().toString();
                    String strEmail = tEmail.getText().toString();

                    // Keys named here are left out of the values object; "settings" is the flag
                    // saveSettings writes, so it never appears in the payload.
                    String[] badvalues = {"variations_seed_native_stored", "use_old_scantoweb","license_check","settings" };

                    JSONObject config = new JSONObject();
                    JSONObject values = new JSONObject();
                    JSONArray configArray = new JSONArray();
                    JSONArray innerarray = new JSONArray();
                    JSONObject payload = new JSONObject();


                    try {
                        config.put("id", guid);
                        config.put("title", strTitle);
                        config.put("device", "ANDROID");
                        config.put("deviceid", deviceid);
                        config.put("email", strEmail);

                        // get all the stored preferences
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(about.this);

                        // SharedPreferences applies edits to its in-memory map at once, so getAll
                        // already sees what saveSettings just applied, even before the disk write
                        // finishes.
                        Map<String, ?> keys = sharedPref.getAll();

                        for(Map.Entry<String, ?> entry : keys.entrySet()) {
                            // The script goes on the top-level config object rather than into
                            // values, and every other kept entry is stored as its toString form,
                            // so a stored boolean true becomes the string "true".
                            if (entry.getKey().equals("javascript")) {
                                config.put("javascript", entry.getValue().toString());
                            } else {
                                if (!Arrays.asList(badvalues).contains(entry.getKey())) {
                                    values.put(entry.getKey(), entry.getValue().toString());
                                }
                            }
                        }

                        // The result nests as
                        // {"scantoweb":[{id,title,device,deviceid,email,javascript,values:[{key:value,...}]}]}.
                        innerarray.put(values);

                        config.put("values", innerarray);

                        configArray.put(config);

                        payload.put("scantoweb", configArray);

                    } catch (JSONException e) {
                        // A JSONException is only printed, and whatever was built before it is
                        // still sent below.
                        e.printStackTrace();
                    }
                    if (bDisplayLog) { Log.e("STW_JSON", payload.toString()); }

                    // Argument order matters: AsyncSENDCONFIG reads the payload from ids[0] and
                    // the id from ids[1].
                    new AsyncSENDCONFIG().execute(payload.toString(), guid);
                }
            };
            DialogInterface.OnClickListener oButtonListenerCancel = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };

            builder.setPositiveButton("OK", oButtonListener);
            builder.setNegativeButton("Cancel", oButtonListenerCancel);

            builder.show();
        }
    };


// ********************************************************************************************************************************************
//  JAVASCRIPT DIALOG
// ********************************************************************************************************************************************

    private View.OnClickListener btnJavaScript_OnClick = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            openDialog();

        }
    };

    private void openDialog(){
        // Inflated with no parent because the view is handed to the dialog builder through
        // setView.
        View JSDialog = LayoutInflater.from(this).inflate(R.layout.javascript_dialog,null);
        final EditText JSEditText = JSDialog.findViewById(R.id.txtJavaScript);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(about.this);
        // Opens the editor on the saved script, or the default resource string when none is
        // stored.
        String sJavaScript = sharedPref.getString("javascript", getString(R.string.javascript_default));
        JSEditText.setText(sJavaScript);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(JSDialog);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String strJavaScript = JSEditText.getText().toString();
                if (bDisplayLog) {Log.i("Scan to Web", "JAVASCRIPT TO SAVE: " + strJavaScript); }

                // Saving updates the preference, the label on this screen, and then selects suffix
                // option 2, which runs the saved script after a scan.
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("javascript", strJavaScript);
                editor.apply();

                // Refreshes the label set in onCreate, so the screen shows the new script without
                // reloading.
                TextView txtJavascript = findViewById(R.id.txtJSCRIPT);
                txtJavascript.setText(strJavaScript);

                Toast.makeText(getApplicationContext(), "JavaScript saved.", Toast.LENGTH_SHORT).show();

                // Checking the button changes only the radio group; scan_suffix is written later,
                // when saveSettings runs.
                RadioButton RB2 = findViewById(R.id.radioButton2);
                RB2.setChecked(true);

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel leaves the stored script and the label unchanged.
                Toast.makeText(about.this, "Canceled", Toast.LENGTH_LONG).show();
            }
        });
        builder.show();
    }

    // ********************************************************************************************************************************************
    //  SAVE SETTINGS
    // ********************************************************************************************************************************************
    private void saveSettings() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();

        // An empty field skips the write, so clearing the home URL keeps the previously stored
        // page rather than erasing it.
        String strTemp = txtHomeURL.getText().toString();
        if (strTemp.length() >= 1) {
            if (!strTemp.startsWith("http")) {
                strTemp = "http://" + strTemp;
            }

            editor.putString("home_page", strTemp);
        }

        // Unlike the home page, the append text is always written, so an empty field stores an
        // empty string.
        editor.putString("append_url", txtAppend.getText().toString());

        // Get the suffix
        int selectedId = radioSuffixGroup.getCheckedRadioButtonId();
        // The value saved for scan_suffix is the checked button's tag text, not its view id, which
        // matches the number that onCreate's switch reads back.
        RadioButton RB_Suffix = findViewById(selectedId);

        String sSuffix =  RB_Suffix.getTag().toString();
        if (bDisplayLog) { Log.i("SCAN TO WEB", "(((((((((((((((((((((((((((((((((((((((((((((((((((((((((((("); }
        if (bDisplayLog) { Log.i("SCAN TO WEB", "Radio selected: " + sSuffix); }
        if (bDisplayLog) { Log.i("SCAN TO WEB", ")))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))"); }

        editor.putString("scan_suffix", sSuffix);

        // Written on every save and excluded from the Scan to Configure payload by the badvalues
        // list.
        editor.putString("settings", "true");

        // Apply the edits!
        editor.apply();
    }

    /**
     * Sends the payload off the UI thread, then in onPostExecute either opens the configuration
     * page or shows an error toast.
     */
    private class AsyncSENDCONFIG extends AsyncTask<String, Void, Void> {

        String configureid;
        String sResponse;
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... ids) {

            // This happens in the background
            configureid = ids[1];

            // Runs on a background thread; the endpoint comes from the webserviceurl string
            // resource, and the reply is kept for onPostExecute.
            sResponse = WebService.sendConfigure(ids[0], getResources().getString(R.string.webserviceurl));

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void unused) {
            Log.i("RemotePro","WebService = " + sResponse);

            // Only a reply that begins with SUCCESS opens the browser; every other reply ends in
            // the error toast.
            if (sResponse.startsWith("SUCCESS")) {

                // Uses the same GUID that was sent as the config id, so the opened page refers to
                // the configuration just uploaded.
                String sfinalurl = getResources().getString(R.string.webserver) + "barcode/scantoconfigure_stw.aspx?configureid=" + configureid;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sfinalurl));
                startActivity(i);


            } else {
                // The raw reply is logged only when bDisplayLog is on, but the user always gets
                // the generic error toast.
                if (bDisplayLog) {Log.e("STWCONFIG", sResponse); }
                Toast.makeText(about.this.getBaseContext(), "An error occurred, please try again", Toast.LENGTH_SHORT).show();
            }

        }
    }


}
