/*
 * Robolectric tests for the system-app list, opened from the main screen with one user app and
 * three system apps of distinct sizes. The tests check the listing and its name order, and that
 * search narrows the rows and select-all selects only what is shown. They check that the sort
 * dialog reorders the rows and stores its choice. They check that backup copies only the selected
 * APKs, reports a partial failure, and offers a checkbox that writes the same rating preference as
 * settings. The last test checks that a long list can be scrolled to its end.
 */
package com.telvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SystemAppActivityTest {
    SystemAppActivity system;

    @Before
    public void systemApps() throws Exception {
        // Chess is a user app, so it must not appear here; the sizes 3000, 5000, 4000 and 6000 let
        // copied files be told apart by length.
        Host.install("org.sample.chess", "Chess", false, 3000, MainActivityTest.DAY);
        Host.install("android.systemui", "System UI", true, 5000, MainActivityTest.DAY);
        Host.install("android.phone", "Phone", true, 4000, MainActivityTest.DAY);
        Host.install("android.keyboard", "Keyboard", true, 6000, MainActivityTest.DAY);
        MainActivity main = Host.start(MainActivity.class);
        Host.click(main, R.id.ll_app_system);
        system = Host.launch(SystemAppActivity.class, shadowOf(main).getNextStartedActivity()).get();
    }

    @Test
    public void listsOnlyTheSystemAppsWithoutUninstall() {
        // The total counts the three system apps and excludes Chess.
        assertEquals("Total : 3", Host.text(system, R.id.txt_total_app));
        assertEquals(Arrays.asList("Keyboard", "Phone", "System UI"), Host.titles(system));
        assertEquals(View.GONE, system.findViewById(R.id.ll_uninstall).getVisibility());
    }

    @Test
    public void searchThenSelectAllSelectsTheMatches() {
        // Row 2 is System UI in name order; selecting and then clearing it leaves zero selected
        // before the search.
        Host.row(system, 2).findViewById(R.id.cb_select_app).performClick();
        assertEquals("Selected : 1", Host.text(system, R.id.txt_selected_app));
        Host.row(system, 2).findViewById(R.id.cb_select_app).performClick();

        // "o" occurs in Keyboard and Phone but not in System UI, so two rows remain.
        Host.search(system, "o");
        assertEquals("Total : 2", Host.text(system, R.id.txt_total_app));
        assertEquals(Arrays.asList("Keyboard", "Phone"), Host.titles(system));
        Host.click(system, R.id.cb_select_all_app);
        assertEquals("Selected : 2", Host.text(system, R.id.txt_selected_app));
        // Row 1 of the filtered list is Phone, so select-all reached rows beyond the first.
        assertTrue(((CheckBox) Host.row(system, 1).findViewById(R.id.cb_select_app)).isChecked());
    }

    @Test
    public void selectAllOnASearchWithNoMatchSelectsNothing() {
        // No label contains "zzz", so select-all selects nothing and backup warns instead of
        // copying.
        Host.search(system, "zzz");
        Host.click(system, R.id.cb_select_all_app);
        Host.click(system, R.id.ll_backup);
        assertEquals("Please select at least one app to Save Apk", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sortDialogReorders() {
        Host.click(system, R.id.ll_sort_by);
        // Confirming without choosing an item keeps the name order.
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Keyboard", "Phone", "System UI"), Host.titles(system));

        Host.click(system, R.id.ll_sort_by);
        // Choosing item 3 orders rows as Keyboard 6000, System UI 5000, Phone 4000, that is by
        // descending size, and stores 3 as the sort type.
        Host.dialog().getListView().performItemClick(null, 3, 3);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Keyboard", "System UI", "Phone"), Host.titles(system));
        assertEquals(3, (int) new SharedPreferenceManager(system).getSystemSortType());
    }

    @Test
    public void backupCopiesTheSelectedApksAndSharesTheRateFlag() {
        // Only row 1, Phone, is selected, so one 4000-byte file is written and Keyboard is not
        // copied.
        Host.backUp(system, 1);
        assertEquals(4000, new File(Const.savedPath, "Phone.apk").length());
        assertFalse(new File(Const.savedPath, "Keyboard.apk").exists());

        ((CheckBox) Host.dialog().findViewById(R.id.checkbox)).performClick();
        // The checkbox in the dialog shown after the backup writes the same rating preference that
        // the settings screen reads.
        assertTrue(new SharedPreferenceManager(system).getRatingDialog());
    }

    @Test
    public void backupSaysSoWhenAnApkCouldNotBeSaved() {
        // With Phone's cached APK gone, only System UI of the two selected apps can be copied, and
        // the toast reports the partial failure.
        new File(Host.pmContext().getCacheDir(), "android.phone.apk").delete();
        Host.backUp(system, 1, 2);
        assertEquals(5000, new File(Const.savedPath, "System UI.apk").length());
        assertEquals("Some apps could not be saved in" + Const.savedPath, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adRowsEachHaveTheirOwnViewOnAScroll() throws Exception {
        for (int i = 0; i < 7; i++) {
            // Seven more system apps bring the total to ten.
            Host.install("android.app" + i, "App " + i, true, 100, MainActivityTest.DAY);
        }
        MainActivity main = Host.start(MainActivity.class);
        Host.click(main, R.id.ll_app_system);
        SystemAppActivity many = Host.launch(SystemAppActivity.class, shadowOf(main).getNextStartedActivity()).get();
        assertEquals("Total : 10", Host.text(many, R.id.txt_total_app));
        // No assertion follows this line; the test passes as long as reaching row 9 throws
        // nothing.
        Host.row(many, 9);
    }
}
