package com.telvatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a test: what a device holds (installed apps, each with an icon and an APK
 * file) and the wait for the app's background loaders.
 */
class Host {

    static PackageManager pm() {
        return pmContext().getPackageManager();
    }

    static Context pmContext() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a package whose APK is a file of size bytes, installed and updated at time. */
    static void install(String pkg, String label, boolean system, int size, long time) throws IOException {
        // Each APK lives in the cache dir, so a test can delete it to make a copy of it fail.
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), pkg + ".apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write(new byte[size]);
        out.close();
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.firstInstallTime = time;
        pi.lastUpdateTime = time;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.name = label;
        // The label goes into nonLocalizedLabel so that loading it needs no resources.
        pi.applicationInfo.nonLocalizedLabel = label;
        // This flag is the only difference between a system and a user package here.
        pi.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        pi.applicationInfo.sourceDir = apk.getPath();
        pi.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(pm()).installPackage(pi);
        // A device has an icon for every package, this app's own included.
        for (ApplicationInfo ai : pm().getInstalledApplications(0)) {
            shadowOf(pm()).setApplicationIcon(ai.packageName, new ColorDrawable(Color.BLUE));
        }
    }

    /** Starts an activity and lets the loader it starts finish. */
    static <T extends Activity> T start(Class<T> activityClass) {
        // The activity starts without an intent.
        return launch(Robolectric.buildActivity(activityClass)).get();
    }

    /** Starts the activity the intent names, as the app starts it, and lets its loader finish. */
    static <T extends Activity> ActivityController<T> launch(Class<T> activityClass, Intent intent) {
        return launch(Robolectric.buildActivity(activityClass, intent));
    }

    static <T extends Activity> ActivityController<T> launch(ActivityController<T> controller) {
        // setup() takes the activity to resumed; finishTask() then waits for the loader that
        // onCreate starts.
        controller.setup();
        finishTask();
        return controller;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ticks the rows' boxes, backs the selection up and waits for the copies. */
    static void backUp(Activity activity, int... rows) {
        for (int row : rows) {
            // row() scrolls each row into view before its box is ticked.
            row(activity, row).findViewById(R.id.cb_select_app).performClick();
        }
        click(activity, R.id.ll_backup);
        // The positive press confirms the backup; finishTask() then waits for the copies.
        press(DialogInterface.BUTTON_POSITIVE);
        finishTask();
    }

    /** The dialog on screen, the support library's AlertDialog. */
    static AlertDialog dialog() {
        // A framework dialog here would make the cast throw.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at the list's position, scrolled into view. */
    static View row(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // Scrolling and then idling lays the row out; findViewHolderForAdapterPosition gives null
        // for a row that is not laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The titles of the list's rows, in order. */
    static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(activity, i).findViewById(R.id.app_title)).getText().toString());
        }
        return titles;
    }

    /** Types the query into the action bar's search box. */
    static void search(Activity activity, String query) {
        // setQuery with submit false fires only the text change, as typing does.
        find(activity.getWindow().getDecorView(), SearchView.class).setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // Depth first: the first match wins, and null comes back when the tree holds none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the background task whose progress dialog is showing has finished. */
    static void finishTask() {
        Dialog progress = ShadowDialog.getLatestDialog();
        // The wait is capped at 1000 × 10 ms, about 10 s, and then returns without failing; with
        // no dialog, or none showing, it does not wait at all.
        for (int i = 0; i < 1000 && progress != null && progress.isShowing(); i++) {
            try {
                // The sleep gives the background thread time; idle() then runs what it posted to
                // the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Lets the screen lay out the rows that the loader gave it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
