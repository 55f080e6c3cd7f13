package com.zenvavan.cmstech.customscanner;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The camera scanner that ScanBrowser hands to IntentIntegrator. zxing-android-embedded's
 * CaptureActivity reads the prompt, camera, beep and formats from the integrator's intent and
 * returns the result that IntentIntegrator.parseActivityResult reads.
 */
public class ios_scanner extends CaptureActivity {
}
