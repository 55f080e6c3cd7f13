/*
 * Gives a DecoratedBarcodeView the whole screen and asks it for a single decode. The view's camera
 * is started in onResume and stopped in onPause. The first decoded barcode is packed into the
 * result intent, and the activity finishes.
 */
package com.zenvavan.cmstech.barcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Camera preview that decodes one barcode, then finishes with RESULT_OK and the extras "result"
 * (the text) and "barcode_type" (the format's name). Back cancels.
 */
public class LivePreviewActivity extends Activity implements BarcodeCallback {

    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barcodeView = new DecoratedBarcodeView(this);
        setContentView(barcodeView);
        // decodeSingle only registers the callback. Decoding begins once resume() opens the camera
        // in onResume.
        barcodeView.decodeSingle(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera while the activity is not in front; resume() reopens it.
        barcodeView.pause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        Intent data = new Intent();
        data.putExtra("result", result.getText());
        // name() gives the enum constant, for example QR_CODE for a QR symbol.
        data.putExtra("barcode_type", result.getBarcodeFormat().name());
        setResult(RESULT_OK, data);
        finish();
    }
}
