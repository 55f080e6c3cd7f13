/*
 * Round-trips Scan to Configure through a local HTTP server. The about screen posts the settings
 * and opens a page holding a configuration barcode. ScanBrowser then scans that barcode, downloads
 * the settings and writes them back into the shared preferences. The network calls run off the
 * main thread, so waitFor polls a condition while draining the main looper. The failure paths
 * check the toast for an export nobody answers and the dialog for an unknown configuration id.
 */
package com.zenvavan.cmstech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.vendor.VendorServer;

/** Runs against the vendor server's stand-in, which src/test/res points the app at. */
@RunWith(RobolectricTestRunner.class)
public class ScanToConfigureTest {

    /**
     * This is the store both activities read, so values written here reach them.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private VendorServer server;

    @After
    public void tearDown() {
        // Tests without a server leave this null. Stopping the server frees its fixed port for the
        // next test.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Polls up to 500 times, 20 ms apart, which is about 10 seconds. Each round idles the main
     * looper so results posted back from background threads are delivered.
     */
    private static void waitFor(String what, BooleanSupplier done)  {
        for (int i = 0; i < 500; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            LockSupport.parkNanos(20_000_000L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Child 0 of the dialog is the title field and child 1 the e-mail field. After OK the looper
     * is drained so the export starts.
     */
    private static AlertDialog export(about screen, String title) {
        screen.findViewById(R.id.btnScantoConfigure).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText(title);
        ((EditText) fields.getChildAt(1)).setText("me@cms.local");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Scans the barcode into ScanBrowser, answers YES and waits for the server's answer. */
    private static AlertDialog importBarcode(ScanBrowser browser, String barcode)  {
        browser.findViewById(R.id.scanbrowser_btnScan2).performClick();
        Intent scanner = shadowOf(browser).getNextStartedActivityForResult().intent;
        // An STW:: barcode makes ScanBrowser ask before importing anything.
        shadowOf(browser).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", barcode));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("Import these settings?"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Done once the top dialog is neither the question nor the progress dialog shown during
        // the download.
        waitFor("the settings download", () -> ShadowAlertDialog.getLatestAlertDialog() != ask
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void exportThenImportBringsTheSettingsBack() throws Exception {
        server = new VendorServer(VendorServer.PORT);
        // These values have to survive the round trip.
        prefs.edit().putString("home_page", "http://roundtrip.cms.local").putString("javascript", "go('stwbarcode');").commit();
        about screen = Robolectric.buildActivity(about.class).setup().get();
        ((RadioButton) screen.findViewById(R.id.radioButton3)).setChecked(true);
        export(screen, "Warehouse");

        Intent[] opened = new Intent[1];
        // The export ends by opening the barcode page, and the assignment inside the lambda keeps
        // that intent.
        waitFor("the export", () -> (opened[0] = shadowOf(screen).getNextStartedActivity()) != null);
        String barcodePage = opened[0].getDataString();
        assertTrue(barcodePage, barcodePage.startsWith("http://localhost:8731/barcode/scantoconfigure_stw.aspx?configureid="));
        String html;
        try (InputStream in = new URL(barcodePage).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The barcode sits in a paragraph, starting STW::| and ending with the title after the
        // last bar.
        Matcher barcode = Pattern.compile("<p>(STW::\\|[^<]*\\|Warehouse)</p>").matcher(html);
        assertTrue(html, barcode.find());

        // These values are overwritten so that only the import can bring the originals back.
        prefs.edit().putString("home_page", "http://changed.local").putString("scan_suffix", "0").putString("javascript", "x").commit();
        ScanBrowser browser = Robolectric.buildActivity(ScanBrowser.class).setup().get();
        AlertDialog done = importBarcode(browser, barcode.group(1));
        assertEquals("Finished, settings were downloaded and applied.", shadowOf(done).getMessage().toString());
        assertEquals("http://roundtrip.cms.local", prefs.getString("home_page", null));
        assertEquals("3", prefs.getString("scan_suffix", null));
        assertEquals("go('stwbarcode');", prefs.getString("javascript", null));

        // The finish dialog's negative button sends the main tab to the restored home page.
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("goes home", "http://roundtrip.cms.local", shadowOf(browser.cmsMainWebView).getLastLoadedUrl());
    }

    @Test
    public void emptyTitleSendsNothing() {
        about screen = Robolectric.buildActivity(about.class).setup().get();
        // A blank title stops the export before any request, so no page opens and no toast
        // appears.
        export(screen, "");
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void refusedExportShowsTheErrorToast() throws Exception {
        about screen = Robolectric.buildActivity(about.class).setup().get();
        // No server is listening here, so the post fails and only the error toast appears.
        export(screen, "No server");
        waitFor("the error toast", () -> ShadowToast.shownToastCount() > 0);
        assertEquals("An error occurred, please try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void unknownConfigurationShowsTheErrorDialog() throws Exception {
        server = new VendorServer(VendorServer.PORT);
        ScanBrowser browser = Robolectric.buildActivity(ScanBrowser.class).setup().get();
        // An id the server does not know ends in the error dialog instead of applied settings.
        AlertDialog error = importBarcode(browser, "STW::|no-such-id|Gone");
        assertEquals("An error occurred or the Scan to Configure barcode is no longer valid.", shadowOf(error).getMessage().toString());
    }
}
