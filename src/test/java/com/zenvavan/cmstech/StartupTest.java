package com.zenvavan.cmstech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void launchOpensScanBrowserWhichLoadsTheCmsAddress() {
        Startup startup = Robolectric.buildActivity(Startup.class).setup().get();
        Intent next = shadowOf(startup).getNextStartedActivity();
        assertEquals(ScanBrowser.class.getName(), next.getComponent().getClassName());
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(startup).getString("use_journeyscanner", null));

        ScanBrowser browser = Robolectric.buildActivity(ScanBrowser.class, next).setup().get();
        WebView main = browser.cmsMainWebView;
        assertEquals("https://request.cms-host.example", shadowOf(main).getLastLoadedUrl());
        assertTrue(main.getSettings().getUserAgentString().startsWith("scan_to_web "));
        assertTrue(shadowOf(main).getJavascriptInterface("scantowebjs") instanceof ScanBrowser.MyJavaScriptInterface);
    }
}
