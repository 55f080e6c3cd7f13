/*
 * Drives ScanBrowser the way a user and a page would, under Robolectric. Each test writes
 * preferences, starts the activity, clicks toolbar buttons, and feeds scanner results back through
 * the shadow's receiveResult. The page's side is played by calling the scantowebjs interface or by
 * answering the last evaluateJavascript callback. Assertions read the active WebView's shadow: the
 * last loaded address, the last evaluated script and its callback. They also read the intents the
 * activity started, the clipboard and the latest alert dialog.
 */
package com.zenvavan.cmstech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.zxing.client.android.Intents;
import com.zenvavan.cmstech.barcodescanner.LivePreviewActivity;
import com.zenvavan.cmstech.customscanner.ios_scanner;
import com.zenvavan.cmstech.data.cData;
import com.zenvavan.cmstech.data.cSubscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ScanBrowserTest {

    /**
     * Address the launch and home tests expect whenever no home page is stored, so it has to match
     * what ScanBrowser falls back to.
     */
    private static final String DEFAULT_URL = "https://request.cms-host.example";

    private SharedPreferences prefs;
    private ScanBrowser browser;

    @Before
    public void setUp() {
        // This is the store ScanBrowser reads. Several tests write to it after start(), which
        // works because those settings are read when a scan or click happens, not only at
        // creation.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private void start() {
        // setup() runs create, start, resume and makes the window visible, so toolbar views can be
        // clicked right away.
        browser = Robolectric.buildActivity(ScanBrowser.class).setup().get();
    }

    private ShadowWebView page() {
        // ACTIVE_BROWSER is whichever tab is in front, so these helpers follow a newly opened tab
        // automatically.
        return shadowOf(browser.ACTIVE_BROWSER);
    }

    private Intent pressScan() {
        browser.findViewById(R.id.scanbrowser_btnScan2).performClick();
        // The scan button starts the scanner for a result. The intent returned here must be handed
        // back to receiveResult so the request code matches.
        return shadowOf(browser).getNextStartedActivityForResult().intent;
    }

    /** The scanner returns the barcode, then the page reports its active field, as a page would. */
    private void scan(Intent scanner, String barcode, String activeField) {
        Intent result = new Intent();
        // SCAN_RESULT is the extra used by the zxing route. LivePreviewActivity answers under
        // "result" instead.
        result.putExtra("SCAN_RESULT", barcode);
        // The barcode is not written right away. ScanBrowser first loads a javascript: URL that
        // calls stwActiveField with the focused field, and the assertion checks for that URL
        // before the callback is played.
        shadowOf(browser).receiveResult(scanner, Activity.RESULT_OK, result);
        // stwActiveField takes text shaped "document.|name", with the field name after the bar.
        // With "undefined" or an empty name, ScanBrowser chooses the field itself.
        assertTrue(page().getLastLoadedUrl().contains("window.scantowebjs.stwActiveField"));
        ((ScanBrowser.MyJavaScriptInterface) page().getJavascriptInterface("scantowebjs"))
                .stwActiveField("document.|" + activeField);
    }

    /** Answers the last script the app ran in the page and returns that script. */
    private String pageAnswers(String value) {
        // Read before answering, because answering can make ScanBrowser run another script and
        // replace the last one.
        String script = page().getLastEvaluatedJavascript();
        // WebView delivers results JSON-encoded, so a string answer arrives quoted, as in
        // "\"qty\"", and an empty page answer arrives as "\"\"".
        page().getLastEvaluatedJavascriptCallback().onReceiveValue(value);
        return script;
    }

    private void set(String... keyValues) {
        SharedPreferences.Editor editor = prefs.edit();
        // Arguments come in key, value pairs; an odd count runs past the end of the array on the
        // last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            editor.putString(keyValues[i], keyValues[i + 1]);
        }
        // commit() writes synchronously, so ScanBrowser sees the value on its next read in the
        // same test.
        editor.commit();
    }

    private static void idle() {
        // Runs whatever ScanBrowser posted to the main looper, so that posted work, such as
        // dialogs, is done before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchOpensScanBrowserWhichLoadsTheCmsAddress() {
        // Startup is built here without the launcher intent and still starts ScanBrowser.
        Startup startup = Robolectric.buildActivity(Startup.class).setup().get();
        Intent next = shadowOf(startup).getNextStartedActivity();
        assertEquals(ScanBrowser.class.getName(), next.getComponent().getClassName());
        // Startup stores "1". An unset value also leads to ios_scanner, while "0" switches the
        // scan button to LivePreviewActivity.
        assertEquals("1", prefs.getString("use_journeyscanner", null));

        browser = Robolectric.buildActivity(ScanBrowser.class, next).setup().get();
        WebView main = browser.cmsMainWebView;
        assertEquals(DEFAULT_URL, shadowOf(main).getLastLoadedUrl());
        assertTrue(main.getSettings().getUserAgentString().startsWith("scan_to_web "));
        // The page reaches the app only through this interface name, and scan() depends on it
        // being registered.
        assertTrue(shadowOf(main).getJavascriptInterface("scantowebjs") instanceof ScanBrowser.MyJavaScriptInterface);
    }

    @Test
    public void scanThroughTheEmbeddedZxingScannerReachesTheFieldFormatted() {
        set("scanner_prompt_default", "Scan the part", "barcode_type", "1", "camera_pos", "1", "scanner_beep", "0",
                "scan_resultprefix", "P-", "scan_resultsuffix", "-S", "scan_stripend", "1", "scan_stringfront", "2");
        // Each setting maps to a visible extra: barcode_type "1" limits formats to QR_CODE,
        // camera_pos "1" gives camera id 1, and scanner_beep "0" turns the beep off.
        start();
        Intent scanner = pressScan();
        assertEquals(ios_scanner.class.getName(), scanner.getComponent().getClassName());
        assertEquals("Scan the part", scanner.getStringExtra(Intents.Scan.PROMPT_MESSAGE));
        assertEquals("QR_CODE", scanner.getStringExtra(Intents.Scan.FORMATS));
        assertEquals(1, scanner.getIntExtra(Intents.Scan.CAMERA_ID, -1));
        assertFalse(scanner.getBooleanExtra(Intents.Scan.BEEP_ENABLED, true));

        // Worked example: scan_stringfront 2 drops "XX" and scan_stripend 1 drops "Z", leaving
        // ABCD. Prefix P- and suffix -S then give P-ABCD-S.
        scan(scanner, "XXABCDZ", "partno");
        String script = page().getLastEvaluatedJavascript();
        // The field is looked up by name in single quotes, and the value is written in double
        // quotes.
        assertTrue(script, script.contains("getElementsByName('partno')"));
        assertTrue(script, script.contains("value = \"P-ABCD-S\""));
    }

    @Test
    public void formatScannerresultRules() {
        start();
        set("hidden_characters", "1");
        // hidden_characters 1 shows the group separator (0x1D) as <GS> and the record separator
        // (0x1E) as <RS>, while 2 removes both.
        assertEquals("A<GS>B<RS>C", browser.formatScannerresult("A\u001dB\u001eC"));
        set("hidden_characters", "2");
        assertEquals("ABC", browser.formatScannerresult("A\u001dB\u001eC"));
        set("hidden_characters", "0", "scan_stripend", "5", "scan_stringfront", "5");
        // Trimming 5 from each end of a 3-character value would pass its length, so nothing at all
        // is trimmed.
        assertEquals("too short is left whole", "ABC", browser.formatScannerresult("ABC"));
    }

    @Test
    public void testingScannerResultReachesThePage() {
        set("scanner_engine", "99");
        // scanner_engine "99" makes the scan button start scanner_testing.
        start();
        Intent scanner = pressScan();
        assertEquals(scanner_testing.class.getName(), scanner.getComponent().getClassName());
        scanner_testing testing = Robolectric.buildActivity(scanner_testing.class, scanner).setup().get();
        // scanner_testing sets its result and finishes during setup(), so that result can be read
        // straight away.
        assertTrue(testing.isFinishing());

        // Its own result code and intent are passed back, so the test follows whatever
        // scanner_testing returned.
        shadowOf(browser).receiveResult(scanner, shadowOf(testing).getResultCode(), shadowOf(testing).getResultIntent());
        ((ScanBrowser.MyJavaScriptInterface) page().getJavascriptInterface("scantowebjs")).stwActiveField("document.|note");
        // No check of the javascript: URL is made here; the fixed text shows up once the field
        // callback runs.
        assertTrue(page().getLastEvaluatedJavascript().contains("\"Scanner Testing\""));
        // Each delivered scan is counted, and this is the first scan in a fresh store.
        assertEquals(1, cSubscribe.totalScans(browser));
    }

    @Test
    public void missingZxingAppOpensScanerror() {
        set("scanner_engine", "1");
        start();
        // checkActivities(true) makes startActivity throw when nothing can handle the intent, as
        // on a device without the scanner app. That failure is what sends ScanBrowser to
        // scanerror.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        browser.findViewById(R.id.scanbrowser_btnScan2).performClick();
        Intent error = shadowOf(browser).getNextStartedActivity();
        assertEquals(scanerror.class.getName(), error.getComponent().getClassName());
        assertEquals("market://details?id=com.google.zxing.client.android", error.getStringExtra("SCANNER"));
    }

    @Test
    public void toolbarButtons() {
        start();
        browser.findViewById(R.id.btnGoAbout).performClick();
        assertEquals(about.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());

        // Back is only taken when the page reports history.
        page().setCanGoBack(true);
        browser.findViewById(R.id.btnGoBack).performClick();
        assertEquals(1, page().getGoBackInvocations());
        // Nothing is ahead in the page's history, so forward reloads the page instead.
        browser.findViewById(R.id.btnGoForward).performClick();
        assertEquals("nothing ahead: reload", 1, page().getReloadInvocations());

        page().setCanGoBack(false);
        // With no page history, back finishes the activity.
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void homeUsesTheHomePageOrFallsBackToTheDefault() {
        set("home_page", "http://cms.local/start");
        start();
        browser.findViewById(R.id.btnGoHome).performClick();
        assertEquals("http://cms.local/start", page().getLastLoadedUrl());

        set("home_page", "NULL");
        // The literal text "NULL" counts as no home page. Home loads the default address and
        // stores it as the new home_page.
        browser.findViewById(R.id.btnGoHome).performClick();
        assertEquals(DEFAULT_URL, page().getLastLoadedUrl());
        assertEquals(DEFAULT_URL, prefs.getString("home_page", null));
    }

    @Test
    public void pageWithNoFieldGetsTheBarcodeOnTheClipboard() {
        start();
        // The page reports no focused field and then answers "" to the field search, so there is
        // nowhere to write.
        scan(pressScan(), "NOFIELD1", "undefined");
        pageAnswers("\"\"");
        // The clipboard write and the alert are only done once the main looper is idled.
        idle();
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("NOFIELD1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("NOFIELD1"));
    }

    @Test
    public void firstTextareaGetsTheBarcodeAlone() {
        set("textarea_append", "0");
        start();
        // With textarea_append "0", the first field gets the barcode in place of its text rather
        // than after a space.
        scan(pressScan(), "TA1", "undefined");
        String script = page().getLastEvaluatedJavascript();
        assertTrue(script, script.contains("myFields[i].value = \"TA1\";"));
        assertFalse(script, script.contains("\" TA1"));

        // An empty name behaves like "undefined" and falls back to the first field.
        scan(pressScan(), "TA2", "");
        assertTrue("a field with an empty name: the first field", page().getLastEvaluatedJavascript().contains("myFields[i].value = \"TA2\";"));
    }

    @Test
    public void embeddedScannerFillsTheFieldUnlessCancelled() {
        set("use_journeyscanner", "0");
        // use_journeyscanner "0" swaps in LivePreviewActivity, which returns its text under
        // "result" rather than SCAN_RESULT.
        start();
        Intent scanner = pressScan();
        assertEquals(LivePreviewActivity.class.getName(), scanner.getComponent().getClassName());
        // A cancelled scan starts no field callback, so the page keeps the address it loaded at
        // start.
        shadowOf(browser).receiveResult(scanner, Activity.RESULT_CANCELED, null);
        assertEquals(DEFAULT_URL, page().getLastLoadedUrl());

        shadowOf(browser).receiveResult(pressScan(), Activity.RESULT_OK, new Intent().putExtra("result", "E1"));
        assertTrue(page().getLastLoadedUrl().contains("window.scantowebjs.stwActiveField"));
    }

    @Test
    public void suffixActionsAfterAScan() {
        start();
        set("scan_suffix", "1");
        // scan_suffix 1 submits the first form once the page confirms the write with "true".
        scan(pressScan(), "S1", "qty");
        pageAnswers("true");
        assertEquals("javascript: document.forms[0].submit();", page().getLastEvaluatedJavascript());

        set("scan_suffix", "2", "javascript", "check('stwbarcode');");
        // scan_suffix 2 runs the stored javascript with stwbarcode replaced by the barcode.
        scan(pressScan(), "S2", "qty");
        pageAnswers("true");
        assertEquals("javascript: check('S2');", page().getLastEvaluatedJavascript());
        // A quote in the barcode is escaped so it cannot end the script's string, so it's becomes
        // it\'s.
        scan(pressScan(), "it's", "qty");
        pageAnswers("true");
        assertEquals("javascript: check('it\\'s');", page().getLastEvaluatedJavascript());

        set("scan_suffix", "3", "repeat_scan", "1");
        // scan_suffix 3 moves on after the fill. The first answer names the field filled ("qty"),
        // and the next script addresses that field by name.
        scan(pressScan(), "S3", "undefined");
        pageAnswers("\"qty\"");
        assertTrue("moves on from the field filled", pageAnswers("null").contains("getElementsByName(\"qty\")[0]"));
        // repeat_scan "1" starts another scanner run without any button press.
        assertEquals("repeat_scan starts the next scan", ios_scanner.class.getName(),
                shadowOf(browser).getNextStartedActivityForResult().intent.getComponent().getClassName());

        set("scan_suffix", "6", "append_url", "http://cms.local/find?code=");
        // scan_suffix 6 loads append_url plus the percent-encoded barcode, so "A B" becomes A%20B.
        // No field callback is involved, so the raw receiveResult is used here instead of scan().
        Intent scanner = pressScan();
        Intent result = new Intent();
        result.putExtra("SCAN_RESULT", "A B");
        shadowOf(browser).receiveResult(scanner, Activity.RESULT_OK, result);
        assertEquals("http://cms.local/find?code=A%20B", page().getLastLoadedUrl());
    }

    @Test
    public void duplicateScanShowsItsDialogAndResetEmptiesTheStore() {
        set("duplicate_scan", "1");
        start();
        // The first scan of DUP1 is stored and written normally.
        scan(pressScan(), "DUP1", "code");
        assertTrue(page().getLastEvaluatedJavascript().contains("\"DUP1\""));

        String before = page().getLastEvaluatedJavascript();
        // dup1 is still caught as a duplicate of DUP1, so the check ignores case.
        scan(pressScan(), "dup1", "code");
        // assertSame shows no new script ran, so the scan is held while the dialog is open.
        assertSame("held until the user answers", before, page().getLastEvaluatedJavascript());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("duplicate scan"));

        // The neutral button empties the store and lets the held scan through.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(page().getLastEvaluatedJavascript().contains("\"dup1\""));
        cData data = new cData(browser).open();
        // DUP1 is no longer found, so the reset cleared earlier entries instead of just letting
        // this one pass.
        assertFalse("store was emptied", data.duplicateCheck("DUP1"));
        data.close();
    }

    @Test
    public void pageWindowsOpenTabsThatClose() {
        start();
        WebView main = browser.cmsMainWebView;
        // onCreateWindow hands over the new WebView through the WebViewTransport in the message,
        // and returning true accepts the window.
        WebView.WebViewTransport transport = main.new WebViewTransport();
        assertTrue(shadowOf(main).getWebChromeClient().onCreateWindow(main, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        assertNotSame(main, browser.ACTIVE_BROWSER);
        assertSame("the page's link opens in the new tab", browser.ACTIVE_BROWSER, transport.getWebView());
        // The new tab loads nothing itself; the page's own navigation goes into it.
        assertNull(page().getLastLoadedUrl());
        // The first extra tab shows as button "1".
        assertEquals("1", browser.btnTAB1.getText().toString());
        assertEquals(View.VISIBLE, browser.btnTAB1.getVisibility());

        // Closing tab 1 brings the main view back to the front and hides the tab's button.
        browser.findViewById(R.id.btntab1close).performClick();
        assertSame(main, browser.ACTIVE_BROWSER);
        assertEquals(View.GONE, browser.btnTAB1.getVisibility());

        // A download whose address starts with blob: opens a new tab.
        shadowOf(main).getDownloadListener().onDownloadStart("blob:https://cms/x", "", "", "application/pdf", 1);
        assertNotSame("a blob download opens a tab", main, browser.ACTIVE_BROWSER);
        // cmstab switches back to the main view without closing the tab.
        browser.findViewById(R.id.cmstab).performClick();
        assertSame(main, browser.ACTIVE_BROWSER);
    }

    @Test
    public void bwstwLinkScansIntoTheNamedField() {
        start();
        WebView main = browser.cmsMainWebView;
        // The bwstw: link is taken by the app, so shouldOverrideUrlLoading returns true. field
        // names the target field, and prompt becomes the scanner prompt with underscores shown as
        // spaces.
        assertTrue(shadowOf(main).getWebViewClient().shouldOverrideUrlLoading(main, "bwstw:?field=qty&prompt=Scan_the_quantity"));
        Intent scanner = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals("Scan the quantity", scanner.getStringExtra(Intents.Scan.PROMPT_MESSAGE));

        // The page reports otherfield as focused, but the link's field qty wins.
        scan(scanner, "Q7", "otherfield");
        assertTrue(page().getLastEvaluatedJavascript().contains("getElementsByName('qty')"));
    }

    @Test
    public void mailtoAndFtpLinks() {
        start();
        WebView main = browser.cmsMainWebView;
        shadowOf(main).getWebViewClient().shouldOverrideUrlLoading(main, "mailto:help@cms.local");
        Intent mail = shadowOf(browser).getNextStartedActivity();
        // mailto: goes out as ACTION_SENDTO with the address unchanged as its data.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@cms.local", mail.getDataString());

        // With no handler for ftp:, ScanBrowser copies the address to the clipboard and shows an
        // alert.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(main).getWebViewClient().shouldOverrideUrlLoading(main, "ftp://files.cms.local/a.txt");
        idle();
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ftp://files.cms.local/a.txt", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("No app to open an FTP site"));
    }

    @Test
    public void pageEvents() {
        start();
        WebView main = browser.cmsMainWebView;
        WebViewClient client = shadowOf(main).getWebViewClient();

        // On the first host lookup failure, ScanBrowser switches the cache mode to
        // LOAD_CACHE_ELSE_NETWORK and reloads the failed address. A second failure is not retried.
        client.onReceivedError(main, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", "https://cms.local/a");
        assertEquals("the first host lookup failure retries from the cache", "https://cms.local/a", page().getLastLoadedUrl());
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, main.getSettings().getCacheMode());
        client.onReceivedError(main, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", "https://cms.local/b");
        assertEquals("only once", "https://cms.local/a", page().getLastLoadedUrl());

        // One-element array, so the anonymous handlers can record what they were called with.
        final String[] answer = new String[1];
        client.onReceivedSslError(main, new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = "proceed";
            }
        }, new SslError(SslError.SSL_EXPIRED, (SslCertificate) null, "https://cms.local"));
        AlertDialog ssl = ShadowAlertDialog.getLatestAlertDialog();
        // SSL_EXPIRED is turned into this exact message.
        assertEquals("The certificate has expired. Do you want to continue anyway?", shadowOf(ssl).getMessage().toString());
        // The positive button has to call the handler's proceed().
        ssl.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("proceed", answer[0]);

        client.onReceivedHttpAuthRequest(main, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                answer[0] = username + ":" + password;
            }
        }, "cms.local", "CMS");
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is a LinearLayout whose children at 1 and 3 are the user name and
        // password fields.
        LinearLayout fields = (LinearLayout) shadowOf(login).getView();
        ((EditText) fields.getChildAt(1)).setText("ann");
        ((EditText) fields.getChildAt(3)).setText("secret");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The two typed values reach the handler's proceed in that order.
        assertEquals("ann:secret", answer[0]);

        final Uri[][] chosen = new Uri[1][];
        shadowOf(main).getWebChromeClient().onShowFileChooser(main, uris -> chosen[0] = uris, null);
        // The file picker is wrapped in ACTION_CHOOSER and started for a result.
        Intent chooser = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(browser).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        // A single item picked through getData comes back as a one-element array.
        assertEquals("content://media/1", chosen[0][0].toString());

        // Print only has to run without throwing; nothing is checked afterwards.
        browser.findViewById(R.id.btnPrint).performClick();
    }
}
