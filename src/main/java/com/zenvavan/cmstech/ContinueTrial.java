/*
 * Shows the continue-trial layout only; no views are wired up here.
 */
package com.zenvavan.cmstech;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ContinueTrial extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_continue_trial);
    }
}
