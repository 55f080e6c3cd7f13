/*
 * About screen that shows a bundled HTML page in a WebView and offers buttons for back, an
 * external help page and a support email whose subject carries the installed version name.
 */
package com.zenvavan.cmstech;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

public class Support extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        WebView wv = findViewById(R.id.wvScantoweb);
        wv.loadUrl("file:///android_asset/scantowebprivatelabel.html");

		ImageButton btnBack = findViewById(R.id.btnAboutBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

        findViewById(R.id.btnAboutHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/scantoweb/"));
                startActivity(myIntent);
            }
        });

        findViewById(R.id.btnAboutEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_SEND);
                // Fallback kept only if the package lookup throws; otherwise it is replaced by the
                // installed versionName.
                String ver = "4.2.x";
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    ver = pInfo.versionName;
                } catch (Exception e) {
                }

                i.putExtra(Intent.EXTRA_SUBJECT, "Scan to Web " + ver + " Support Request - Android");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"softwaresupport@vendor.example"});

                // The text/csv type decides which apps the chooser lists; the intent carries a
                // subject and recipient but no body text.
                i.setType("text/csv");
                startActivity(Intent.createChooser(i, "Send email..."));
            }
        });
    }
}
