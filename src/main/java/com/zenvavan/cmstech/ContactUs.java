/*
 * Contact screen with help and email-support actions. Each action is wired to two views, a button
 * and its text label, sharing one listener, and the header back button just calls onBackPressed.
 */
package com.zenvavan.cmstech;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

public class ContactUs extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);

		ImageButton btnBack = findViewById(R.id.btnSettingsBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

        findViewById(R.id.btnContactHelp).setOnClickListener(btnOpenHelp_OnClick);
		findViewById(R.id.btnContactHelptxt).setOnClickListener(btnOpenHelp_OnClick);
        findViewById(R.id.btnContactEmail).setOnClickListener(btnEmail_OnClick);
		findViewById(R.id.btnContactEmailtxt).setOnClickListener(btnEmail_OnClick);
    }

    /**
     * Opens the help page in an external browser through ACTION_VIEW.
     */
    private View.OnClickListener btnOpenHelp_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/scantoweb/v5/default.aspx"));
            startActivity(intent);
        }
    };

    private View.OnClickListener btnEmail_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Fallback used only if the package lookup throws; otherwise it is replaced by the
            // installed package's versionName for the subject line.
            String ver = "4.3.x";

            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                ver = pInfo.versionName;
            } catch (Exception e) {
            }

            String[] TO = {"softwaresupport@vendor.example"};
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type with createChooser asks the system for apps that send mail
            // messages, and the chooser is shown on every tap.
            emailIntent.setType("message/rfc822");

            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Scan to Web " + ver + " Support Request - Android");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Tell us how we can help.\r\n\r\n");

            try {
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(ContactUs.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
