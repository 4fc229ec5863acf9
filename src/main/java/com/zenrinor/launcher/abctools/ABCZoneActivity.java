/*
 * Logs a tools event and opens a fixed page, in the Facebook app when its package is installed and
 * otherwise in whatever handles the web address, then finishes without a layout.
 */
package com.zenrinor.launcher.abctools;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.zenrinor.analytics.EventTracker;

public class ABCZoneActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventTracker.logEvent("abc_tools", "abc_tools_abc_zone");

        Uri uri;
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.facebook.katana", 0);
            if (info.versionCode >= 3002850) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/samplepage/");
            } else {
                uri = Uri.parse("fb://page/" + "samplepage");
            }
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            Log.e("AboutUsFragment", "Fail find facebook app");
            uri = Uri.parse("https://www.facebook.com/samplepage/");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }

        finish();
    }

}
