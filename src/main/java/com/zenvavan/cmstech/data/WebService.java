package com.zenvavan.cmstech.data;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Calls to the Scan to Configure web service. Runs on a background thread.
 */
public class WebService {
    private static final String TAG = "SCANTOWEB_WEBSERVICE";
    private static boolean bDisplayLog = false;

    /**
     * Posts the configuration JSON to sURL and returns the reply's text ("SUCCESS" when stored).
     * Any failure comes back as a text starting with "ERROR", never null.
     */
    public static String sendConfigure(String sJson, String sURL) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(sURL).openConnection();
            con.setRequestMethod("POST");
            con.setConnectTimeout(15 * 1000);
            con.setReadTimeout(15 * 1000);
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = con.getOutputStream()) {
                out.write(sJson.getBytes(StandardCharsets.UTF_8));
            }

            int code = con.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return "ERROR: HTTP " + code;
            }

            StringBuilder sReply = new StringBuilder();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    sReply.append(line);
                }
            }
            return sReply.toString();
        } catch (Exception e) {
            if (bDisplayLog) { Log.i(TAG, "----- sendConfigure() " + e.toString()); }
            return "ERROR: " + e.toString();
        }
    }
}
