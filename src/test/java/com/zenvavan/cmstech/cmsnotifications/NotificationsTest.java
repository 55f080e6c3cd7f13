/*
 * Robolectric tests of the push-message path. MyHandler.onReceive must turn a bundle's "message"
 * into notification 1, which opens ScanBrowser, and must also show it as a toast while a
 * ScanBrowser activity is up. ScanBrowser must pass the stored registrationID into its page once a
 * page finishes loading. A RegistrationIntentService run whose token request fails must leave no
 * ID stored. ScanBrowser.isVisible is static, so its value can outlive a test, which is why the
 * first test sets it explicitly.
 */
package com.zenvavan.cmstech.cmsnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.zenvavan.cmstech.ScanBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Bundle message(String text) {
        Bundle bundle = new Bundle();
        bundle.putString("message", text);
        return bundle;
    }

    @Test
    public void messagePostsNotificationThatOpensScanBrowser() {
        // Clears the static flag so that a ScanBrowser left from another test cannot cause a
        // toast, which makes the zero-toast check meaningful.
        ScanBrowser.isVisible = false;
        new MyHandler().onReceive(context, message("Order 42 is ready"));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The handler must post under id 1; the shadow gives null for an id that was never posted,
        // and the next line would then fail.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Order 42 is ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // contentIntent is a PendingIntent, and its shadow exposes the intent it wraps, here an
        // explicit intent for ScanBrowser.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ScanBrowser.class.getName(), opens.getComponent().getClassName());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void messageIsAlsoToastedWhileScanBrowserIsVisible() {
        Robolectric.buildActivity(ScanBrowser.class).setup();
        new MyHandler().onReceive(context, message("Pick list updated"));
        // Runs the work queued on the main looper so that the toast has been shown before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pick list updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationIdReachesThePageOnPageFinished() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("registrationID", "token-123").commit();
        ScanBrowser browser = Robolectric.buildActivity(ScanBrowser.class).setup().get();
        // The main page's WebView is found by the Long tag 101L; findViewWithTag compares tags
        // with equals, so an Integer 101 would not match it.
        WebView main = browser.findViewById(com.zenvavan.cmstech.R.id.scanbrowser_webView).findViewWithTag(101L);
        shadowOf(main).getWebViewClient().onPageFinished(main, "https://request.cms-host.example");
        // The client answers a finished page by loading a javascript: URL that writes the stored
        // token into the page's inputAppToken field.
        assertEquals("javascript: document.getElementById('inputAppToken').value='token-123'; void(0);", shadowOf(main).getLastLoadedUrl());
    }

    @Test
    public void failedTokenRequestLeavesRegistrationIdUnset() throws Exception {
        RegistrationIntentService service = Robolectric.buildIntentService(RegistrationIntentService.class).create().get();
        // onHandleIntent is run on its own thread so that it can block on its token request. The
        // join waits at most 30 s, and the isAlive check then shows that the call returned rather
        // than hung.
        Thread worker = new Thread(() -> service.onHandleIntent(new Intent(context, RegistrationIntentService.class)));
        worker.start();
        worker.join(30_000);
        assertFalse(worker.isAlive());
        assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString("registrationID", null));
    }
}
