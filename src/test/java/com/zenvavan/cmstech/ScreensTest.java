/*
 * Robolectric tests that build each information screen of the app, click its buttons and check the
 * intents those clicks start. Link buttons must start a view intent carrying a web or store URI.
 * Email buttons must start a chooser that wraps a send intent with the subject and recipient.
 * emailFrom and linkFrom each do one click and then read the next started intent from the
 * activity's shadow, so the clicks and the reads pair up in call order.
 */
package com.zenvavan.cmstech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Clicks the view and returns the email that the chooser it opens carries. */
    private static Intent emailFrom(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // getNextStartedActivity removes the oldest unread started intent, so a click that starts
        // nothing gives null here and the test fails on getAction.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent is nested in the chooser's EXTRA_INTENT, and callers read the subject
        // and recipients from it rather than from the chooser.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        return email;
    }

    private static String linkFrom(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    @Test
    public void contactUsHelpAndEmail() {
        ContactUs screen = Robolectric.buildActivity(ContactUs.class).setup().get();
        // Both the help icon and its text label must open the same page.
        assertEquals("https://vendor.example/scantoweb/v5/default.aspx", linkFrom(screen, R.id.btnContactHelp));
        assertEquals("https://vendor.example/scantoweb/v5/default.aspx", linkFrom(screen, R.id.btnContactHelptxt));
        Intent email = emailFrom(screen, R.id.btnContactEmailtxt);
        assertEquals("Scan to Web 2.1.1 Support Request - Android", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("softwaresupport@vendor.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void supportShowsItsPageHelpAndEmail() {
        Support screen = Robolectric.buildActivity(Support.class).setup().get();
        WebView page = screen.findViewById(R.id.wvScantoweb);
        // The shadow records the last URL passed to loadUrl, so this proves the bundled asset page
        // was requested during setup without rendering it.
        assertEquals("file:///android_asset/scantowebprivatelabel.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("https://vendor.example/scantoweb/", linkFrom(screen, R.id.btnAboutHelp));
        assertEquals("Scan to Web 2.1.1 Support Request - Android", emailFrom(screen, R.id.btnAboutEmail).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void privateLabelEmailsSales() {
        PrivateLabel screen = Robolectric.buildActivity(PrivateLabel.class).setup().get();
        Intent email = emailFrom(screen, R.id.btnContactSales);
        // Only the fixed start of the subject is checked, because the rest of it is not set by
        // this test.
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Scan to Web Private Label - Android - "));
        assertEquals("sales@vendor.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void continueTrialShowsItsLayout() {
        ContinueTrial screen = Robolectric.buildActivity(ContinueTrial.class).setup().get();
        assertNotNull(screen.findViewById(android.R.id.content));
        // A content frame with at least one child shows that the activity inflated its layout.
        assertTrue(((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() > 0);
    }

    @Test
    public void scanerrorOffersTheStoreLink() {
        // The store URI reaches scanerror through the SCANNER extra, and the install button must
        // open exactly that URI.
        Intent intent = new Intent().putExtra("SCANNER", "market://details?id=com.google.zxing.client.android");
        scanerror screen = Robolectric.buildActivity(scanerror.class, intent).setup().get();
        assertEquals("market://details?id=com.google.zxing.client.android", linkFrom(screen, R.id.btnInstallScanner));
    }
}
