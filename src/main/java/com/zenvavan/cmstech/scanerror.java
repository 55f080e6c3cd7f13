package com.zenvavan.cmstech;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Says that the scanner app is not installed, with a button that opens the store link given in
 * the extra SCANNER.
 */
public class scanerror extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanerror);

        findViewById(R.id.btnInstallScanner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("SCANNER"))));
            }
        });
    }
}
