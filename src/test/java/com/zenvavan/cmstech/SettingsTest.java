/*
 * Robolectric tests for the about settings screen and AppSettings. Each test seeds the default
 * SharedPreferences, builds the activity so it reads them into its widgets, changes some widgets,
 * and checks what the screen writes back, mostly on back press or on a button click. Every value
 * is stored as a string, including numbers and "0"/"1" flags. Other tests follow clicks into a
 * dialog, the duplicate store in cData, the scanner activity's result, and the screens and web
 * pages the buttons open.
 */
package com.zenvavan.cmstech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.zenvavan.cmstech.barcodescanner.LivePreviewActivity;
import com.zenvavan.cmstech.data.cData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The same default preferences file the activities read; Robolectric clears it between tests,
     * so each test starts with no stored settings.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private void set(String... keyValues) {
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < keyValues.length; i += 2) {
            editor.putString(keyValues[i], keyValues[i + 1]);
        }
        // commit writes synchronously, so the values are in place before the activity is built and
        // reads them.
        editor.commit();
    }

    /**
     * Casts to TextView, so the id must name a TextView or a subclass such as EditText.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Checkable covers the RadioButton and CheckBox widgets checked here.
     */
    private static boolean checked(Activity activity, int id) {
        return ((android.widget.Checkable) activity.findViewById(id)).isChecked();
    }

    @Test
    public void aboutShowsTheSettingsAndSavesThemOnBack() {
        set("home_page", "http://cms.local", "append_url", "http://cms.local/find?c=", "scan_suffix", "6");
        about screen = Robolectric.buildActivity(about.class).setup().get();
        assertEquals("http://cms.local", text(screen, R.id.txtAddressSettings));
        assertEquals("http://cms.local/find?c=", text(screen, R.id.txtAppendURL));
        assertTrue(checked(screen, R.id.radioButton6));
        // No javascript value was seeded, so this is the script the screen shows when none is
        // stored.
        assertEquals("alert('stwbarcode');", text(screen, R.id.txtJSCRIPT));

        ((EditText) screen.findViewById(R.id.txtAddressSettings)).setText("new.cms.local");
        ((RadioButton) screen.findViewById(R.id.radioButton1)).setChecked(true);
        screen.onBackPressed();
        assertEquals("http://new.cms.local", prefs.getString("home_page", null));
        assertEquals("1", prefs.getString("scan_suffix", null));
        assertEquals("http://cms.local/find?c=", prefs.getString("append_url", null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void continuousAndDuplicateToggles() {
        about screen = Robolectric.buildActivity(about.class).setup().get();
        // Each click flips repeat_scan: unset gives "1" on the first click, and "0" on the second.
        screen.findViewById(R.id.btnSettingsContinous).performClick();
        assertEquals("1", prefs.getString("repeat_scan", null));
        screen.findViewById(R.id.btnSettingsContinous).performClick();
        assertEquals("0", prefs.getString("repeat_scan", null));
        screen.findViewById(R.id.btnSettingsDuplicate).performClick();
        assertEquals("1", prefs.getString("duplicate_scan", null));
    }

    @Test
    public void resetDuplicatesEmptiesTheStore() {
        about screen = Robolectric.buildActivity(about.class).setup().get();
        // Records "R1" as seen through a separate cData, so the reset below has an entry to clear.
        cData data = new cData(screen).open();
        data.duplicateCheck("R1");
        data.close();

        screen.findViewById(R.id.btnSettingsDuplicateReset).performClick();
        // The reset reports its result in an alert dialog, and this reads that dialog's message.
        assertEquals("Duplicate scans have been cleared.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        data.open();
        // After the reset, "R1" counts as new again, so duplicateCheck returns false.
        assertFalse(data.duplicateCheck("R1"));
        data.close();
    }

    @Test
    public void savedScriptIsTheOneRunAfterAScan() {
        about screen = Robolectric.buildActivity(about.class).setup().get();
        screen.findViewById(R.id.btnJavaScript).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txtJavaScript)).setText("check('stwbarcode');");
        // The dialog's positive button saves the edited script to the "javascript" preference and
        // to the label on the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main looper by the click before the checks read its results.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("check('stwbarcode');", prefs.getString("javascript", null));
        assertEquals("check('stwbarcode');", text(screen, R.id.txtJSCRIPT));
        screen.onBackPressed();
        // No suffix was stored and no radio button was chosen here, yet back press stores "2",
        // which is the screen's default.
        assertEquals("2", prefs.getString("scan_suffix", null));
    }

    @Test
    public void urlScannerFillsTheHomePage() {
        about screen = Robolectric.buildActivity(about.class).setup().get();
        screen.findViewById(R.id.btnScanURL).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LivePreviewActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code travels with the started intent, and receiveResult below hands back
        // that same intent so the result is routed to this request.
        assertEquals(309, started.requestCode);

        LivePreviewActivity scanner = Robolectric.buildActivity(LivePreviewActivity.class, started.intent).setup().get();
        // Feeds a decoded QR result straight to the scanner without a camera, after which the
        // scanner must finish with RESULT_OK and report the format name in "barcode_type".
        scanner.barcodeResult(new BarcodeResult(new Result("http://scanned.cms.local", null, null, BarcodeFormat.QR_CODE), null));
        assertTrue(scanner.isFinishing());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("QR_CODE", result.getStringExtra("barcode_type"));

        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals("http://scanned.cms.local", text(screen, R.id.txtAddressSettings));
    }

    @Test
    public void aboutLinksToHelpAndBarcodeSettings() {
        about screen = Robolectric.buildActivity(about.class).setup().get();
        screen.findViewById(R.id.btnSettingsJSHelp).performClick();
        // The script help button opens a web page, while the barcode settings button opens
        // AppSettings by its explicit component.
        assertEquals("https://vendor.example/scantoweb/v5/stw_developerhelp.aspx", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.btnSettingsBarcode).performClick();
        assertEquals(AppSettings.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutOpensContactUsSupportAndPrivateLabel() {
        about screen = Robolectric.buildActivity(about.class).setup().get();
        screen.findViewById(R.id.btnSettingsContactUs).performClick();
        assertEquals(ContactUs.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.btnSettingsSupport).performClick();
        assertEquals(Support.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.btnSettingsPrivateLabel).performClick();
        assertEquals(PrivateLabel.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appSettingsShownAndSavedOnBack() {
        set("scanner_prompt_default", "Scan it", "scan_resultprefix", "<", "scan_resultsuffix", ">",
                "scan_stripend", "2", "scan_stringfront", "3", "barcode_type", "3", "hidden_characters", "1",
                "hyperlink_target_destination", "1", "camera_pos", "1", "use_old_scantoweb", "1", "scanner_beep", "0",
                "use_cached", "1", "textarea_append", "0", "scanner_engine", "2");
        // Each seeded string maps to a widget. barcode_type "3" checks radioButtonBC3,
        // scanner_engine "2" checks radioScanner2, "1" checks a box and "0" leaves it clear, so
        // beep and text-area are shown unchecked.
        AppSettings screen = Robolectric.buildActivity(AppSettings.class).setup().get();
        assertEquals("Scan it", text(screen, R.id.txtScannerPrompt));
        assertEquals("<", text(screen, R.id.txtPrefix));
        assertEquals(">", text(screen, R.id.txtSuffix));
        assertEquals("2", text(screen, R.id.txtStripEnd));
        assertEquals("3", text(screen, R.id.txtStripFront));
        assertTrue(checked(screen, R.id.radioButtonBC3));
        assertTrue(checked(screen, R.id.radioButtonHidden1));
        assertTrue(checked(screen, R.id.radioButtonTarget1));
        assertTrue(checked(screen, R.id.radioScanner2));
        assertTrue(checked(screen, R.id.chkFrontCamera));
        assertTrue(checked(screen, R.id.chkOldBrowser));
        assertFalse(checked(screen, R.id.chkScanBeep));
        assertTrue(checked(screen, R.id.chkCached));
        assertFalse(checked(screen, R.id.chkTextArea));

        ((EditText) screen.findViewById(R.id.txtStripFront)).setText("");
        // performClick toggles a checkbox, so beep goes from "0" to "1" and cached from "1" to
        // "0".
        screen.findViewById(R.id.chkScanBeep).performClick();
        screen.findViewById(R.id.chkCached).performClick();
        ((RadioButton) screen.findViewById(R.id.radioButtonBC4)).setChecked(true);
        ((RadioButton) screen.findViewById(R.id.radioScanner0)).setChecked(true);
        // Back writes every setting, so the untouched ones must come back with their seeded
        // values.
        screen.onBackPressed();

        assertEquals("blank strip count", "0", prefs.getString("scan_stringfront", null));
        assertEquals("2", prefs.getString("scan_stripend", null));
        assertEquals("1", prefs.getString("scanner_beep", null));
        assertEquals("0", prefs.getString("use_cached", null));
        assertEquals("4", prefs.getString("barcode_type", null));
        assertEquals("0", prefs.getString("scanner_engine", null));
        assertEquals("1", prefs.getString("hidden_characters", null));
        assertEquals("1", prefs.getString("hyperlink_target_destination", null));
        assertEquals("1", prefs.getString("camera_pos", null));
        assertEquals("1", prefs.getString("use_old_scantoweb", null));
        assertEquals("0", prefs.getString("textarea_append", null));
        assertEquals("Scan it", prefs.getString("scanner_prompt_default", null));
    }

    @Test
    public void appSettingsButtons() {
        AppSettings screen = Robolectric.buildActivity(AppSettings.class).setup().get();
        ((EditText) screen.findViewById(R.id.txtScannerPrompt)).setText("New prompt");
        // Restart saves the edited prompt before it starts Startup, which is why the new prompt is
        // already stored when the next intent is read.
        screen.findViewById(R.id.btnRestartMe).performClick();
        assertEquals("New prompt", prefs.getString("scanner_prompt_default", null));
        assertEquals(Startup.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.btnScannerMoreInfo).performClick();
        assertEquals("https://vendor.example/scantoweb/androidscannerapps.aspx", shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
