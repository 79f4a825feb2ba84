/*
 * Static helpers shared by the screens: package lookup and APK copying, an installed check, list
 * comparators, dp-to-pixel conversion and network state. letsExtract calls getAppInfo and then
 * compares package names itself, because getAppInfo can return a package other than the one asked
 * for. sortBy turns a stored sort code from 0 to 5 into a comparator for Variable rows.
 */
package com.telvatia;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Functions {

    /**
     * Scans every installed application. It returns the first one whose name matches without
     * regard to case; if none matches it returns the last one scanned, or null when the list is
     * empty.
     */
    public static ApplicationInfo getAppInfo(String pack_name, Context context) {

        ApplicationInfo appInfo = null;
        List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo app : apps) {
            appInfo = app;
            if (app.packageName.equalsIgnoreCase(pack_name))
                break;
        }
        return appInfo;
    }

    /**
     * Returns true once the APK is copied, false when the package is not found or the copy fails.
     */
    public static boolean letsExtract(String pkgname, String appname, Context c) {
        ApplicationInfo appInfo = getAppInfo(pkgname, c);

        // This check is what tells a real match apart from the last-scanned fallback returned by
        // getAppInfo.
        if (appInfo.packageName.equalsIgnoreCase(pkgname)) {
            File sourceFile = new File(appInfo.publicSourceDir);
            // Const.savedPath is created along with any missing parent folders before the copy.
            File desFile = new File(Const.savedPath);

            if (!desFile.exists()) {
                desFile.mkdirs();
            }

            try {
                // The file is named appname plus ".apk". An existing file of that name is
                // truncated and overwritten, because FileOutputStream opens it for writing from
                // the start.
                File destination = new File(desFile.getPath() + "/" + appname + ".apk");
                destination.createNewFile();

                FileChannel src = new FileInputStream(sourceFile).getChannel();
                FileChannel dst = new FileOutputStream(destination).getChannel();

                // The whole source is copied in one transferFrom call, from position 0 up to the
                // size of the source file.
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                return true;
            } catch (Exception e) {
                // Failures are printed and reported to the caller, but a partial or empty file may
                // stay behind.
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean isPackageInstalled(String packagename, Context c) {
        PackageManager pm = c.getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, and that
            // exception alone decides the result.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Codes outside 0 to 5 match no case, so the result is null.
     */
    public static Comparator<Variable> sortBy(int st) {
        Comparator<Variable> comparator = null;

        switch (st) {
            case 0:
                // By Name (A to Z)
                comparator = new Comparator<Variable>() {
                    @Override
                    public int compare(Variable object1, Variable object2) {
                        return object1.getPackagelabel().compareToIgnoreCase(object2.getPackagelabel());
                    }
                };
                break;
            case 1:
                // By Name (Z to A)
                comparator = new Comparator<Variable>() {
                    @Override
                    public int compare(Variable object2, Variable object1) {
                        return object1.getPackagelabel().compareToIgnoreCase(object2.getPackagelabel());
                    }
                };
                break;
            case 2:
                // By Size (Small to Large)
                comparator = new Comparator<Variable>() {
                    @Override
                    public int compare(Variable object1, Variable object2) {
                        return Float.compare(object1.getPackagesize(), object2.getPackagesize());
                    }
                };
                break;
            case 3:
                // By Size (Large to Small)
                comparator = new Comparator<Variable>() {
                    @Override
                    public int compare(Variable object2, Variable object1) {
                        return Float.compare(object1.getPackagesize(), object2.getPackagesize());
                    }
                };
                break;
            case 4:
                // By Installed Date (New to Old)
                comparator = new Comparator<Variable>() {
                    @Override
                    public int compare(Variable object1, Variable object2) {
                        // Equal dates give 0 and dates that cannot be parsed give 1, so the
                        // result does not depend only on the two dates.
                        int result = 1;
                        try {
                            // The "HH" pattern reads the 24-hour clock the dates are written with.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date dt1 = sdf.parse(object1.getPackageInstalledDate());
                            Date dt2 = sdf.parse(object2.getPackageInstalledDate());

                            // A positive result places object1 after object2, so the later date
                            // comes first. For example, 2020 against 2021 gives 1, and the 2021
                            // row sorts ahead.
                            if (dt2.after(dt1)) {
                                result = 1;
                            } else if (dt2.equals(dt1)) {
                                result = 0;
                            } else {
                                result = -1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return result;
                    }
                };
                break;
            case 5:
                // By Updated Date (Latest)
                comparator = new Comparator<Variable>() {
                    @Override
                    public int compare(Variable object1, Variable object2) {
                        int result = 1;
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date dt1 = sdf.parse(object1.getPackageUpdateDate());
                            Date dt2 = sdf.parse(object2.getPackageUpdateDate());

                            if (dt2.after(dt1)) {
                                result = 1;
                            } else if (dt2.equals(dt1)) {
                                result = 0;
                            } else {
                                result = -1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return result;
                    }
                };
                break;
        }
        return comparator;
    }

    public static float pxFromDp(final Context context, final float dp) {
        // Multiplies by the display density. For example, 16 dp at density 2.0 gives 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, which counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
