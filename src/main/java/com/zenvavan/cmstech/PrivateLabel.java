/*
 * Screen with one action: the contact-sales button builds an email intent whose subject ends with
 * the current date and time, then lets the user pick an app to send it.
 */
package com.zenvavan.cmstech;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PrivateLabel extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_label);

        findViewById(R.id.btnContactSales).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_SEND);

                Date curDate = Calendar.getInstance().getTime();
                // Pattern gives abbreviated month, two-digit day, year and 24-hour time; with no
                // Locale passed it uses the device default, so the month text follows the device
                // language.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm");

                i.putExtra(Intent.EXTRA_SUBJECT, "Scan to Web Private Label - Android - " + dateFormat.format(curDate));
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"sales@vendor.example"});
                i.putExtra(Intent.EXTRA_TEXT, "Yes, I am interested in customizing Scan to Web.\r\n\r\n");

                i.setType("message/rfc822");
                startActivity(Intent.createChooser(i, "Send email..."));
            }
        });
    }
}
