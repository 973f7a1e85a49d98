/*
 * Shows the version name, read from the package manager, under the About title.
 */
package com.selnotra.godargo.ui.center.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;

/**
 * About: the app's icon, name and version.
 */
public class AboutActivity extends BaseActivity {

    public static void startAboutActivity(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initTitleBar();
        ((TextView) findViewById(R.id.tv_title_txt)).setText(R.string.scr_about_title);
        // Starts empty so that a failed lookup still leaves a label with only the prefix.
        String version = "";
        try {
            // versionName may be null when the manifest sets none, hence the null check below.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_about_version)).setText("版本 " + (version == null ? "" : version));
    }
}
