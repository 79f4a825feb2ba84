/*
 * Robolectric tests for the main screen, which lists the user apps. Setup clears the installed
 * list's uninstall flag and installs three user apps and one system app, each with its own size
 * and time. The system app never appears and this app's own package does, so the total is four.
 * The tests cover the list, selection, search, sorting and its saved order, backup with the rating
 * dialog, uninstall from both the list and the details screen, the star, the drawer, double back,
 * and the ad rows that a network brings.
 */
package com.telvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One day in milliseconds, the unit of PackageInfo install and update times.
     */
    static final long DAY = 86400000L;

    @Before
    public void apps() throws Exception {
        Const.flagUninstall = 0;
        // Times of one, two and three days make Alarm the oldest and Chess the newest. Sizes of
        // 1000, 2000 and 3000 bytes order Alarm, Notes, Chess.
        Host.install("org.sample.chess", "Chess", false, 3000, 3 * DAY);
        Host.install("org.sample.alarm", "Alarm", false, 1000, DAY);
        Host.install("org.sample.notes", "Notes", false, 2000, 2 * DAY);
        // Flagged FLAG_SYSTEM, so it is missing from every main-screen list below.
        Host.install("android.system", "System UI", true, 5000, DAY);
    }

    @Test
    public void listsTheUserAppsSortedByNameWithTheirTotal() {
        MainActivity main = Host.start(MainActivity.class);
        assertEquals("Total : 4", Host.text(main, R.id.txt_total_app));
        // Sorted by label. This app is installed in the test too and falls between Alarm and
        // Chess.
        assertEquals(Arrays.asList("Alarm", "App Manager", "Chess", "Notes"), Host.titles(main));
    }

    @Test
    public void selectsARowThenAll() {
        MainActivity main = Host.start(MainActivity.class);
        // Row 2 is Chess, so the selected size is its 3000 bytes. The select-all box stays
        // unticked while some rows are not ticked.
        Host.row(main, 2).findViewById(R.id.cb_select_app).performClick();
        assertEquals("Selected : 1", Host.text(main, R.id.txt_selected_app));
        assertEquals(Formatter.formatShortFileSize(main, 3000), Host.text(main, R.id.txt_selected_app_size));
        assertFalse(((CheckBox) main.findViewById(R.id.cb_select_all_app)).isChecked());

        // Select all ticks every row, the last one included.
        Host.click(main, R.id.cb_select_all_app);
        assertEquals("Selected : 4", Host.text(main, R.id.txt_selected_app));
        assertTrue(((CheckBox) Host.row(main, 3).findViewById(R.id.cb_select_app)).isChecked());
    }

    @Test
    public void searchFiltersByLabel() {
        MainActivity main = Host.start(MainActivity.class);
        // The query keeps Alarm and this app's own row and drops Chess and Notes. The total counts
        // only the filtered rows.
        Host.search(main, "A");
        assertEquals("Total : 2", Host.text(main, R.id.txt_total_app));
        assertEquals(Arrays.asList("Alarm", "App Manager"), Host.titles(main));

        // An empty query brings back all four rows.
        Host.search(main, "");
        assertEquals(4, Host.titles(main).size());
    }

    @Test
    public void selectAllOnASearchWithNoMatchSelectsNothing() {
        MainActivity main = Host.start(MainActivity.class);
        // With no matching rows there is nothing to tick, so backup still finds no selection.
        Host.search(main, "zzz");
        Host.click(main, R.id.cb_select_all_app);
        Host.click(main, R.id.ll_backup);
        assertEquals("Please select at least one app to Save Apk", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sortDialogReordersAndKeepsTheOrder() {
        MainActivity main = Host.start(MainActivity.class);
        Host.click(main, R.id.ll_sort_by);
        // Item 2 sorts by size, smallest first: Alarm, Notes and Chess at 1000, 2000 and 3000
        // bytes, then this app.
        Host.dialog().getListView().performItemClick(null, 2, 2);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Alarm", "Notes", "Chess", "App Manager"), Host.titles(main));

        // A new main screen reads the saved sort type and shows the same order.
        MainActivity again = Host.start(MainActivity.class);
        assertEquals(Arrays.asList("Alarm", "Notes", "Chess", "App Manager"), Host.titles(again));
    }

    @Test
    public void latestUpdateReadsTheTwentyFourHourClock() throws Exception {
        // HH is the 24-hour field, and all three times fall on one date, so only the time of day
        // orders them.
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Host.install("org.sample.morning", "Morning", false, 100, time.parse("2020-01-01 09:00").getTime());
        Host.install("org.sample.noon", "Noon", false, 100, time.parse("2020-01-01 12:30").getTime());
        Host.install("org.sample.evening", "Evening", false, 100, time.parse("2020-01-01 15:00").getTime());
        MainActivity main = Host.start(MainActivity.class);
        Host.click(main, R.id.ll_sort_by);
        // Item 5 sorts by latest update: 15:00, then 12:30, then 09:00. Only the first three rows
        // are checked, because the setup apps were updated much earlier and follow.
        Host.dialog().getListView().performItemClick(null, 5, 5);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Evening", "Noon", "Morning"), Host.titles(main).subList(0, 3));
    }

    @Test
    public void backupCopiesEachSelectedApkThenAsksForARating() {
        MainActivity main = Host.start(MainActivity.class);
        // Rows 2 and 3 are Chess and Notes. Each copy is named after its label and has the length
        // of the zero-filled file written at install.
        Host.backUp(main, 2, 3);

        assertEquals(3000, new File(Const.savedPath, "Chess.apk").length());
        assertEquals(2000, new File(Const.savedPath, "Notes.apk").length());
        // Alarm was not ticked and gets no file.
        assertFalse(new File(Const.savedPath, "Alarm.apk").exists());
        ((CheckBox) Host.dialog().findViewById(R.id.checkbox)).performClick();
        // The rating dialog that follows the backup holds the do-not-show-again box, the same
        // preference the Settings screen edits, and ticking it saves true at once.
        assertTrue(new SharedPreferenceManager(main).getRatingDialog());
        Host.press(DialogInterface.BUTTON_NEGATIVE);
        // Once the rating dialog is dismissed, the latest toast is the success message.
        assertEquals("Saved in" + Const.savedPath, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupSaysSoWhenAnApkCouldNotBeSaved() {
        MainActivity main = Host.start(MainActivity.class);
        // Removing Chess's APK from the cache makes its copy fail while Notes still copies, so the
        // toast reports a partial failure.
        new File(Host.pmContext().getCacheDir(), "org.sample.chess.apk").delete();
        Host.backUp(main, 2, 3);
        assertEquals(2000, new File(Const.savedPath, "Notes.apk").length());
        assertEquals("Some apps could not be saved in" + Const.savedPath, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupAndUninstallWithNothingSelectedSayWhy() {
        MainActivity main = Host.start(MainActivity.class);
        // With nothing ticked, both actions stop at a toast instead of opening a dialog.
        Host.click(main, R.id.ll_backup);
        assertEquals("Please select at least one app to Save Apk", ShadowToast.getTextOfLatestToast());
        Host.click(main, R.id.ll_uninstall);
        assertEquals("Please select at least one app to uninstall", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uninstallAsksOncePerAppAndDropsTheAppsThatAreGone() {
        MainActivity main = Host.start(MainActivity.class);
        // Starring Chess first lets the test check that the uninstall also removes it from the
        // favourites list.
        Host.row(main, 2).findViewById(R.id.rl_favorite).performClick();
        Host.row(main, 0).findViewById(R.id.cb_select_app).performClick();
        // Row 0, Alarm, and row 2, Chess, are ticked.
        Host.row(main, 2).findViewById(R.id.cb_select_app).performClick();
        Host.click(main, R.id.ll_uninstall);
        // Confirming starts one ACTION_DELETE for a result per ticked app, and no third one.
        Host.press(DialogInterface.BUTTON_POSITIVE);

        ShadowActivity shadow = shadowOf(main);
        Intent first = shadow.getNextStartedActivityForResult().intent;
        Intent second = shadow.getNextStartedActivityForResult().intent;
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals(Intent.ACTION_DELETE, first.getAction());
        // Compared as a set, because the order of the two requests is not checked.
        assertEquals(new HashSet<>(Arrays.asList("package:org.sample.alarm", "package:org.sample.chess")),
                new HashSet<>(Arrays.asList(first.getDataString(), second.getDataString())));

        // One result is enough for the screen to drop Chess, which is gone, keep Alarm, which is
        // still installed, and remove Chess from the favourites.
        shadowOf(Host.pm()).deletePackage("org.sample.chess");
        shadow.receiveResult(first, 0, null);
        assertEquals(Arrays.asList("Alarm", "App Manager", "Notes"), Host.titles(main));
        assertEquals("Total : 3", Host.text(main, R.id.txt_total_app));
        assertEquals(0, MainActivity.appsFavoriteData.size());
    }

    @Test
    public void aRowOpensItsAppAfterAnUninstallFromASearch() {
        MainActivity main = Host.start(MainActivity.class);
        // Searching "e" leaves three rows, so row 1 here is Chess, not the app at row 1 of the
        // full list.
        Host.search(main, "e");
        assertEquals(Arrays.asList("App Manager", "Chess", "Notes"), Host.titles(main));
        Host.row(main, 1).findViewById(R.id.cb_select_app).performClick();
        Host.click(main, R.id.ll_uninstall);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        Intent delete = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(Host.pm()).deletePackage("org.sample.chess");
        shadowOf(main).receiveResult(delete, 0, null);
        assertEquals(Arrays.asList("App Manager", "Notes"), Host.titles(main));
        // After Chess goes, filtered row 1 is Notes, and its details must show Notes. So the list
        // that SingleApp reads by position follows the rows on screen.
        assertEquals("Notes", Host.text(SingleAppTest.open(main, 1, SingleApp.class), R.id.app_title));
    }

    @Test
    public void theStarMarksAndUnmarksAFavourite() {
        MainActivity main = Host.start(MainActivity.class);
        SharedPreferenceManager sm = new SharedPreferenceManager(main);
        // Row 2 is Chess. Each star click flips the saved flag and adds the app to, or removes it
        // from, the static favourites list.
        Host.row(main, 2).findViewById(R.id.rl_favorite).performClick();
        assertTrue(sm.getFavApp("org.sample.chess"));
        assertEquals(1, MainActivity.appsFavoriteData.size());

        Host.row(main, 2).findViewById(R.id.rl_favorite).performClick();
        assertFalse(sm.getFavApp("org.sample.chess"));
        assertEquals(0, MainActivity.appsFavoriteData.size());
    }

    @Test
    public void theDrawerStartsEachScreen() {
        MainActivity main = Host.start(MainActivity.class);
        // Entries and screens are paired by index.
        int[] entries = {R.id.ll_app_system, R.id.ll_favorite_apps, R.id.ll_app_installer, R.id.ll_settings};
        Class<?>[] screens = {SystemAppActivity.class, FavoriteAppActivity.class, ExtractedAppsActivity.class, Settings.class};
        for (int i = 0; i < entries.length; i++) {
            Host.click(main, entries[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backTwiceLeaves() {
        MainActivity main = Host.start(MainActivity.class);
        // The first back press only warns, and a second one finishes the screen.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("tap again to exit", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aRowOpensItsAppAndSingleAppsUninstallDropsIt() {
        // Launched through a controller, so the test can pause and resume it around the details
        // screen.
        ActivityController<MainActivity> controller = Host.launch(MainActivity.class, null);
        MainActivity main = controller.get();
        Host.row(main, 2).findViewById(R.id.rl_favorite).performClick();
        Host.row(main, 2).findViewById(R.id.cv).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(SingleApp.class.getName(), details.getComponent().getClassName());

        // Pausing before SingleApp's uninstall makes the resume the moment when the flagged and
        // deleted app is dropped.
        controller.pause();
        SingleApp single = Host.launch(SingleApp.class, details).get();
        assertEquals("Chess", Host.text(single, R.id.app_title));
        Host.click(single, R.id.btn_uninstall);
        // Robolectric does not act on ACTION_DELETE, so the package is removed by hand.
        shadowOf(Host.pm()).deletePackage("org.sample.chess");
        controller.resume();

        assertEquals("Total : 3", Host.text(main, R.id.txt_total_app));
        assertEquals(Arrays.asList("Alarm", "App Manager", "Notes"), Host.titles(main));
        assertEquals(0, MainActivity.appsFavoriteData.size());
        // Row 2 is now Notes and must open Notes, so the list that SingleApp indexes has lost
        // Chess too.
        Host.row(main, 2).findViewById(R.id.cv).performClick();
        SingleApp notes = Host.launch(SingleApp.class, shadowOf(main).getNextStartedActivity()).get();
        assertEquals("Notes", Host.text(notes, R.id.app_title));
    }

    @Test
    public void adRowsShowOnlyWithANetworkAndMoreThanNineApps() throws Exception {
        for (int i = 0; i < 6; i++) {
            // Six more apps bring the list to ten app rows.
            Host.install("org.sample.app" + i, "App " + i, false, 100, DAY);
        }
        MainActivity main = Host.start(MainActivity.class);
        RecyclerView.Adapter<?> adapter = ((RecyclerView) main.findViewById(R.id.list)).getAdapter();
        // Ten apps give twelve items. The adapter adds two ad rows, with view type 1 at position 2
        // and type 2 at position 8.
        assertEquals(12, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(2));
        assertEquals(2, adapter.getItemViewType(8));
        // Fetching row 9, which comes after both ad rows, checks that it still lays out.
        Host.row(main, 9);

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a new main screen shows only the ten app rows.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity offline = Host.start(MainActivity.class);
        assertEquals(10, ((RecyclerView) offline.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void adRowsComeWithANetworkThatReturnsAfterTheStart() throws Exception {
        for (int i = 0; i < 6; i++) {
            Host.install("org.sample.app" + i, "App " + i, false, 100, DAY);
        }
        ConnectivityManager cm = (ConnectivityManager) Host.pmContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saves the default network so it can be restored after the start.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = Host.start(MainActivity.class);
        // The network comes back after the start. Confirming the sort dialog unchanged rebuilds
        // the list, which now includes the ad rows.
        shadowOf(cm).setActiveNetworkInfo(online);
        Host.click(main, R.id.ll_sort_by);
        Host.press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, ((RecyclerView) main.findViewById(R.id.list)).getAdapter().getItemViewType(2));
        String title = ((TextView) Host.row(main, 9).findViewById(R.id.app_title)).getText().toString();
        // Position 9 counts the ad rows, so the details screen must open the same app that the row
        // shows.
        assertEquals(title, Host.text(SingleAppTest.open(main, 9, SingleApp.class), R.id.app_title));
    }
}
