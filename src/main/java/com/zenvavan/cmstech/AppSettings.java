/*
 * Shows and edits the scanner and browser preferences kept in the default SharedPreferences.
 * onCreate reads each stored string into a text field, radio group or CheckedTextView, and
 * saveSettings writes the state of those views back under the same keys, so the two methods must
 * agree on keys and encodings. Saving happens on the header back button, the system back action
 * and the restart button, and restart then relaunches Startup. Flags are stored as the strings "0"
 * and "1", and radio choices as the tag text of the checked button.
 */
package com.zenvavan.cmstech;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class AppSettings extends Activity {

	/**
	 * Views are kept as fields because saveSettings reads them long after onCreate, so
	 * saveSettings needs onCreate to have run first.
	 */
	RadioGroup radioBarcodeGroup, radioHiddenCharactersGroup, radioEngineGroup, radioTargetGroup;
	EditText txtPrompt, txtscanPrefix, txtscanSuffix, txtscanStripEnd, txtscanStripFront;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_settings);

		// Preferences are read once here; later edits to the views are only persisted by
		// saveSettings.
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		//scanner app information page
		Button btnScannerMoreInfo = findViewById(R.id.btnScannerMoreInfo);
		btnScannerMoreInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens an external information page with ACTION_VIEW, so whichever browser
				// handles the link shows it outside this app.
				Intent Browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/scantoweb/androidscannerapps.aspx"));
				startActivity(Browse);
			}
		});

		//restart app
		Button btnRestartMe = findViewById(R.id.btnRestartMe);
		btnRestartMe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saving comes first so the edits are in the preferences before the restart;
				// apply() updates the in-memory values at once, so reads after this call already
				// see them.
				saveSettings();
				// Starts Startup on top of this screen without finishing it.
				doRestart(AppSettings.this);
			}
		});
		Button btnClearCache = findViewById(R.id.btnClearCache);
		btnClearCache.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(AppSettings.this)
					.setTitle("Clear cache")
					.setMessage("Are you sure you want to clear the web cache?")
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// A throwaway WebView is created only to call clearCache(true); the
							// WebView cache is shared by the whole app, and true also removes the
							// cached disk files.
							WebView wv = new WebView(AppSettings.this);
							wv.clearCache(true);
						}
					})
					.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						// Nothing to do; the dialog dismisses itself when either button is
						// pressed.
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setIcon(android.R.drawable.ic_dialog_alert).show();
			}
		});

		ImageButton btnBack = findViewById(R.id.btnAppSettingsBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Routed through onBackPressed so the header button saves exactly like the system
				// back action.
				onBackPressed();
			}
		});

		txtPrompt = findViewById(R.id.txtScannerPrompt);
		txtPrompt.setText(defaultSharedPreferences.getString("scanner_prompt_default", "Scan a barcode"));

		txtscanPrefix = findViewById(R.id.txtPrefix);
		txtscanPrefix.setText(defaultSharedPreferences.getString("scan_resultprefix", ""));

		txtscanSuffix = findViewById(R.id.txtSuffix);
		txtscanSuffix.setText(defaultSharedPreferences.getString("scan_resultsuffix", ""));

		txtscanStripEnd = findViewById(R.id.txtStripEnd);
		// Strip counts are stored as text with "0" as default; note the front count uses the key
		// "scan_stringfront", and saveSettings writes the same key.
		txtscanStripEnd.setText(defaultSharedPreferences.getString("scan_stripend", "0"));

		txtscanStripFront = findViewById(R.id.txtStripFront);
		txtscanStripFront.setText(defaultSharedPreferences.getString("scan_stringfront", "0"));

		radioBarcodeGroup = findViewById(R.id.radioGroupBarcode);
		// The stored string is parsed as an int and mapped to one of five buttons; a value outside
		// 0 to 4 leaves no button checked. saveSettings stores the checked button's tag, so each
		// tag must be the digit of its case here, e.g. tag "3" for radioButtonBC3.
		switch (Integer.parseInt(defaultSharedPreferences.getString("barcode_type", "0"))) {
			case 0:
				radioBarcodeGroup.check(R.id.radioButtonBC0);
				break;
			case 1:
				radioBarcodeGroup.check(R.id.radioButtonBC1);
				break;
			case 2:
				radioBarcodeGroup.check(R.id.radioButtonBC2);
				break;
			case 3:
				radioBarcodeGroup.check(R.id.radioButtonBC3);
				break;
			case 4:
				radioBarcodeGroup.check(R.id.radioButtonBC4);
				break;
		}

		radioHiddenCharactersGroup = findViewById(R.id.radioGroupHidden);
		// Same scheme as the barcode group, for the values 0 to 2.
		switch (Integer.parseInt(defaultSharedPreferences.getString("hidden_characters", "0"))) {
			case 0:
				radioHiddenCharactersGroup.check(R.id.radioButtonHidden0);
				break;
			case 1:
				radioHiddenCharactersGroup.check(R.id.radioButtonHidden1);
				break;
			case 2:
				radioHiddenCharactersGroup.check(R.id.radioButtonHidden2);
				break;
		}

		radioTargetGroup = findViewById(R.id.radioGroupTarget);
		// Same scheme again, for the values 0 and 1.
		switch (Integer.parseInt(defaultSharedPreferences.getString("hyperlink_target_destination", "0"))) {
			case 0:
				radioTargetGroup.check(R.id.radioButtonTarget0);
				break;
			case 1:
				radioTargetGroup.check(R.id.radioButtonTarget1);
				break;
		}

		// Any nonzero value counts as on, e.g. "2" checks the box, but saveSettings writes it back
		// as "1".
		int cam = Integer.parseInt(defaultSharedPreferences.getString("camera_pos", "0"));
		final CheckedTextView ctv = findViewById(R.id.chkFrontCamera);
		if (cam == 0) {
			ctv.setChecked(false);
		} else {
			ctv.setChecked(true);
		}
		// CheckedTextView does not toggle itself when clicked, so this listener flips the check
		// mark; the new state is only stored when saveSettings runs.
		ctv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ctv.isChecked()) {
					ctv.setChecked(false);
				} else {
					ctv.setChecked(true);
				}
			}
		});


		int old = Integer.parseInt(defaultSharedPreferences.getString("use_old_scantoweb", "0"));
		final CheckedTextView cOLD = findViewById(R.id.chkOldBrowser);
		if (old == 0) {
			cOLD.setChecked(false);
		} else {
			cOLD.setChecked(true);
		}
		cOLD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cOLD.isChecked()) {
					cOLD.setChecked(false);
				} else {
					cOLD.setChecked(true);
				}
			}
		});


		// Defaults to "1", so the beep box starts checked when the key has never been written.
		int beep = Integer.parseInt(defaultSharedPreferences.getString("scanner_beep", "1"));
		final CheckedTextView chkBeep = findViewById(R.id.chkScanBeep);
		if (beep == 0) {
			chkBeep.setChecked(false);
		} else {
			chkBeep.setChecked(true);
		}
		chkBeep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chkBeep.isChecked()) {
					chkBeep.setChecked(false);
				} else {
					chkBeep.setChecked(true);
				}
			}
		});

		int cached = Integer.parseInt(defaultSharedPreferences.getString("use_cached", "0"));
		final CheckedTextView chkCached = findViewById(R.id.chkCached);
		if (cached == 0) {
			chkCached.setChecked(false);
		} else {
			chkCached.setChecked(true);
		}
		chkCached.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chkCached.isChecked()) {
					chkCached.setChecked(false);
				} else {
					chkCached.setChecked(true);
				}
			}
		});

		// Also defaults to "1", so the box starts checked when the key is absent.
		int text = Integer.parseInt(defaultSharedPreferences.getString("textarea_append", "1"));
		final CheckedTextView chkText = findViewById(R.id.chkTextArea);
		if (text == 0) {
			chkText.setChecked(false);
		} else {
			chkText.setChecked(true);
		}
		chkText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chkText.isChecked()) {
					chkText.setChecked(false);
				} else {
					chkText.setChecked(true);
				}
			}
		});

		int scan = Integer.parseInt(defaultSharedPreferences.getString("scanner_engine", "0"));
		Log.i("SCAN TO WEB", "ENGINE " + scan);
		radioEngineGroup = findViewById(R.id.radioGroupScanner);
		// Engine values 0 to 2 select a button; any other value leaves the group unchecked.
		switch (scan) {
			case 0:
				radioEngineGroup.check(R.id.radioScanner0);
				break;
			case 1:
				radioEngineGroup.check(R.id.radioScanner1);
				break;
			case 2:
				radioEngineGroup.check(R.id.radioScanner2);
				break;
		}
	}


	/**
	 * Gathers every view into one editor and commits them together with a single apply, so no
	 * partial set of keys is written.
	 */
	public void saveSettings() {
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = defaultSharedPreferences.edit();

		editor.putString("scanner_prompt_default", txtPrompt.getText().toString());

		String temp = txtscanStripFront.getText().toString();

		// An empty field is stored as "0", matching the load default, e.g. a cleared front field
		// is saved as "0" rather than "".
		if (temp.length() == 0) {
			temp = "0";
		}

		editor.putString("scan_stringfront", temp);

		temp = txtscanStripEnd.getText().toString();

		if (temp.length() == 0) {
			temp = "0";
		}

		editor.putString("scan_stripend", temp);
		editor.putString("scan_resultsuffix", txtscanSuffix.getText().toString());
		editor.putString("scan_resultprefix", txtscanPrefix.getText().toString());

		// The tag text, not the view id, is what gets stored, which keeps the saved value equal to
		// the number onCreate switches on.
		RadioButton radioButton = findViewById(radioBarcodeGroup.getCheckedRadioButtonId());
		editor.putString("barcode_type", radioButton.getTag().toString());

		radioButton = findViewById(radioHiddenCharactersGroup.getCheckedRadioButtonId());
		editor.putString("hidden_characters", radioButton.getTag().toString());

		// Looked up again by id because the CheckedTextViews are locals in onCreate, not fields.
		final CheckedTextView chkFC = findViewById(R.id.chkFrontCamera);

		if (chkFC.isChecked()) {
			editor.putString("camera_pos", "1");
		} else {
			editor.putString("camera_pos", "0");
		}

		final CheckedTextView chkBeep = findViewById(R.id.chkScanBeep);

		if (chkBeep.isChecked()) {
			editor.putString("scanner_beep", "1");
		} else {
			editor.putString("scanner_beep", "0");
		}

		final CheckedTextView chkCached = findViewById(R.id.chkCached);

		if (chkCached.isChecked()) {
			editor.putString("use_cached", "1");
		} else {
			editor.putString("use_cached", "0");
		}

		final CheckedTextView chkText = findViewById(R.id.chkTextArea);

		if (chkText.isChecked()) {
			editor.putString("textarea_append", "1");
		} else {
			editor.putString("textarea_append", "0");
		}

		final CheckedTextView chkold = findViewById(R.id.chkOldBrowser);

		if (chkold.isChecked()) {
			editor.putString("use_old_scantoweb", "1");
		} else {
			editor.putString("use_old_scantoweb", "0");
		}

		radioButton = findViewById(radioEngineGroup.getCheckedRadioButtonId());
		editor.putString("scanner_engine", radioButton.getTag().toString());

		radioButton = findViewById(radioTargetGroup.getCheckedRadioButtonId());
		editor.putString("hyperlink_target_destination", radioButton.getTag().toString());

		// Set to "true" on every save; nothing in this class reads it.
		editor.putString("settings", "true");
		// apply() updates the in-memory preferences immediately and writes to disk in the
		// background.
		editor.apply();
	}

	/**
	 * Static so any Context can trigger it; the Intent targets Startup through the application
	 * context.
	 */
	public static void doRestart(Context c) {
		c.startActivity(new Intent(c.getApplicationContext(), Startup.class));
	}
	@Override
	public void onBackPressed() {
		// Saving before the superclass call keeps the values written before the activity finishes.
		saveSettings();
		super.onBackPressed();
	}
}
