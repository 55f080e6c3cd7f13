/*
 * Runs the app's launch path inside Robolectric. It builds Startup with a launcher intent and
 * takes the intent Startup passed to startActivity. It then builds ScanBrowser from that same
 * intent, so ScanBrowser sees whatever extras Startup put in it. Finally it prints the main
 * WebView's last loaded address, its user agent, and the text of every visible button found by
 * walking the window's view tree.
 */
package com.zenvavan.cmstech;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): launches Startup in Robolectric as Android's launcher would, follows it to
 * ScanBrowser and prints what that screen shows. An example, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        // setup() drives the activity through create, start and resume, so any activity Startup
        // launches while coming up is already recorded by its shadow.
        Startup startup = Robolectric.buildActivity(Startup.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = shadowOf(startup).getNextStartedActivity();
        System.out.println("Startup opened " + next.getComponent().getShortClassName());

        // The intent Startup started is reused unchanged, as the system would deliver it.
        ScanBrowser browser = Robolectric.buildActivity(ScanBrowser.class, next).setup().get();
        WebView main = browser.cmsMainWebView;
        System.out.println("Main tab loads: " + shadowOf(main).getLastLoadedUrl());
        System.out.println("User agent:     " + main.getSettings().getUserAgentString());
        StringBuilder buttons = new StringBuilder();
        collectButtons(browser.getWindow().getDecorView(), buttons);
        System.out.println("Buttons:       " + buttons);
    }

    /**
     * Depth-first walk in child order. A visible Button adds " [text]" and is not descended into.
     * A hidden Button adds nothing. Any other ViewGroup is descended whatever its own visibility,
     * so buttons inside a hidden group are still listed if they are themselves visible.
     */
    private static void collectButtons(View view, StringBuilder out) {
        if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
            out.append(" [").append(((Button) view).getText()).append("]");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectButtons(group.getChildAt(i), out);
            }
        }
    }
}
