/*
 * Loads the installed applications in the background while a progress dialog that cannot be
 * cancelled is shown, then hands the list to the context. onPreExecute shows the dialog,
 * doInBackground builds one Variable per readable package into appsdata, and onPostExecute
 * dismisses the dialog and calls onAsyncTaskCompleted. The context passed to the constructor must
 * implement AppsAsyncTaskManagerCallback.
 */
package com.telvatia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class AppsAsyncTaskManager extends AsyncTask<String, String, String> {
    PackageManager manager;
    ProgressDialog mProgressDialog = null;
    public interface AppsAsyncTaskManagerCallback {
        void onAsyncTaskCompleted(ArrayList<Variable> appsData);
    }

    AppsAsyncTaskManagerCallback asyncTaskCallbackListener;

    SharedPreferenceManager sm;
    String installtime = "", updatetime = "";
    ArrayList<Variable> appsdata = new ArrayList<>();
    Context c;

    public AppsAsyncTaskManager(Context c) {
        this.c = c;
        // The cast throws ClassCastException at construction if c does not implement the callback.
        asyncTaskCallbackListener = (AppsAsyncTaskManagerCallback) c;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = ProgressDialog.show(c, "Please wait ...", "Loading Apps");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected String doInBackground(String... params) {
        sm = new SharedPreferenceManager(c);
        manager = c.getPackageManager();
        // GET_META_DATA requests each application's meta-data along with its ApplicationInfo.
        Iterator<ApplicationInfo> iterator = manager.getInstalledApplications(PackageManager.GET_META_DATA).iterator();
        // A failing app is skipped and the loop goes on with the next one.
        while (iterator.hasNext()) {
            try {
                ApplicationInfo appInfo = iterator.next();
                String pkgName = appInfo.packageName;
                String appLabel = manager.getApplicationLabel(appInfo).toString();
                Drawable icon = manager.getApplicationIcon(appInfo.packageName);
                // If package info lookup fails, installtime and updatetime are "" for that app.
                try {
                    PackageInfo pInfo = c.getPackageManager().getPackageInfo(pkgName, 0);
                    // "HH" is the 24-hour clock, so morning and evening times read apart.
                    installtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(pInfo.firstInstallTime));
                    updatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(pInfo.lastUpdateTime));
                } catch (Exception e) {
                    installtime = updatetime = "";
                    e.printStackTrace();
                }
                // The reported size is the length of the file at sourceDir only.
                File file = new File(appInfo.sourceDir);
                Variable var = new Variable();
                var.setPackagename(pkgName);
                var.setPackagelabel(appLabel);
                var.setPackageicon(icon);
                var.setSelected(false);
                // Favourite state is read from stored preferences by package name. When none is
                // stored, the record keeps Variable's default.
                if(sm.getFavApp(pkgName))
                    var.setFavorite(true);
                // The FLAG_SYSTEM bit marks apps installed on the system image.
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)// system app
                    var.setSystemApp(true);
                else
                    var.setSystemApp(false);
                var.setPackagesize(file.length());
                var.setPackageInstalledDate(installtime);
                var.setPackageUpdateDate(updatetime);
                // View type 0 makes the adapter render each record as an app row.
                var.setViewType(0);
                var.setCbselectBit(0);
                appsdata.add(var);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The result is not used; onPostExecute delivers appsdata to the callback instead.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The dialog is dismissed before the callback runs, so the callback's work happens with
        // the dialog already gone.
        mProgressDialog.dismiss();
        asyncTaskCallbackListener.onAsyncTaskCompleted(appsdata);
    }
}
