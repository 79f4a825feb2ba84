/*
 * Shows the device's system apps as a searchable, sortable, selectable list, with a drawer for
 * switching screens and a button that saves the selected apps in the background. The activity
 * copies MainActivity.appsSystemData into appsSysData, which holds the selection flags. It then
 * fills appSystemSortData, the list the adapter draws, either from sortData() or from search
 * results. A search stores its matches in filteredAppList. The select-all checkbox, the adapter's
 * onCheckChangeListener callback and filterselectcount keep the box, the counters and the flags in
 * step. The sort type is read from and saved to SharedPreferenceManager, so sortData() and the
 * sort dialog both depend on it.
 */
package com.telvatia;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class SystemAppActivity extends AppCompatActivity implements View.OnClickListener, SearchView.OnQueryTextListener, MainInterface {

    RecyclerView mListView;
    /**
     * Set to the AppInfoAdapter in onCreate; until then the checkbox and search handlers that call
     * it cannot run.
     */
    AppInfoAdapter appAdapter = null;
    PackageManager pm;

    TextView txtUninstall;
    TextView txtBackup;
    TextView txtTotalApp;
    TextView txtSelectedApp;
    LinearLayout llBottom;
    CheckBox cbSelectAllApp;
    LinearLayout llUninstall;
    LinearLayout llBackup;
    LinearLayout llSortBy;
    long appsize;
    TextView txtSelectedAppSize;
    PackageManager manager;
    /**
     * Master list for this screen; every selection flag is read from and written to its entries,
     * and the backup task walks it.
     */
    public static ArrayList<Variable> appsSysData = null;
    int setSize = 0;
    int loadData = 0;
    AlertDialog adSort;
    /**
     * Pending choice in the sort dialog; it is written to preferences only when OK is pressed.
     */
    int typeSort = 3;
    PackageInfo pInfo = null;
    DrawerLayout mDrawer;
    ActionBarDrawerToggle mDrawerToggle;
    LinearLayout llAppManager;
    LinearLayout llAppInstaller;
    LinearLayout llFavoriteApps;
    LinearLayout leftDrawer;
    LinearLayout llSystemApp;
    LinearLayout llSettings;
    /**
     * The list the adapter renders: either the sorted apps plus ad placeholders or the current
     * search matches.
     */
    public static ArrayList<Variable> appSystemSortData;
    /**
     * Search matches, which are the same objects as entries in appsSysData. The list is empty
     * until the first query, and after a query is cleared it holds every app, because an empty
     * query matches every label.
     */
    ArrayList<Variable> filteredAppList;





    SharedPreferenceManager sm;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Status bar colouring uses window APIs that exist only from Lollipop on, hence the
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary700));
        }

        // Both lists are new for each activity instance. The loop adds references, so setSelected
        // on an entry here also changes the object held in MainActivity.appsSystemData.
        appsSysData = new ArrayList<>();
        appSystemSortData = new ArrayList<>();
        for (int i = 0; i < MainActivity.appsSystemData.size(); i++)
            appsSysData.add(MainActivity.appsSystemData.get(i));
        filteredAppList = new ArrayList<>();
        sm = new SharedPreferenceManager(this);
        mListView = (RecyclerView) findViewById(R.id.list);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mListView.setLayoutManager(llm);
        txtTotalApp = (TextView) findViewById(R.id.txt_total_app);
        txtSelectedApp = (TextView) findViewById(R.id.txt_selected_app);
        llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        llUninstall = (LinearLayout) findViewById(R.id.ll_uninstall);
        llBackup = (LinearLayout) findViewById(R.id.ll_backup);
        llSortBy = (LinearLayout) findViewById(R.id.ll_sort_by);
        txtSelectedAppSize = (TextView) findViewById(R.id.txt_selected_app_size);
        cbSelectAllApp = (CheckBox) findViewById(R.id.cb_select_all_app);
        llAppManager = (LinearLayout) findViewById(R.id.ll_app_manager);
        llAppInstaller = (LinearLayout) findViewById(R.id.ll_app_installer);
        llFavoriteApps = (LinearLayout) findViewById(R.id.ll_favorite_apps);
        llSettings = (LinearLayout) findViewById(R.id.ll_settings);
        llSystemApp = (LinearLayout) findViewById(R.id.ll_app_system);
        // Uninstall is hidden on this screen, and the bottom bar's weight sum is set to 3 to lay
        // out the buttons that stay visible.
        llUninstall.setVisibility(View.GONE);
        llBottom.setWeightSum(3);


        leftDrawer = (LinearLayout) findViewById(R.id.left_drawer);
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Both drawer callbacks keep the same title and invalidate the menu, so
        // onPrepareOptionsMenu runs again and hides or shows search to match the drawer state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getSupportActionBar().setTitle(R.string.str_drawer_system_apps);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getSupportActionBar().setTitle(R.string.str_drawer_system_apps);

                invalidateOptionsMenu();
            }
        };
        mDrawer.addDrawerListener(mDrawerToggle);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.str_drawer_system_apps);


        Drawable mainMenu = ContextCompat.getDrawable(this, R.drawable.ic_menu_black_24dp);
        mainMenu.setColorFilter(ContextCompat.getColor(this, R.color.menuColor), PorterDuff.Mode.SRC_ATOP);

        // Highlights the drawer entry for the current screen.
        llSystemApp.setBackgroundResource(R.drawable.item_menu_bg_press);


        txtTotalApp.setText("Total : " + appsSysData.size());
        cbSelectAllApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // With a search active (filteredAppList not empty), checking selects only the
                // matching apps, found by package name in appsSysData. With no search, all apps
                // are selected; a search with no match selects nothing.
                if (isChecked) {
                    if (filteredAppList.size() != 0) {
                        for (int j = 0; j < filteredAppList.size(); j++) {
                            for (int i = 0; i < appsSysData.size(); i++) {
                                if (filteredAppList.get(j).getPackagename().equals(appsSysData.get(i).getPackagename()))
                                    appsSysData.get(i).setSelected(true);
                            }

                        }
                        txtSelectedApp.setText("Selected : " + filteredAppList.size());
                    } else if (appAdapter.getItemCount() != 0) {
                        for (int i = 0; i < appsSysData.size(); i++) {
                            appsSysData.get(i).setSelected(true);
                        }
                        txtSelectedApp.setText("Selected : " + appsSysData.size());


                    }

                } else {
                    // Unchecking counts the current selections first, because unchecking can also
                    // come from the code reacting to a partial selection rather than from the
                    // user.
                    int scounter = 0;
                    for (int i = 0; i < appsSysData.size(); i++) {
                        if (appsSysData.get(i).isSelected())
                            scounter++;
                    }
                    if (filteredAppList.size() != 0) {
                        int fc = 0;
                        for (int i = 0; i < filteredAppList.size(); i++) {
                            if (filteredAppList.get(i).isSelected())
                                fc++;
                        }
                        // The filtered matches are cleared only if all of them were selected.
                        // Otherwise the box was unchecked because the selection became partial, so
                        // the flags stay as they are and only the count is shown. For example,
                        // with 5 matches and 3 selected, the label shows 3.
                        if (fc != filteredAppList.size()) {
                            txtSelectedApp.setText("Selected : " + fc);
                        } else {
                            // Matches are found by package name. Because the filter returns
                            // entries of appsSysData, this clears the same objects counted above.
                            for (int j = 0; j < filteredAppList.size(); j++) {
                                for (int i = 0; i < appsSysData.size(); i++) {
                                    if (filteredAppList.get(j).getPackagename().equals(appsSysData.get(i).getPackagename()))
                                        appsSysData.get(i).setSelected(false);
                                }

                            }
                            txtSelectedApp.setText("Selected : " + 0);

                        }

                    } else {
                        // The same rule applies with no search: 40 of 40 selected means a user
                        // uncheck clears them all, while 39 of 40 means the box was unchecked for
                        // a partial selection and nothing is cleared.
                        if (scounter == appsSysData.size()) {
                            for (int i = 0; i < appsSysData.size(); i++) {
                                appsSysData.get(i).setSelected(false);
                            }
                        }

                    }

                }
                // Redraws the list after the flags change.
                appAdapter.notifyDataSetChanged();
            }
        });

        // Every drawer and bottom-bar tap goes through onClick, which dispatches on the view id.
        llBackup.setOnClickListener(this);
        llUninstall.setOnClickListener(this);
        llAppManager.setOnClickListener(this);
        llSettings.setOnClickListener(this);
        llAppInstaller.setOnClickListener(this);
        llSystemApp.setOnClickListener(this);
        llSortBy.setOnClickListener(this);
        llFavoriteApps.setOnClickListener(this);
        manager = getPackageManager();
        if (appAdapter == null) {
            sortData();
            // The adapter holds appSystemSortData itself, so later calls to sortData() and search
            // refill the very list it draws.
            appAdapter = new AppInfoAdapter(this, appSystemSortData, 1);
            mListView.setAdapter(appAdapter);
        } else {
            sortData();
            appAdapter.sortBy(sm.getSystemSortType(), appsSysData);
        }
    }


    /**
     * Sorts appsSysData in place with the saved sort type, then rebuilds appSystemSortData as a
     * copy with the view type 1 and 2 placeholders. The adapter was built on appSystemSortData, so
     * clearing and refilling it keeps the same list object the adapter holds.
     */
    public void sortData() {
        Comparator<Variable> comparator = Functions.sortBy(sm.getSystemSortType());
        Collections.sort(appsSysData, comparator);
        appSystemSortData.clear();
        appSystemSortData.addAll(appsSysData);
        // Without network, or with 9 apps or fewer, the displayed list is an exact copy of
        // appsSysData. With 10 apps it grows to 12 entries, with placeholders at indexes 2 and 8.
        if (Functions.isNetworkAvailable(SystemAppActivity.this) && appSystemSortData.size() > 9) {
            Variable vr = new Variable();
            vr.setViewType(1);
            Variable vr1 = new Variable();
            vr1.setViewType(2);
            // More than 9 items, as the sort dialog's OK handler and the adapter's sortBy require,
            // keep both inserts in range.
            appSystemSortData.add(2, vr);
            // Runs after the insert at 2, so this lands 8th in the shifted list; view type 2 gives
            // this slot the adapter's second ad view.
            appSystemSortData.add(8, vr1);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer toggle icon with the drawer state once the activity state has been
        // restored.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);


    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Search is hidden while the drawer is open; this runs each time the menu is invalidated.
        boolean drawerOpen = mDrawer.isDrawerOpen(leftDrawer);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setVisible(!drawerOpen);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        final MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Every keystroke in the search field is handled by onQueryTextChange.
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets SearchView run its default close behaviour.
                return false;
            }
        });
        invalidateOptionsMenu();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering happens live as text changes, so submitting adds nothing; returning false
        // leaves the default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // The selected count over all apps, taken before filtering, decides how filterselectcount
        // judges the checkbox.
        int scounter = 0;
        // Any exception in filtering or view updates is caught and ignored, and the views stay as
        // far as they had been updated.
        try {

            for (int i = 0; i < appsSysData.size(); i++) {
                if (appsSysData.get(i).isSelected())
                    scounter++;
            }
            filteredAppList = filter(appsSysData, newText);
            txtTotalApp.setText("Total : " + filteredAppList.size());
            // The adapter receives the new matches before the displayed list is replaced below.
            appAdapter.setFilter(filteredAppList);
            if (!newText.equals("")) {
                if (filteredAppList.size() != 0) {
                    // Search results replace the displayed list without ad placeholders.
                    appSystemSortData.clear();
                    appSystemSortData.addAll(filteredAppList);
                    // Flag 0 checks the box when every match is selected. Flag 1, used when the
                    // selected total equals the number of matches, checks it only when all
                    // selected apps are among the matches. For example, with 4 matches and 4 apps
                    // selected, all of them matching, the box is checked.
                    if (scounter != filteredAppList.size()) {
                        filterselectcount(scounter, 0);
                    } else if (scounter == filteredAppList.size()) {
                        filterselectcount(scounter, 1);
                    }
                } else {
                    // With no match, the counters read zero and the box is unchecked.
                    cbSelectAllApp.setChecked(false);
                    txtSelectedApp.setText("Selected : " + 0);
                    txtTotalApp.setText("Total : " + 0);
                }
            }
            if (newText.equals("")) {
                // Clearing the query restores the full sorted list with placeholders and unchecks
                // the box unless every app is selected.
                sortData();
                appAdapter.sortBy(sm.getSystemSortType(), appsSysData);
                if (scounter != appsSysData.size()) {
                    cbSelectAllApp.setChecked(false);
                }
            }
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * Matches apps whose label contains the query, ignoring case; both sides are lowercased in the
     * default locale. Result order follows the input list, and the entries are the input objects
     * themselves.
     */
    private ArrayList<Variable> filter(ArrayList<Variable> apps, String query) {
        query = query.toLowerCase();
        ArrayList<Variable> filterAppList = new ArrayList<>();
        for (Variable app : apps) {
            final String text = app.getPackagelabel().toLowerCase(Locale.getDefault());
            if (text.contains(query)) {
                filterAppList.add(app);
            }
        }
        return filterAppList;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
        }

        // The drawer toggle consumes the home button to open or close the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckChangeListener(long selectedAppSize, int selectedAppCount) {
        // Formats the byte total into a short readable size such as kilobytes or megabytes.
        txtSelectedAppSize.setText(Formatter.formatShortFileSize(this, selectedAppSize));
        txtSelectedApp.setText("Selected : " + selectedAppCount);
        // With no search, the box mirrors whether every app is selected: a count of 50 out of 50
        // checks it, and 49 unchecks it.
        if (filteredAppList.size() == 0) {
            if (selectedAppCount != appsSysData.size())
                cbSelectAllApp.setChecked(false);
            else
                cbSelectAllApp.setChecked(true);
        } else {
            // With a search, the box stays checked only if filterselectcount confirms that the
            // selected apps are exactly the matches.
            if (selectedAppCount != filteredAppList.size())
                cbSelectAllApp.setChecked(false);
            else
                filterselectcount(selectedAppCount, 1);
        }
    }

    /**
     * Counts the matches that are selected, pairing them with appsSysData entries by package name.
     * With filterFlag 1 the box is checked when that count equals selectedcount; otherwise it is
     * checked when the count equals the number of matches. For example, with 5 matches and 3
     * selected, flag 0 unchecks it.
     */
    public void filterselectcount(int selectedcount, int filterFlag) {
        int filtercount = 0;
        for (int j = 0; j < filteredAppList.size(); j++) {
            for (int i = 0; i < appsSysData.size(); i++) {
                if (filteredAppList.get(j).isSelected() && appsSysData.get(i).isSelected()) {
                    if (appsSysData.get(i).getPackagename().equals(filteredAppList.get(j).getPackagename()))
                        filtercount++;
                }
            }
        }
        if (filterFlag == 1) {
            if (filtercount == selectedcount) {
                cbSelectAllApp.setChecked(true);
            } else {
                cbSelectAllApp.setChecked(false);
            }
        } else {
            if (filtercount == filteredAppList.size()) {
                cbSelectAllApp.setChecked(true);
            } else {
                cbSelectAllApp.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Backup needs at least one selected app across the whole list, not just the search
        // matches.
        if (v.getId() == R.id.ll_backup) {
            int counter = 0;
            for (int i = 0; i < appsSysData.size(); i++) {
                if (appsSysData.get(i).isSelected())
                    counter++;
            }

            if (counter == 0) {
                Toast.makeText(this, "Please select at least one app to Save Apk", Toast.LENGTH_SHORT).show();
            } else {
                AlertDialog.Builder adWarning = new AlertDialog.Builder(this);
                adWarning.setMessage("Backup all selected apps?");
                adWarning.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The save runs only after the user confirms; the work happens in
                        // appBackup off the UI thread.
                        new appBackup().execute();
                    }
                });
                adWarning.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                adWarning.show();

            }
        } else if (v.getId() == R.id.ll_app_system) {

            // This screen is already shown, so the drawer just closes.
            mDrawer.closeDrawer(leftDrawer);

        } else if (v.getId() == R.id.ll_app_manager) {

            // Closes this activity without starting another, with the transition animation turned
            // off.
            mDrawer.closeDrawer(leftDrawer);
            finish();
            overridePendingTransition(0, 0);

        } else if (v.getId() == R.id.ll_favorite_apps) {
            mDrawer.closeDrawer(leftDrawer);
            // Each other destination is started and this activity is then finished, so it does not
            // stay underneath.
            Intent i = new Intent(this, FavoriteAppActivity.class);
            startActivity(i);
            finish();
            overridePendingTransition(0, 0);
        } else if (v.getId() == R.id.ll_app_installer) {
            mDrawer.closeDrawer(leftDrawer);
            Intent i = new Intent(this, ExtractedAppsActivity.class);
            startActivity(i);
            finish();
            overridePendingTransition(0, 0);
        } else if (v.getId() == R.id.ll_settings) {
            mDrawer.closeDrawer(leftDrawer);
            Intent i = new Intent(this, Settings.class);
            startActivity(i);
            finish();
            overridePendingTransition(0, 0);
        } else if (v.getId() == R.id.ll_sort_by) {
            // The index of each label is the sort type number that is saved to preferences and
            // passed to Functions.sortBy.
            final CharSequence[] items = {"Name - Asc", "Name - Desc", "Size - Asc", "Size - Desc", "Latest Install Date", "Latest Update Date"};
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this, R.style.GenericAlertDialog_Alter);
            builder1.setTitle("Sort By");
            // OK without a new pick keeps the saved type that the dialog shows checked.
            typeSort = sm.getSystemSortType();
            builder1.setSingleChoiceItems(items, sm.getSystemSortType(), new DialogInterface.OnClickListener() {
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
                        case 4:
                            typeSort = 4;
                            break;
                        case 5:
                            typeSort = 5;
                            break;
                    }
                }
            });
            builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sm.setSystemSortType(typeSort);
                    // While a search is active, only the matches are sorted and shown; otherwise
                    // sortData() re-sorts and rebuilds the full list.
                    if (filteredAppList.size() != 0) {
                        Comparator<Variable> comparator = Functions.sortBy(sm.getSystemSortType());
                        Collections.sort(filteredAppList, comparator);
                        appSystemSortData.clear();
                        appSystemSortData.addAll(filteredAppList);
                        if (Functions.isNetworkAvailable(SystemAppActivity.this) && appSystemSortData.size() > 9) {
                            Variable vr = new Variable();
                            vr.setViewType(1);
                            appSystemSortData.add(2, vr);
                            appSystemSortData.add(8, vr);
                        }
                        appAdapter.sortBy(sm.getSystemSortType(), filteredAppList);
                    } else {
                        sortData();
                        appAdapter.sortBy(sm.getSystemSortType(), appsSysData);
                        adSort.dismiss();
                    }

                }
            });
            builder1.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    adSort.dismiss();
                }
            });
            adSort = builder1.create();
            adSort.show();
        }
    }

    @SuppressLint("NewApi")
    public class appBackup extends AsyncTask<Void, Void, Void> {
        ProgressDialog mProgressDialog;
        /**
         * Starts true and turns false on the first failed or throwing extraction; it picks the
         * message shown afterwards.
         */
        boolean saved = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The modal progress dialog stays up until onPostExecute dismisses it.
            mProgressDialog = ProgressDialog.show(SystemAppActivity.this, "Please wait ...", "Backup Apps");
        }

        @Override
        protected Void doInBackground(Void... param) {

            // Runs on a worker thread and reads appsSysData, which the UI thread can change in
            // the meantime. A failure is logged and remembered for the message, and the
            // remaining extractions go on.
            for (int i = 0; i < appsSysData.size(); i++) {
                try {
                    if (appsSysData.get(i).isSelected())
                        if (!Functions.letsExtract(appsSysData.get(i).getPackagename(), appsSysData.get(i).getPackagelabel(), SystemAppActivity.this))
                            saved = false;
                } catch (Exception e) {
                    saved = false;
                    e.printStackTrace();
                }
            }
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            // The rate prompt is shown after each full backup until the user ticks the checkbox,
            // which stores the flag at once with commit().
            boolean flag = sm.getRatingDialog();
            // A partial failure shows only a toast and skips the rate prompt.
            if (!saved) {
                Toast.makeText(SystemAppActivity.this, "Some apps could not be saved in" + Const.savedPath, Toast.LENGTH_SHORT).show();
            } else if (!flag) {
                View checkBoxView = View.inflate(SystemAppActivity.this, R.layout.checkbox, null);
                CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        sm.setRatingDialog(isChecked);
                    }
                });
                checkBox.setText("Do not show this dialog again");
                AlertDialog.Builder builder = new AlertDialog.Builder(SystemAppActivity.this);
                builder.setTitle("Rate Us");

                builder.setMessage("Your selected apps saved in" + Const.savedPath + "\n\nIf you enjoyed using this app, please consider to rate it. Thank you.\n\n")
                        .setView(checkBoxView)
                        .setCancelable(false)
                        .setPositiveButton("Yes Sure!", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                final String appPackageName = getPackageName(); // package name of the app
                                try {
                                    // Opens the store app's listing; if no app handles that URI,
                                    // it falls back to the web page for the same package.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                                // Both buttons close the dialog and confirm where the apps were
                                // saved.
                                dialog.cancel();
                                Toast.makeText(SystemAppActivity.this, "Saved in" + Const.savedPath, Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Toast.makeText(SystemAppActivity.this, "Saved in" + Const.savedPath, Toast.LENGTH_SHORT).show();
                            }
                        })
                        .show();

            } else
                Toast.makeText(SystemAppActivity.this, "Saved in" + Const.savedPath, Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
