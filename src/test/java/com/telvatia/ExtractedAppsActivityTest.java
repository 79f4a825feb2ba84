/*
 * Robolectric tests for the screen that lists the APK files saved under Const.savedPath. Before
 * each test the folder is emptied and refilled with two readable copies of the build's resource
 * APK, one padded to be larger, plus one file that is not an APK. The tests expect only the two
 * real files to be listed. They sort the list by size from the sort dialog, which stores its
 * choice, and they use each row's menu to install, share or delete its file.
 */
package com.telvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExtractedAppsActivityTest {
    /** A real APK: the resource table that the build makes with aapt. */
    static final File APK = new File("target/resources.ap_");
    /**
     * Both files live in the shared save folder. Setup clears that folder, so backups written by
     * other tests add no rows here.
     */
    File small = new File(Const.savedPath, "Small.apk"), large = new File(Const.savedPath, "Large.apk");

    @Before
    public void savedApks() throws Exception {
        File dir = new File(Const.savedPath);
        dir.mkdirs();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        // Small.apk is an exact copy. Both files parse to the same label and version and differ
        // only in length.
        byte[] apk = Files.readAllBytes(APK.toPath());
        Files.write(small.toPath(), apk);
        // The same APK with a 32 kB zip comment, so that it is larger.
        apk[apk.length - 1] = (byte) 0x80;
        FileOutputStream out = new FileOutputStream(large);
        out.write(apk);
        // A zip archive ends with a two-byte comment length, low byte first. The byte raised above
        // is the last one in the file, so these appended bytes are read as the archive's comment,
        // and the file stays a readable APK.
        out.write(new byte[0x8000]);
        out.close();
        // This file has the .apk name but holds no archive. The two titles in the listing test
        // show that it yields no row.
        Files.write(new File(dir, "Broken.apk").toPath(), "not an apk".getBytes());
    }

    static String size(File f) {
        // Matches a row's size line: the short file size, then the version, which is 1.0 for both
        // copies of the same APK.
        return Formatter.formatShortFileSize(RuntimeEnvironment.getApplication(), f.length()) + " | Version : 1.0";
    }

    /** The rows' size and version lines, in order. */
    static List<String> sizes(ExtractedAppsActivity extracted) {
        List<String> sizes = new ArrayList<>();
        for (int i = 0; i < extracted.appAdapter.getItemCount(); i++) {
            // Host.row scrolls each position into view first, so rows below the screen still have
            // a view holder.
            sizes.add(((TextView) Host.row(extracted, i).findViewById(R.id.app_size)).getText().toString());
        }
        return sizes;
    }

    /** Opens the row's menu and picks the item at index. */
    static void menu(ExtractedAppsActivity extracted, int row, int index) {
        Host.row(extracted, row).findViewById(R.id.txt_install_app).performClick();
        // The row's menu is the latest popup window. Its content is a ListView whose positions are
        // the menu items: 0 install, 1 share, 2 delete.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, index, index);
        // Runs the posted main-thread work, so the started intent or the dialog exists before the
        // caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheSavedApksWithLabelVersionAndSize() {
        ExtractedAppsActivity extracted = Host.start(ExtractedAppsActivity.class);
        assertEquals(Arrays.asList("App Manager", "App Manager"), Host.titles(extracted));
        // Compared as sets, because the default order is not what this test checks.
        assertEquals(new HashSet<>(Arrays.asList(size(small), size(large))), new HashSet<>(sizes(extracted)));
        assertEquals("com.telvatia", Host.text(extracted, R.id.app_package_name));
    }

    @Test
    public void sortDialogOrdersBySize() {
        ExtractedAppsActivity extracted = Host.start(ExtractedAppsActivity.class);
        shadowOf(extracted).clickMenuItem(R.id.sort);
        // Item 3 sorts by size, largest first, and item 2 sorts smallest first, as the asserted
        // orders show.
        Host.dialog().getListView().performItemClick(null, 3, 3);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(size(large), size(small)), sizes(extracted));

        shadowOf(extracted).clickMenuItem(R.id.sort);
        Host.dialog().getListView().performItemClick(null, 2, 2);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(size(small), size(large)), sizes(extracted));
        // The confirmed choice is stored as the sort type, which is 2 after the second dialog.
        assertEquals(2, (int) new SharedPreferenceManager(extracted).getExtractSortType());

        shadowOf(extracted).clickMenuItem(R.id.sort);
        Host.dialog().getListView().performItemClick(null, 3, 3);
        // Picking item 3 and then cancelling changes nothing. The dialog reopened and confirmed
        // unchanged keeps the stored smallest-first order.
        Host.press(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(extracted).clickMenuItem(R.id.sort);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(size(small), size(large)), sizes(extracted));
    }

    @Test
    public void aRowsMenuInstallsSharesAndDeletesItsApk() {
        ExtractedAppsActivity extracted = Host.start(ExtractedAppsActivity.class);
        // Read before the menu runs, since the delete step removes this file.
        String path = extracted.appsdata.get(0).getPackagepath();
        menu(extracted, 0, 0);
        Intent install = shadowOf(extracted).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // Install opens the file's URI with the package-archive MIME type.
        assertEquals(Uri.fromFile(new File(path)), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        menu(extracted, 0, 1);
        // The started intent carries the send intent as its EXTRA_INTENT, the way a chooser does.
        Intent share = shadowOf(extracted).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("file://" + path), share.getParcelableExtra(Intent.EXTRA_STREAM));

        menu(extracted, 0, 2);
        // Delete asks first. Confirming removes both the file and its row, leaving one row.
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(path).exists());
        assertEquals(1, Host.titles(extracted).size());
    }
}
