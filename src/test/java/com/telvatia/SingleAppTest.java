/*
 * Robolectric tests for the single-app detail screen, which is reached by tapping a row in the
 * main list or the favourites list, with one user app and one system app installed. The tests
 * check the fields the screen shows and the APK backup with its success and failure toasts. They
 * check the delete request and which static uninstall flag it raises, which depends on the list
 * the screen was opened from. They also check that system apps hide uninstall and that the
 * settings box silences the rate dialog after a backup.
 */
package com.telvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SingleAppTest {
    MainActivity main;

    @Before
    public void apps() throws Exception {
        // The flags are static, so they are reset before each test; otherwise a value left by an
        // earlier test would decide the uninstall assertions.
        Const.flagUninstall = 0;
        Const.flagUninstallFav = 0;
        // The size of 3000 bytes and the install time of three days after the epoch come back as
        // the size, date and backup length asserted below.
        Host.install("org.sample.chess", "Chess", false, 3000, 3 * MainActivityTest.DAY);
        Host.install("android.system", "System UI", true, 5000, MainActivityTest.DAY);
        main = Host.start(MainActivity.class);
    }

    /** Taps the row as a user does and starts the screen that the tap asks for. */
    static <T extends SingleApp> T open(android.app.Activity list, int position, Class<T> screen) {
        // Tapping the card view inside the row, rather than the row itself, follows the path a
        // user takes.
        Host.row(list, position).findViewById(R.id.cv).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Checking the target class catches a tap that opens the wrong detail screen, such as the
        // system-app variant.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Host.launch(screen, intent).get();
    }

    @Test
    public void showsTheChosenAppAndBacksItUp() {
        SingleApp single = open(main, 1, SingleApp.class);
        assertEquals("Chess", Host.text(single, R.id.app_title));
        assertEquals("org.sample.chess", Host.text(single, R.id.app_package_name));
        assertEquals(Formatter.formatShortFileSize(single, 3000), Host.text(single, R.id.app_size));
        // The expected text is formatted in the JVM's default time zone from 3 * DAY milliseconds,
        // so it matches only if the screen formats that same instant.
        String installed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(3 * MainActivityTest.DAY));
        assertEquals("Installed : " + installed, Host.text(single, R.id.txt_install_date));

        Host.click(single, R.id.btn_backup);
        // A copy of exactly 3000 bytes, named after the label and not the package, shows the whole
        // installed APK was written.
        assertEquals(3000, new File(Const.savedPath, "Chess.apk").length());
        assertEquals("Saved in" + Const.savedPath, ShadowToast.getTextOfLatestToast());

        // Removing the cached source APK makes the second backup fail, so the failure toast can be
        // checked.
        new File(Host.pmContext().getCacheDir(), "org.sample.chess.apk").delete();
        Host.click(single, R.id.btn_backup);
        assertEquals("Could not save Chess in" + Const.savedPath, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uninstallSendsTheDeleteRequestAndFlagsTheListScreen() {
        SingleApp single = open(main, 1, SingleApp.class);
        Host.click(single, R.id.btn_uninstall);
        Intent delete = shadowOf(single).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:org.sample.chess", delete.getDataString());
        // Opened from the main list, only the main-list flag is raised and the app record is
        // flagged too.
        assertEquals(1, Const.flagUninstall);
        assertEquals(0, Const.flagUninstallFav);
        assertEquals(1, single.app.getFlagUninstall());

        // Marking Chess as a favourite gives the favourites screen a single row at position 0.
        Host.row(main, 1).findViewById(R.id.rl_favorite).performClick();
        Host.click(main, R.id.ll_favorite_apps);
        FavoriteAppActivity favourites = Host.launch(FavoriteAppActivity.class, shadowOf(main).getNextStartedActivity()).get();
        // The main-list flag is cleared so the next assertions show that the favourites path
        // raises only its own flag.
        Const.flagUninstall = 0;
        Host.click(open(favourites, 0, SingleApp.class), R.id.btn_uninstall);
        assertEquals(1, Const.flagUninstallFav);
        assertEquals(0, Const.flagUninstall);
    }

    @Test
    public void aSystemAppOffersNoUninstall() {
        Host.click(main, R.id.ll_app_system);
        SystemAppActivity system = Host.launch(SystemAppActivity.class, shadowOf(main).getNextStartedActivity()).get();
        // Only one system app is installed, so row 0 of the system list is System UI.
        SingleSystemApp single = open(system, 0, SingleSystemApp.class);
        assertEquals("System UI", Host.text(single, R.id.app_title));
        assertEquals(View.GONE, single.findViewById(R.id.btn_uninstall).getVisibility());
    }

    @Test
    public void settingsBoxStopsTheRateDialog() {
        Host.click(main, R.id.ll_settings);
        Settings settings = Host.launch(Settings.class, shadowOf(main).getNextStartedActivity()).get();
        Host.click(settings, R.id.checkbox);
        assertTrue(new SharedPreferenceManager(settings).getRatingDialog());

        // After a backup from the main list, no rate dialog is showing, yet the success toast
        // still appears.
        Host.backUp(main, 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Saved in" + Const.savedPath, ShadowToast.getTextOfLatestToast());
    }
}
