package com.telvatia;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric: installs a few sample apps, as a device holds them, starts
 * MainActivity, lets its loader finish and prints what the screen shows. Run it with
 * mvn -B test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        String[] labels = {"Calculator", "Camera", "Chess", "Clock", "Maps", "Music", "Notes", "Radio", "Weather", "Zip"};
        for (int i = 0; i < labels.length; i++) {
            // Sizes rise by 150000 bytes per app, from 150000 for Calculator to 1500000 for Zip;
            // install times are one day apart.
            Host.install("org.sample." + labels[i].toLowerCase(), labels[i], false, (i + 1) * 150000, 1700000000000L + i * 86400000L);
        }
        Host.install("org.sample.system", "System UI", true, 900000, 1600000000000L);

        MainActivity main = Host.start(MainActivity.class);
        System.out.println(text(main.findViewById(R.id.txt_total_app)));
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = Host.row(main, i);
            // A row without an app title is printed as an ad.
            if (row.findViewById(R.id.app_title) == null) {
                System.out.println("  [ad]");
            } else {
                System.out.println("  " + text(row.findViewById(R.id.app_title)) + " | " + text(row.findViewById(R.id.app_size))
                        + " | " + text(row.findViewById(R.id.app_package_name)));
            }
        }
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
