/*
 * Shows the details of one app and offers backup and uninstall for it. onCreate takes the app from
 * a static list using the intent's extras and fills the views once. onClick then acts on that same
 * object. Nothing here reloads the app, so the size and dates shown are the values the list
 * already held. Uninstall marks the app and raises a shared flag in Const before it starts the
 * system's delete screen and finishes.
 */
package com.telvatia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Details of one app, opened from a list row. The "pos" extra indexes the list named by "appFlag":
 * "inApp" MainActivity.appInstallSortData, "favApp" FavoriteAppActivity.appsdatafav and "sysApp"
 * SystemAppActivity.appSystemSortData, the lists that mirror each adapter's rows.
 */
public class SingleApp extends AppCompatActivity implements View.OnClickListener {
    /**
     * The list's own element, not a copy, so setFlagUninstall marks the entry in the list it came
     * from.
     */
    Variable app;
    String appFlag;
    Button btnBackup, btnUninstall;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_app);

        // Setting the status bar colour needs API 21, which this check guards and the NewApi
        // suppression relies on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary700));
        }

        Bundle b = getIntent().getExtras();
        // getInt returns 0 when "pos" is absent, so such an intent shows the first row of the
        // chosen list.
        int pos = b.getInt("pos");
        appFlag = b.getString("appFlag");
        // Any other appFlag, null included, falls through to the installed-apps list. The position
        // must be in range for the chosen list, or get throws.
        if ("favApp".equals(appFlag))
            app = FavoriteAppActivity.appsdatafav.get(pos);
        else if ("sysApp".equals(appFlag))
            app = SystemAppActivity.appSystemSortData.get(pos);
        else
            app = MainActivity.appInstallSortData.get(pos);

        getSupportActionBar().setTitle(app.getPackagelabel());
        ImageView appIcon = (ImageView) findViewById(R.id.app_icon);
        appIcon.setImageDrawable(app.getPackageicon());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Transition names exist only from Lollipop on, so older devices skip this step.
            appIcon.setTransitionName("appIcon");
        }
        ((TextView) findViewById(R.id.app_title)).setText(app.getPackagelabel());
        ((TextView) findViewById(R.id.app_package_name)).setText(app.getPackagename());
        ((TextView) findViewById(R.id.app_size)).setText(Formatter.formatShortFileSize(this, app.getPackagesize()));
        ((TextView) findViewById(R.id.txt_install_date)).setText("Installed : " + app.getPackageInstalledDate());
        ((TextView) findViewById(R.id.txt_update_date)).setText("Updated : " + app.getPackageUpdateDate());

        btnBackup = (Button) findViewById(R.id.btn_backup);
        btnUninstall = (Button) findViewById(R.id.btn_uninstall);
        btnBackup.setOnClickListener(this);
        btnUninstall.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_backup) {
            // letsExtract reports whether the copy under the app's label worked, and that result
            // picks the toast.
            if (Functions.letsExtract(app.getPackagename(), app.getPackagelabel(), this))
                Toast.makeText(this, "Saved in" + Const.savedPath, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, "Could not save " + app.getPackagelabel() + " in" + Const.savedPath, Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.btn_uninstall) {
            // The list screens drop the flagged app on resume once it is no longer installed.
            app.setFlagUninstall(1);
            // Favourites raise their own flag. Every other source, system apps included, raises
            // the flag for the installed list.
            if ("favApp".equals(appFlag))
                Const.flagUninstallFav = 1;
            else
                Const.flagUninstall = 1;
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.parse("package:" + app.getPackagename()));
            startActivity(intent);
            // Finishing means that backing out of the delete screen returns to the list, not to
            // the details of a removed app.
            finish();
        }
    }
}
