package com.zenvavan.cmstech;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Finishes at once with RESULT_OK and the fixed text "Scanner Testing" under SCAN_RESULT.
 */
public class scanner_testing extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent data = new Intent();

        // Add extra to an Intent object
        data.putExtra("SCAN_RESULT", "Scanner Testing");

        // Set the Intent as my Activity's result
        setResult(RESULT_OK, data);

        // Finish this Activity
        finish();

    }
}
