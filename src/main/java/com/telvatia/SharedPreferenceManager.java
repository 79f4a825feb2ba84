/*
 * Wraps one private SharedPreferences file named after the app's package. It holds the
 * rating-dialog flag, a sort code for each of three lists, and one boolean per favourite package.
 * Every setter writes with commit, which blocks until the value is on disk.
 */
package com.telvatia;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceManager {
    Context c;
    SharedPreferences sp;
    public static String TAG_INSTALL_APP_SORT_TYPE = "install_app_sortType";
    public static String TAG_SYSTEM_APP_SORT_TYPE = "system_app_sortType";
    public static String TAG_EXTRACT_APP_SORT_TYPE = "extract_app_sortType";
    public static String TAG_RATE_DIALOG_APP = "rateDialog";

    public SharedPreferenceManager(Context c) {
        this.c = c;
        // The same file holds both the fixed tag keys and the per-package favourite keys.
        sp = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
    }

    public void setRatingDialog(boolean b) {
        sp.edit().putBoolean(TAG_RATE_DIALOG_APP, b).commit();
    }

    public Boolean getRatingDialog() {
        return sp.getBoolean(TAG_RATE_DIALOG_APP, false);
    }

    /**
     * The package name itself is the key, so it shares the key space with the tag strings above.
     */
    public void setFavApp(String pkgName, boolean b) {
        sp.edit().putBoolean(pkgName, b).commit();
    }

    public Boolean getFavApp(String pkgName) {
        return sp.getBoolean(pkgName, false);
    }

    public void setInstallSortType(int st) {
        sp.edit().putInt(TAG_INSTALL_APP_SORT_TYPE, st).commit();
    }

    /**
     * Every sort getter defaults to 0, which sortBy treats as name order from A to Z.
     */
    public Integer getInstallSortType() {
        return sp.getInt(TAG_INSTALL_APP_SORT_TYPE, 0);
    }

    public void setSystemSortType(int st) {
        sp.edit().putInt(TAG_SYSTEM_APP_SORT_TYPE, st).commit();
    }

    public Integer getSystemSortType() {
        return sp.getInt(TAG_SYSTEM_APP_SORT_TYPE, 0);
    }

    public void setExtractSortType(int st) {
        sp.edit().putInt(TAG_EXTRACT_APP_SORT_TYPE, st).commit();
    }

    public Integer getExtractSortType() {
        return sp.getInt(TAG_EXTRACT_APP_SORT_TYPE, 0);
    }
}
