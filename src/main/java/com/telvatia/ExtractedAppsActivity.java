/*
 * Lists every file ending in ".apk" found under Const.savedPath and its subfolders, and lets the
 * user install, share or delete each one. LoadMainContent scans the folder off the UI thread into
 * appsdata behind a progress dialog, then builds an ExtAppInfoAdapter that keeps its own copy of
 * that list. The Sort menu stores the chosen order through SharedPreferenceManager and re-sorts
 * the adapter's copy from appsdata. Deleting removes the file, then the entry from both lists.
 * Drawer rows close the drawer, and most of them replace this screen with another one.
 */
package com.telvatia;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ExtractedAppsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * LAYOUT RESOURCES
     */
    LinearLayout llAppInstaller, llAppManager, llSettings, leftDrawer, llFavoriteApps,llSystemApp;
    RecyclerView mListView;
    /**
     * DRAWER LAYOUT
     */
    DrawerLayout mDrawer;
    /**
     * ACTION DRAWER CLASS
     */
    ActionBarDrawerToggle mDrawerToggle;
    /**
     * ALERT DIALOG FOR SORTING
     */
    AlertDialog adSort;

    /**
     * SHARED PREF
     */
    SharedPreferenceManager sm;
    /**
     * PACKAGE MANAGER
     */
    PackageManager manager;

    /**
     * Master list of scanned archives, appended to by getAppData; each adapter copies it rather
     * than sharing it, and sorting always rebuilds from here.
     */
    public ArrayList<Variable> appsdata = new ArrayList<Variable>();
    ExtAppInfoAdapter appAdapter = null;
    /**
     * Sort index picked in the dialog; it is reloaded from the preference each time the dialog
     * opens, so this initial 3 is only a fallback.
     */
    int typeSort = 3;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_installer);

        // On Lollipop and later the window must draw system bar backgrounds and not be
        // translucent, or setStatusBarColor has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary700));

        }

        sm = new SharedPreferenceManager(this);

        llAppInstaller = (LinearLayout) findViewById(R.id.ll_app_installer);
        llAppManager = (LinearLayout) findViewById(R.id.ll_app_manager);
        llSettings = (LinearLayout) findViewById(R.id.ll_settings);

        leftDrawer = (LinearLayout) findViewById(R.id.left_drawer);
        llFavoriteApps = (LinearLayout) findViewById(R.id.ll_favorite_apps);
        llSystemApp = (LinearLayout) findViewById(R.id.ll_app_system);
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        mListView = (RecyclerView) findViewById(R.id.list);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mListView.setLayoutManager(llm);

        Drawable mainMenu = ContextCompat.getDrawable(this, R.drawable.ic_menu_black_24dp);
        mainMenu.setColorFilter(
                ContextCompat.getColor(this, R.color.menuColor),
                PorterDuff.Mode.SRC_ATOP);

        // Both callbacks reset the title and invalidate the options menu so that
        // onPrepareOptionsMenu runs again and hides or shows Sort to match the drawer.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                getSupportActionBar().setTitle(R.string.str_drawer_extracted_apps);
                invalidateOptionsMenu();

            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                getSupportActionBar().setTitle(R.string.str_drawer_extracted_apps);
                invalidateOptionsMenu();

            }
        };

        mDrawer.addDrawerListener(mDrawerToggle);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.str_drawer_extracted_apps);

        // Marks the current screen's row as pressed in the drawer.
        llAppInstaller.setBackgroundResource(R.drawable.item_menu_bg_press);

        llAppInstaller.setOnClickListener(this);
        llAppManager.setOnClickListener(this);
        llSettings.setOnClickListener(this);
        llFavoriteApps.setOnClickListener(this);
        llSystemApp.setOnClickListener(this);

        // The scan starts here, and this adapter copies appsdata as it stands now, which is before
        // the scan has filled it; onPostExecute later replaces it with an adapter built from the
        // full list.
        new LoadMainContent().execute();
        appAdapter = new ExtAppInfoAdapter(appsdata);
        mListView.setAdapter(appAdapter);

    }

    /**
     * Syncing after restoration makes the toggle icon match whether the drawer was left open or
     * closed.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        mDrawerToggle.syncState();
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Called again after each invalidateOptionsMenu from the drawer toggle; Sort is hidden
        // while the drawer covers the list.
        boolean drawerOpen = mDrawer.isDrawerOpen(leftDrawer);

        //hide menu by giving state to used in sort option
        menu.findItem(R.id.sort).setVisible(!drawerOpen);

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem sortByItem = menu.findItem(R.id.sort);
        sortByItem.setVisible(true);

        MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setVisible(false);

        return true;
    }

    /**
     * The toggle must see configuration changes to keep its indicator in step.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    /**
     * The toggle gets the first chance at the item, so the home button opens and closes the drawer
     * instead of reaching the Sort handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action buttons
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.sort) {
            // Each label's index is the sort type that is stored and passed to Functions.sortBy,
            // e.g. "Size - Asc" is 2.
            final CharSequence[] items = {"Name - Asc", "Name - Desc", "Size - Asc", "Size - Desc"};

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.GenericAlertDialog_Alter);

            builder.setTitle("Sort By");
            // OK without a new pick keeps the saved type that the dialog shows checked.
            typeSort = sm.getExtractSortType();

            // The saved type is shown checked; tapping a row only updates typeSort, for example
            // tapping "Name - Desc" sets it to 1.
            builder.setSingleChoiceItems(items, sm.getExtractSortType(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0:
                            typeSort = 0;
                            break;
                        case 1:
                            typeSort = 1;
                            break;

                        case 2:
                            typeSort = 2;
                            break;

                        case 3:
                            typeSort = 3;
                            break;
                        default:
                            break;
                    }
                }
            });

            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only OK persists the choice; picking an item and pressing CANCEL
                            // leaves the preference unchanged.
                            sm.setExtractSortType(typeSort);

                            // With nothing scanned there is nothing to reorder; the preference is
                            // still saved for later.
                            if (appsdata.size() != 0)
                                appAdapter.sortBy(sm.getExtractSortType(), appsdata);

                            adSort.dismiss();
                        }
                    });

            builder.setNegativeButton("CANCEL",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            adSort.dismiss();
                        }
                    });

            adSort = builder.create();

            adSort.show();

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The installer row closes the drawer and stays on this screen.
        if (v.getId() == R.id.ll_app_installer) {
            mDrawer.closeDrawer(leftDrawer);
        } else if (v.getId() == R.id.ll_app_manager) {
            mDrawer.closeDrawer(leftDrawer);

            finish();
            // Zero animations make the swap between drawer screens instant.
            overridePendingTransition(0, 0);

        }  else if (v.getId() == R.id.ll_app_system) {
            mDrawer.closeDrawer(leftDrawer);
            Intent i = new Intent(ExtractedAppsActivity.this, SystemAppActivity.class);
            startActivity(i);
            finish();
            overridePendingTransition(0, 0);

        } else if (v.getId() == R.id.ll_settings) {
            mDrawer.closeDrawer(leftDrawer);
            Intent i = new Intent(ExtractedAppsActivity.this, Settings.class);
            startActivity(i);
            finish();
            overridePendingTransition(0, 0);
        } else if (v.getId() == R.id.ll_favorite_apps) {
            mDrawer.closeDrawer(leftDrawer);
            Intent i = new Intent(ExtractedAppsActivity.this, FavoriteAppActivity.class);
            startActivity(i);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Walks dir depth first, recursing into subfolders and adding one Variable per readable
     * archive to appsdata. It runs on the AsyncTask's background thread.
     */
    public void getAppData(File dir) {
        File listFile[] = dir.listFiles();
        // listFiles gives null for a non-directory or on an I/O error; that case and an empty
        // folder both add nothing.
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    getAppData(listFile[i]);
                } else {
                    // The match is case sensitive, so a name ending in ".APK" is skipped.
                    if (listFile[i].getName().endsWith(".apk")) {
                        try {
                            PackageManager pm = getPackageManager();
                            // If the archive cannot be parsed this returns null, the next line
                            // throws, and the empty catch below skips that file.
                            PackageInfo pi = pm.getPackageArchiveInfo(listFile[i].getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                            ApplicationInfo appInfo = pi.applicationInfo;
                            // An archive's ApplicationInfo carries no source paths, so they are
                            // pointed at the file to let the label and icon be loaded from it.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                                appInfo.sourceDir = listFile[i]
                                        .getAbsolutePath();
                                appInfo.publicSourceDir = listFile[i]
                                        .getAbsolutePath();
                            }

                            Variable var = new Variable();
                            var.setPackagename(pi.packageName);
                            var.setPackagelabel(pm.getApplicationLabel(appInfo).toString());

                            Drawable icon = appInfo.loadIcon(pm);
                            var.setPackageicon(icon);

                            var.setPackageversion(pi.versionName);
                            // Raw byte length of the file; it is formatted only when shown.
                            var.setPackagesize(listFile[i].length());
                            var.setPackagepath(listFile[i].getAbsolutePath());

                            appsdata.add(var);

                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }


    /**
     * Displays its private data list, which sortBy replaces and delete shrinks, and attaches a
     * per-row popup for install, share and delete.
     */
    public class ExtAppInfoAdapter extends RecyclerView.Adapter<ExtAppInfoAdapter.PersonViewHolder> {
        ArrayList<Variable> appArrayList;
        /**
         * Filled in the constructor and by sortBy; indices used in the row callbacks refer to this
         * list, not to appsdata.
         */
        private ArrayList<Variable> data = new ArrayList<Variable>();

        ExtAppInfoAdapter(ArrayList<Variable> appInfo) {
            data.addAll(appInfo);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_app_installer_list, viewGroup, false);
            PersonViewHolder pvh = new PersonViewHolder(v);
            return pvh;
        }

        @Override
        public void onBindViewHolder(final PersonViewHolder personViewHolder, final int i) {

            // The tag carries the row position into the click handler, which reads it back with
            // parseInt.
            personViewHolder.imgMenu.setTag(i);

            personViewHolder.appTitle.setText(data.get(i).getPackagelabel());
            personViewHolder.appPackageName.setText(data.get(i).getPackagename());
            // Formatter turns the byte count into a short human-readable size, and the version
            // name is appended after " | Version : ".
            personViewHolder.appSize.setText(Formatter.formatShortFileSize(ExtractedAppsActivity.this, data.get(i).getPackagesize()) + " | Version : " + data.get(i).getPackageversion());
            personViewHolder.appIcon.setImageDrawable(data.get(i).getPackageicon());

            // ITEM MENU CLICK LISTENER
            personViewHolder.imgMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = Integer.parseInt(v.getTag().toString());
                    PopupMenu popup = new PopupMenu(ExtractedAppsActivity.this, personViewHolder.imgMenu);
                    final android.view.MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.extractedapps_menu, popup.getMenu());

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.install_apk) {
                                // Const.flagUninstall is set before the installer is launched.
                                Const.flagUninstall = 2;
                                // VIEW with the package-archive type on a file URI hands the APK
                                // to the system installer; NEW_TASK starts it in its own task.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(new File(data.get(position).getPackagepath())), "application/vnd.android.package-archive");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);

                            } else if (item.getItemId() == R.id.share_apk) {
                                // SEND with the file as EXTRA_STREAM lets the user pick the
                                // receiving app from a chooser.
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                                Uri apkUri = Uri.parse("file://" + data.get(position).getPackagepath());
                                sharingIntent.setType("application/vnd.android.package-archive");
                                sharingIntent.putExtra(Intent.EXTRA_STREAM, apkUri);
                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, data.get(position).getPackagelabel() + " APK");
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, "The apk is shared using App Manager. Get it from Google Play Store https://play.google.com/store/apps/details?id=" + getPackageName());
                                startActivity(Intent.createChooser(sharingIntent, "Share Application Using"));
                            } else if (item.getItemId() == R.id.delete_apk) {

                                AlertDialog.Builder adWarning = new AlertDialog.Builder(ExtractedAppsActivity.this);
                                adWarning.setMessage("Are you sure you want to delete " + data.get(position).getPackagelabel() + "?");
                                adWarning.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // If the file is already gone the entry is still removed;
                                        // only a failed delete of an existing file keeps it listed
                                        // and shows a toast.
                                        File f = new File(data.get(position).getPackagepath());
                                        if (f.exists() && !f.delete()) {
                                            Toast.makeText(ExtractedAppsActivity.this, "Could not delete " + data.get(position).getPackagelabel(), Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        // Must come before data.remove, since it looks the entry
                                        // up through data.get(position); removing it from appsdata
                                        // also keeps a later sortBy, which copies appsdata, from
                                        // restoring it.
                                        appsdata.remove(data.get(position));
                                        data.remove(position);
                                        appAdapter.notifyDataSetChanged();

                                    }
                                });

                                adWarning.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {


                                    }
                                });

                                adWarning.show();
                            }
                            return false;
                        }
                    });

                    popup.show();
                }
            });
        }

        /**
         * Copies appArray, sorts the copy with the comparator Functions.sortBy returns for type,
         * then swaps the result into data and redraws. The caller's list is never reordered.
         */
        public void sortBy(int type, ArrayList<Variable> appArray) {
            appArrayList = new ArrayList<Variable>();
            appArrayList.addAll(appArray);

            Comparator<Variable> comparator = Functions.sortBy(type);
            Collections.sort(appArrayList, comparator);
            data.clear();
            data.addAll(appArrayList);
            notifyDataSetChanged();
        }

        /**
         * Holds the row views; imgMenu is the anchor the item popup opens from.
         */
        public class PersonViewHolder extends RecyclerView.ViewHolder {
            CardView cv;
            ImageView imgMenu;

            TextView appTitle;
            TextView appPackageName;
            TextView appSize;
            ImageView appIcon;

            PersonViewHolder(View itemView) {
                super(itemView);
                cv = (CardView) itemView.findViewById(R.id.cv);
                imgMenu = (ImageView) itemView.findViewById(R.id.txt_install_app);
                appTitle = (TextView) itemView.findViewById(R.id.app_title);
                appPackageName = (TextView) itemView.findViewById(R.id.app_package_name);
                appSize = (TextView) itemView.findViewById(R.id.app_size);
                appIcon = (ImageView) itemView.findViewById(R.id.app_icon);
            }
        }
    }

    /**
     * ASYNCTASK TO LOAD EXTRACTED APP LIST
     */
    class LoadMainContent extends AsyncTask<String, String, String> {
        /**
         * Created in onPreExecute on the UI thread before the scan starts, and dismissed in
         * onPostExecute once the list is ready.
         */
        ProgressDialog mProgressDialog = null;

        @Override
        protected String doInBackground(String... args) {
            // The args and the null result go unused; the work is the side effect on appsdata.
            File root = new File(Const.savedPath); //get apps from default path
            getAppData(root); //load app data from the saved path

            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss(); // dialog disappear when list is displayed
            // A new adapter is needed because the one made in onCreate copied appsdata before the
            // scan had filled it.
            appAdapter = new ExtAppInfoAdapter(appsdata);
            mListView.setAdapter(appAdapter);
        }

        @Override //progress dialog shown while loading
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = ProgressDialog.show(ExtractedAppsActivity.this,
                    "Please wait ...", "Loading Apps");
        }
    }

}
