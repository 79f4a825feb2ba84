/*
 * Robolectric tests for the favourites screen, reached the way a user reaches it: the main screen
 * is launched, its drawer entry is clicked, and the intent it starts is launched. Setup resets
 * both static uninstall flags in Const, since they outlive a test. It then installs three apps and
 * marks two as favourites before the main screen loads. The tests check the total and search,
 * unmarking a star, and that an uninstall started from the details screen removes the app from the
 * favourites list and the main list.
 */
package com.telvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class FavoriteAppActivityTest {
    ActivityController<MainActivity> main;
    ActivityController<FavoriteAppActivity> controller;
    FavoriteAppActivity favourites;

    @Before
    public void favourites() throws Exception {
        Const.flagUninstall = 0;
        Const.flagUninstallFav = 0;
        Host.install("org.sample.chess", "Chess", false, 3000, MainActivityTest.DAY);
        Host.install("org.sample.alarm", "Alarm", false, 1000, MainActivityTest.DAY);
        Host.install("org.sample.notes", "Notes", false, 2000, MainActivityTest.DAY);
        SharedPreferenceManager sm = new SharedPreferenceManager(Host.pmContext());
        sm.setFavApp("org.sample.alarm", true);
        sm.setFavApp("org.sample.chess", true);
        main = Host.launch(MainActivity.class, null);
        favourites = open();
    }

    /**
     * Points controller at the newest favourites screen, so a later pause or resume acts on that
     * screen.
     */
    FavoriteAppActivity open() {
        Host.click(main.get(), R.id.ll_favorite_apps);
        controller = Host.launch(FavoriteAppActivity.class, shadowOf(main.get()).getNextStartedActivity());
        return controller.get();
    }

    @Test
    public void listsTheFavouritesAndSearchesThem() {
        assertEquals("Total : 2", Host.text(favourites, R.id.txt_total_app));
        assertEquals(new HashSet<>(Arrays.asList("Alarm", "Chess")), new HashSet<>(Host.titles(favourites)));

        Host.search(favourites, "ch");
        assertEquals("Total : 1", Host.text(favourites, R.id.txt_total_app));
        assertEquals(Arrays.asList("Chess"), Host.titles(favourites));
    }

    @Test
    public void unmarkingRemovesTheRowAndTheRestStillOpenTheirApp() {
        // Saves the second title before the first row is unmarked, because the test does not fix
        // the order.
        String kept = Host.titles(favourites).get(1);
        View first = Host.row(favourites, 0);
        String unmarked = ((TextView) first.findViewById(R.id.app_package_name)).getText().toString();
        first.findViewById(R.id.rl_favorite).performClick();
        assertFalse(new SharedPreferenceManager(favourites).getFavApp(unmarked));
        assertEquals("Total : 1", Host.text(favourites, R.id.txt_total_app));
        assertEquals(Arrays.asList(kept), Host.titles(favourites));
        // Position 0 must now open the remaining app, so the list that SingleApp reads for
        // "favApp" changed along with the rows.
        assertEquals(kept, Host.text(SingleAppTest.open(favourites, 0, SingleApp.class), R.id.app_title));
    }

    @Test
    public void anAppUninstalledFromItsScreenLeavesEveryList() {
        // Both screens are paused first, so their resume runs after the uninstall, which is when
        // the flagged app gets dropped.
        main.pause();
        controller.pause();
        int chess = Host.titles(favourites).indexOf("Chess");
        Host.click(SingleAppTest.open(favourites, chess, SingleApp.class), R.id.btn_uninstall);
        // Robolectric does not act on ACTION_DELETE, so the test removes the package itself.
        shadowOf(Host.pm()).deletePackage("org.sample.chess");
        controller.resume();
        assertEquals("Total : 1", Host.text(favourites, R.id.txt_total_app));
        assertEquals(Arrays.asList("Alarm"), Host.titles(favourites));
        Host.search(favourites, "ch");
        // The search now finds nothing, so the app left the list being searched as well as the
        // rows on screen.
        assertEquals("Total : 0", Host.text(favourites, R.id.txt_total_app));

        main.resume();
        assertEquals("Total : 3", Host.text(main.get(), R.id.txt_total_app));
        // The main list keeps its other apps, this app's own row included, and a newly opened
        // favourites screen shows only Alarm.
        assertEquals(Arrays.asList("Alarm", "App Manager", "Notes"), Host.titles(main.get()));
        assertEquals(Arrays.asList("Alarm"), Host.titles(open()));
    }
}
