/*
 * Lists the installed non-system apps with a navigation drawer, live search, select-all, sorting,
 * APK backup and uninstall. onCreate builds the views and starts AppsAsyncTaskManager. Its
 * callback, onAsyncTaskCompleted, splits the loaded apps into the public static lists
 * appsMainData, appsSystemData and appsFavoriteData. Search keeps its matches in filteredAppList,
 * and most handlers test whether that list is empty to choose between acting on the matches or on
 * all of appsMainData. The selection flag lives on each Variable, so the list rows, the select-all
 * box and onCheckChangeListener all read the same state. Uninstall results come back through
 * onActivityResult and onResume, which drop apps that are no longer installed and rebuild the
 * sorted list.
 */
package com.telvatia;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import java.util.Iterator;
import java.util.Locale;

/**
 * Serves as the click listener for every drawer row, as the search listener, and as the receiver
 * of AppsAsyncTaskManager's result through onAsyncTaskCompleted, so all screen state is kept in
 * the fields below.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,SearchView.OnQueryTextListener,MainInterface, AppsAsyncTaskManager.AppsAsyncTaskManagerCallback {
    /**
     * Created in onCreate over appsMainData. Later calls to sortBy and setFilter change which list
     * it shows without building a new adapter.
     */
    AppInfoAdapter appAdapter = null;
    LinearLayout llUninstall, llBackup, leftDrawer,llSettings, llAppManager,llAppInstaller,llFavoriteApps,llSystemApp,llSortBy;
    CheckBox cbSelectAllApp;
    /**
     * These lists are static, so each onCreate replaces them with new empty lists. appsdata holds
     * every loaded app, appsMainData the non-system ones shown here, appsSystemData the system
     * ones, and appsFavoriteData those marked favorite, which also sit in one of the first two.
     * appInstallSortData holds the sorted rows, including any extra rows added by sortData.
     */
    public static ArrayList<Variable> appsdata,appsMainData,appsSystemData,appInstallSortData,appsFavoriteData;
    RecyclerView mListView;
    TextView txtSelectedApp, txtSelectedAppSize, txtTotalApp;
    SearchView searchView;
    PackageManager manager;
    DrawerLayout mDrawer;
    ActionBarDrawerToggle mDrawerToggle;
    /**
     * Holds the current search matches. An empty list is read everywhere as "no filter". A search
     * with no match also empties it, so that case is treated like no filter too.
     */
    ArrayList<Variable> filteredAppList;
    AlertDialog adSort;
    /**
     * typeSort holds the pick made in the sort dialog until OK stores it in preferences. It is
     * reset to the stored value each time the dialog opens.
     */
    int loadData = 0, typeSort = 3;
    SharedPreferenceManager sm;
    /**
     * Set by the first back press and cleared by a Runnable 2000 ms later. A second press within
     * that window exits.
     */
    boolean doubleBackToExitPressedOnce=false;
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // setStatusBarColor exists from API 21. The bar-background flag must be set and the
        // translucent-status flag cleared before the color takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary700));
        }

        // Preferences store the sort type, the favorite marks by package name, and whether the
        // rating dialog is turned off.
        sm=new SharedPreferenceManager(this);
        mListView = (RecyclerView) findViewById(R.id.list);
        LinearLayoutManager llm = new LinearLayoutManager(MainActivity.this);
        mListView.setLayoutManager(llm);
        txtTotalApp = (TextView) findViewById(R.id.txt_total_app);
        txtSelectedApp = (TextView) findViewById(R.id.txt_selected_app);
        txtSelectedAppSize = (TextView) findViewById(R.id.txt_selected_app_size);
        cbSelectAllApp = (CheckBox) findViewById(R.id.cb_select_all_app);

        llUninstall = (LinearLayout) findViewById(R.id.ll_uninstall);
        llBackup = (LinearLayout) findViewById(R.id.ll_backup);
        llAppManager = (LinearLayout) findViewById(R.id.ll_app_manager);
        llAppInstaller = (LinearLayout) findViewById(R.id.ll_app_installer);
        llFavoriteApps = (LinearLayout) findViewById(R.id.ll_favorite_apps);
        llSystemApp = (LinearLayout) findViewById(R.id.ll_app_system);
        llSettings=(LinearLayout)findViewById(R.id.ll_settings);

        leftDrawer = (LinearLayout) findViewById(R.id.left_drawer);
        llSortBy=(LinearLayout)findViewById(R.id.ll_sort_by);
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Both drawer callbacks reset the title and call invalidateOptionsMenu, so that
        // onPrepareOptionsMenu runs again and hides or shows the search item to match the drawer.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getSupportActionBar().setTitle(R.string.str_drawer_app_manager);
                invalidateOptionsMenu();
            }
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getSupportActionBar().setTitle(R.string.str_drawer_app_manager);
                invalidateOptionsMenu();
            }
        };
        mDrawer.addDrawerListener(mDrawerToggle);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.str_drawer_app_manager);

        // Marks this screen's drawer row as the current one.
        llAppManager.setBackgroundResource(R.drawable.item_menu_bg_press);
        llBackup.setOnClickListener(this);
        llUninstall.setOnClickListener(this);

        llAppManager.setOnClickListener(this);
        llSettings.setOnClickListener(this);
        llAppInstaller.setOnClickListener(this);
        llSystemApp.setOnClickListener(this);
        llSortBy.setOnClickListener(this);
        llFavoriteApps.setOnClickListener(this);

        // The lists must exist before the loader starts, because onAsyncTaskCompleted adds into
        // them rather than replacing them.
        appsdata = new ArrayList<Variable>();
        appsMainData = new ArrayList<Variable>();
        appsSystemData = new ArrayList<Variable>();
        appsFavoriteData=new ArrayList<Variable>();
        appInstallSortData=new ArrayList<Variable>();
        filteredAppList = new ArrayList<Variable>();

        cbSelectAllApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean value) {
                // Checking selects only the apps in the current filter, matched by package name,
                // or every app when no filter is active. A search with no match selects nothing.
                if (value) {
                    if (filteredAppList.size() != 0) {
                        for(int j=0;j<filteredAppList.size();j++) {
                            // The filter holds the same objects taken from appsMainData. Matching
                            // by package name still reaches those entries, at a cost of matches
                            // times apps comparisons.
                            for (int i = 0; i < appsMainData.size(); i++) {
                                if(filteredAppList.get(j).getPackagename().equals(appsMainData.get(i).getPackagename())) {
                                    appsMainData.get(i).setSelected(true);
                                }
                            }
                        }
                        txtSelectedApp.setText("Selected : " + filteredAppList.size());
                    } else if (appAdapter.getItemCount() != 0) {
                        for (int i = 0; i < appsMainData.size(); i++) {
                            appsMainData.get(i).setSelected(true);
                        }
                        txtSelectedApp.setText("Selected : " + appsMainData.size());
                    }
                } else {
                    // scounter counts the selected apps in the whole list. Only the no-filter
                    // branch below uses it.
                    int scounter = 0;
                    for (int i = 0; i < appsMainData.size(); i++) {
                        if (appsMainData.get(i).isSelected()) {
                            scounter++;
                        }
                    }
                    // With a filter, the matches are cleared only if all of them were selected,
                    // which means the user unchecked the box by hand. Otherwise the box was
                    // unchecked by code: for example, with 5 matches, deselecting one row leads
                    // onCheckChangeListener to uncheck it, fc is 4, and only the label changes, so
                    // the other 4 stay selected.
                    if (filteredAppList.size() != 0) {
                        int fc = 0;
                        for (int i = 0; i < filteredAppList.size(); i++) {
                            if(filteredAppList.get(i).isSelected()) {
                                fc++;
                            }
                        }
                        if(fc!=filteredAppList.size()) {
                            txtSelectedApp.setText("Selected : " + fc);
                        }
                        else{
                            for(int j=0;j<filteredAppList.size();j++){
                                for (int i = 0; i < appsMainData.size(); i++) {
                                    if(filteredAppList.get(j).getPackagename().equals(appsMainData.get(i).getPackagename())){
                                        appsMainData.get(i).setSelected(false);
                                    }
                                }
                            }
                            txtSelectedApp.setText("Selected : " + 0);
                        }

                    } else {
                        // The same rule applies without a filter. For example, with 10 apps of
                        // which 9 are selected, the uncheck came from a row being deselected, so
                        // no flags change. All 10 are cleared only when all 10 were selected.
                        if (scounter == appsMainData.size()) {
                            for (int i = 0; i < appsMainData.size(); i++) {
                                appsMainData.get(i).setSelected(false);
                            }
                        }
                    }
                }
                // Redraws the rows so their check marks follow the changed flags.
                appAdapter.notifyDataSetChanged();
            }
        });

        // The loader runs on its own, and its list arrives later in onAsyncTaskCompleted. Until
        // then the adapter below shows the still-empty appsMainData.
        AppsAsyncTaskManager astm = new AppsAsyncTaskManager(this);
        astm.execute();
        manager = getPackageManager();

        appAdapter = new AppInfoAdapter(this,appsMainData,0);
        mListView.setAdapter(appAdapter);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after state restore so the toggle icon matches whether the drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Search is hidden while the drawer covers the list, and shown again when it closes.
        boolean drawerOpen = mDrawer.isDrawerOpen(leftDrawer);
        menu.findItem(R.id.search).setVisible(!drawerOpen);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        // The SearchView is the search item's action view, fetched through the support helper so
        // the support SearchView type is returned.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets the SearchView run its default close behavior.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already runs on every change of the text, so submitting adds nothing.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            // The selected count is taken over the whole list before filtering, so it can be
            // compared with the number of matches below.
            int scounter = 0;
            for (int i = 0; i < appsMainData.size(); i++) {
                if (appsMainData.get(i).isSelected()) {
                    scounter++;
                }
            }
            // An empty query matches every app, so the total then shows the full list size.
            filteredAppList = filter(appsMainData, newText);
            txtTotalApp.setText("Total : " + filteredAppList.size());
            appAdapter.setFilter(filteredAppList);
            // For a non-empty query, the row list becomes exactly the matches, with none of the
            // extra rows that sortData adds.
            if(!newText.equals("")) {
                if (filteredAppList.size() != 0) {
                    appInstallSortData.clear();
                    appInstallSortData.addAll(filteredAppList);

                    // If the overall selected count differs from the number of matches, flag 0
                    // checks the box only when every match is selected. If the two are equal, flag
                    // 1 checks it only when the selected matches equal all selected apps. For
                    // example, 3 apps selected and 3 matches that are all selected gives flag 1
                    // and filtercount 3 equal to 3, so the box is checked.
                    if (scounter != filteredAppList.size()) {
                        filterselectcount(scounter, 0);
                    } else if (scounter == filteredAppList.size()) {
                        filterselectcount(scounter, 1);
                    }
                } else {
                    // With no match, the box and both labels are reset to zero. The filter list is
                    // empty here, so later handlers treat the screen as unfiltered.
                    cbSelectAllApp.setChecked(false);
                    txtSelectedApp.setText("Selected : 0");
                    txtTotalApp.setText("Total : 0");
                }
            }

            // Clearing the query restores the full sorted list and empties the filter so the
            // no-filter branches apply again. The box is unchecked unless every app was selected.
            if(newText.equals("")){
                sortData();
                appAdapter.sortBy(sm.getInstallSortType(),appsMainData);
                if (filteredAppList.size() != 0) {
                    filteredAppList.clear();
                }
                if(scounter!=appsMainData.size()) {
                    cbSelectAllApp.setChecked(false);
                }

            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Case-insensitive substring match on each app's label, with both sides lowercased in the
     * default locale. For example, "cam" matches "Camera" and "WebCam". An empty query matches all
     * apps. The result keeps the same objects, so selection flags stay shared with the source
     * list.
     */
    private ArrayList<Variable> filter(ArrayList<Variable> apps, String query) {
        query = query.toLowerCase();
        final ArrayList<Variable> filterAppList = new ArrayList<Variable>();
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
        // The toggle consumes the home button and opens or closes the drawer, so other items fall
        // through to the default handling.
        if (mDrawerToggle.onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the given byte size in short form and the count. With no filter, the box is checked
     * only when the count equals the whole list: 12 of 12 checks it, and 11 of 12 unchecks it
     * without clearing the 11. With a filter, a count equal to the matches is confirmed by
     * filterselectcount.
     */
    public void onCheckChangeListener(long selectedAppSize, int selectedAppCount) {
        txtSelectedAppSize.setText(Formatter.formatShortFileSize(this, selectedAppSize));
        txtSelectedApp.setText("Selected : " + selectedAppCount);
        if (filteredAppList.size() == 0) {
            if (selectedAppCount != appsMainData.size()) {
                cbSelectAllApp.setChecked(false);
            } else {
                cbSelectAllApp.setChecked(true);
            }
        } else {
            if (selectedAppCount != filteredAppList.size()) {
                cbSelectAllApp.setChecked(false);
            } else {
                filterselectcount(selectedAppCount,1);
            }
        }
    }

    /**
     * filtercount is the number of selected matches that also appear selected in appsMainData
     * under the same package name. With flag 1, the box is checked when that equals selectedcount;
     * with flag 0, when it equals the number of matches. For example, 4 matches all selected with
     * flag 0 gives 4 equal to 4, so the box is checked.
     */
    public void filterselectcount(int selectedcount,int filterFlag){
        int filtercount=0;
        for(int j=0;j<filteredAppList.size();j++){
            for(int i=0;i<appsMainData.size();i++){
                if(filteredAppList.get(j).isSelected() && appsMainData.get(i).isSelected()){
                    if(appsMainData.get(i).getPackagename().equals(filteredAppList.get(j).getPackagename())) {
                        filtercount++;
                    }
                }
            }
        }
        if(filterFlag==1) {
            if (filtercount == selectedcount) {
                cbSelectAllApp.setChecked(true);
            } else {
                cbSelectAllApp.setChecked(false);
            }
        }else{
            if (filtercount == filteredAppList.size()) {
                cbSelectAllApp.setChecked(true);
            } else {
                cbSelectAllApp.setChecked(false);
            }
        }
    }

    /**
     * Appends the loaded apps to appsdata, then sorts every entry into either the system list or
     * the main list. Favorites are added to their own list as well, so one app can sit in two
     * lists.
     */
    public void onAsyncTaskCompleted(ArrayList<Variable> appsArrayList) {
        appsdata.addAll(appsArrayList);

        for (int i = 0; i < appsdata.size(); i++) {
                if(appsdata.get(i).isSystemApp()){
                    appsSystemData.add(appsdata.get(i));
                }else{
                    appsMainData.add(appsdata.get(i));
                }
                if(appsdata.get(i).isFavorite()){
                    appsFavoriteData.add(appsdata.get(i));
                }
        }

        // The total counts only non-system apps, because those are the only ones shown here.
        txtTotalApp.setText("Total : " + appsMainData.size());
        if (appAdapter == null) {
            sortData();
            appAdapter = new AppInfoAdapter(MainActivity.this, appInstallSortData,0);
            mListView.setAdapter(appAdapter);
        } else {
            sortData();
            appAdapter.sortBy(sm.getInstallSortType(),appsMainData);
        }
    }
    /**
     * Sorts appsMainData in place and rebuilds appInstallSortData from it. With a network and more
     * than 9 apps, extra rows of view type 1 and 2 go in at index 2 and then index 8, as the
     * adapter's sortBy places them. Index 8 is counted after the first insert.
     */
    public void sortData(){
        // The comparator comes from the stored sort type, so the order survives restarts.
        Comparator<Variable> comparator = Functions.sortBy(sm.getInstallSortType());
        Collections.sort(appsMainData, comparator);
        appInstallSortData.clear();
        appInstallSortData.addAll(appsMainData);
        if(Functions.isNetworkAvailable(this) && appInstallSortData.size()>9){
            Variable vr=new Variable();
            vr.setViewType(1);
            Variable vr1=new Variable();
            vr1.setViewType(2);
            // For example, 12 apps become 14 rows. vr goes at index 2, after the first two apps.
            // Counting it, index 8 then falls before the eighth app, so vr1 sits between the
            // seventh and eighth apps.
            appInstallSortData.add(2,vr);
            appInstallSortData.add(8,vr1);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each uninstall dialog returns here, so this runs once per app in a batch. Apps marked
        // for uninstall that are no longer installed are removed, also from favorites, and i is
        // stepped back so the next entry, which has shifted down, is not skipped.
        super.onActivityResult(requestCode, resultCode, data);
        int c=0;
        for(int i=0;i<appsMainData.size();i++){
            if(1==appsMainData.get(i).getFlagUninstall()){
                if(!Functions.isPackageInstalled(appsMainData.get(i).getPackagename(),this)){
                    appsFavoriteData.remove(appsMainData.get(i));
                    appsMainData.remove(i);
                    i--;
                }
            }
        }

        // With a filter, the matches are pruned the same way. If all remaining matches are
        // selected, the filter is dropped and the search reset. For example, 3 selected matches
        // all uninstalled leaves 0 of 0, so the full list returns. Otherwise the pruned matches
        // stay on screen.
        if(filteredAppList.size()!=0){
            for(int i=0;i<filteredAppList.size();i++){
                if(1==filteredAppList.get(i).getFlagUninstall()){
                    if(!Functions.isPackageInstalled(filteredAppList.get(i).getPackagename(),this)){
                        filteredAppList.remove(i);
                        i--;
                    }
                }
            }
            int filcounter=0;
            for(int j=0;j<filteredAppList.size();j++) {
                if (filteredAppList.get(j).isSelected()) {
                    filcounter++;
                }
            }
            if(filcounter==filteredAppList.size()) {
                filteredAppList.clear();
                cbSelectAllApp.setChecked(false);
                sortData();
                appAdapter.sortBy(sm.getInstallSortType(), appsMainData);
                appAdapter.notifyDataSetChanged();
                txtSelectedAppSize.setText(Formatter.formatShortFileSize(MainActivity.this, 0));

                for(int i=0;i<appsMainData.size();i++){
                    if(appsMainData.get(i).isSelected()){
                        c++;
                    }
                }
                txtSelectedApp.setText("Selected : " + c);
                txtTotalApp.setText("Total : " + appsMainData.size());
                // Clearing the query also calls onQueryTextChange with an empty string, which
                // re-sorts the full list and empties the filter.
                searchView.setQuery("", false);

            }else{
                appInstallSortData.clear();
                appInstallSortData.addAll(filteredAppList);
                appAdapter.setFilter(filteredAppList);
                txtTotalApp.setText("Total : " + filteredAppList.size());
            }
        }else{
            // Without a filter, the full list is re-sorted and the labels are rebuilt. The size is
            // shown as zero, and the selected count is taken from the flags still set.
            sortData();
            appAdapter.sortBy(sm.getInstallSortType(), appsMainData);
            appAdapter.notifyDataSetChanged();
            txtSelectedAppSize.setText(Formatter.formatShortFileSize(MainActivity.this, 0));

            for(int i=0;i<appsMainData.size();i++){
                if(appsMainData.get(i).isSelected()){
                    c++;
                }
            }
            txtSelectedApp.setText("Selected : " + c);
            txtTotalApp.setText("Total : " + appsMainData.size());
        }


    }

    @Override
    public void onClick(View v) {
        // Backup needs at least one selected app and a confirmation, then runs appBackup. NO
        // simply closes the dialog.
        if (v.getId() == R.id.ll_backup) {
            int counter = 0;
            for (int i = 0; i < appsMainData.size(); i++) {
                if (appsMainData.get(i).isSelected()) {
                    counter++;
                }
            }
            if (counter == 0) {
                Toast.makeText(MainActivity.this, "Please select at least one app to Save Apk", Toast.LENGTH_SHORT).show();
            } else {
                AlertDialog.Builder adwarning = new AlertDialog.Builder(this);
                adwarning.setMessage("Backup all selected apps?");
                adwarning.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        appBackup appbackup = new appBackup();
                        appbackup.execute();
                    }

                });
                adwarning.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                adwarning.show();
            }

        } else if (v.getId() == R.id.ll_uninstall) {
            int counter = 0;
            for (int i = 0; i < appsMainData.size(); i++) {
                if (appsMainData.get(i).isSelected()) {
                    counter++;
                }
            }
            if (counter == 0) {
                Toast.makeText(MainActivity.this, "Please select at least one app to uninstall", Toast.LENGTH_SHORT).show();
            } else {
                AlertDialog.Builder adwarning = new AlertDialog.Builder(this);
                adwarning.setMessage("Uninstall selected apps?");
                adwarning.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Each selected app is marked with uninstall flag 1 and gets its own
                        // system uninstall screen with request code 1. The mark tells
                        // onActivityResult and onResume which entries to check against the
                        // installed packages.
                        loadData = 0;
                        for (int i = 0; i < appsMainData.size(); i++) {
                            if (appsMainData.get(i).isSelected()) {
                                appsMainData.get(i).setFlagUninstall(1);
                                Intent intent = new Intent(Intent.ACTION_DELETE);
                                intent.setData(Uri.parse("package:" + appsMainData.get(i).getPackagename()));
                                startActivityForResult(intent, 1);
                            }
                        }
                    }
                });
                adwarning.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                adwarning.show();
            }

        } else if (v.getId() == R.id.ll_app_manager) {
            // The app manager is this screen, so choosing it only closes the drawer.
            mDrawer.closeDrawer(leftDrawer);
        }else if (v.getId() == R.id.ll_favorite_apps) {
            mDrawer.closeDrawer(leftDrawer);
            Intent i=new Intent(this,FavoriteAppActivity.class);
            startActivity(i);
            // Passing 0 for both animations switches off the transition between screens.
            overridePendingTransition(0,0);
        }else if (v.getId() == R.id.ll_app_installer) {
            mDrawer.closeDrawer(leftDrawer);
            Intent i=new Intent(this,ExtractedAppsActivity.class);
            startActivity(i);
            overridePendingTransition(0,0);
        }else if (v.getId() == R.id.ll_app_system) {
            mDrawer.closeDrawer(leftDrawer);
            Intent i=new Intent(this,SystemAppActivity.class);
            startActivity(i);
            overridePendingTransition(0,0);
        }else if (v.getId() == R.id.ll_settings) {
            mDrawer.closeDrawer(leftDrawer);
            Intent i=new Intent(this,Settings.class);
            startActivity(i);
            overridePendingTransition(0,0);
        }else if(v.getId() == R.id.ll_sort_by){
            // The position of each item is the value stored as the sort type, so the order of
            // these labels must match the sort types used by Functions.sortBy.
            String[] items = { "Name - Asc", "Name - Desc", "Size - Asc",
                    "Size - Desc", "Latest Install Date","Latest Update Date" };
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this,R.style.GenericAlertDialog_Alter);
            builder2.setTitle("Sort By");
            // The dialog opens on the stored sort type, which is used as the item index, so
            // preference values must stay within 0 to 5. OK without a new pick keeps it.
            typeSort = sm.getInstallSortType();
            builder2.setSingleChoiceItems(items, sm.getInstallSortType(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // Copies the picked position into typeSort. Nothing is stored until
                            // OK, and positions outside 0 to 5 are ignored.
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
            builder2.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            sm.setInstallSortType(typeSort);
                            // With a filter, only the matches are sorted and shown. The full list
                            // keeps its old order until the search is cleared, which calls
                            // sortData.
                            if (filteredAppList.size() != 0) {
                                Comparator<Variable> comparator = Functions.sortBy(sm.getInstallSortType());
                                Collections.sort(filteredAppList, comparator);
                                appInstallSortData.clear();
                                appInstallSortData.addAll(filteredAppList);
                                if (Functions.isNetworkAvailable(MainActivity.this)) {
                                    if(appInstallSortData.size()>9) {
                                        Variable vr = new Variable();
                                        vr.setViewType(1);
                                        appInstallSortData.add(2, vr);
                                        appInstallSortData.add(8, vr);
                                    }
                                }

                                appAdapter.sortBy(sm.getInstallSortType(), filteredAppList);
                            } else {
                                sortData();
                                appAdapter.sortBy(sm.getInstallSortType(), appsMainData);
                            }

                            // The dialog is dismissed only after the new order has been applied to
                            // the list.
                            adSort.dismiss();

                        }
                    });
            // CANCEL leaves the stored sort type untouched. Any pick made since opening stays only
            // in typeSort, which the next opening resets.
            builder2.setNegativeButton("CANCEL",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            adSort.dismiss();
                        }
                    });
            adSort = builder2.create();
            adSort.show();
        }
    }
    /**
     * Saves the APK of each selected app while a progress dialog shows, then reports the result
     * with a toast or the rating dialog.
     */
    @SuppressLint("NewApi")
    public class appBackup extends AsyncTask<Void, Void, Void> {
        ProgressDialog mProgressDialog;
        /**
         * Starts true, and any single failure sets it false for the rest of the run.
         */
        boolean saved = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown on the main thread before the background work starts, and dismissed in
            // onPostExecute.
            mProgressDialog = ProgressDialog.show(MainActivity.this, "Please wait ...",
                    "Saving Apps");
        }

        @Override
        protected Void doInBackground(Void... param) {
            // A failure is logged and remembered for the message, and the loop goes on with the
            // next app.
            for (int i = 0; i < appsMainData.size(); i++) {
                try {
                    if (appsMainData.get(i).isSelected()) {
                        if (!Functions.letsExtract(appsMainData.get(i).getPackagename(),
                                appsMainData.get(i).getPackagelabel(), MainActivity.this))
                            saved = false;
                    }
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
            // Dismissed first, so the message that follows is not hidden behind the progress
            // dialog.
            mProgressDialog.dismiss();
            boolean flag = sm
                    .getRatingDialog();
            // The rate dialog shows after each full backup until the user checks "do not show
            // again", which is stored in preferences.
            if (!saved) {
                // After any failure, only this toast appears and the rating dialog is skipped.
                Toast.makeText(MainActivity.this, "Some apps could not be saved in" + Const.savedPath,
                        Toast.LENGTH_SHORT).show();
            } else if (!flag) {
                final View checkBoxView = View.inflate(MainActivity.this,
                        R.layout.checkbox, null);
                CheckBox checkBox = (CheckBox) checkBoxView
                        .findViewById(R.id.checkbox);
                // Each toggle writes the preference at once, so unchecking again turns the dialog
                // back on.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        sm.setRatingDialog(isChecked);

                    }
                });
                checkBox.setText("Do not show this dialog again");

                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        MainActivity.this);
                builder.setTitle("Rate Us");
                builder.setMessage("Your selected apps saved in"
                        + Const.savedPath
                        + "\n\nIf you enjoyed using this app, please consider to rate it. Thank you.\n\n")
                        .setView(checkBoxView)
                        .setCancelable(false)
                        .setPositiveButton("Yes Sure!",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        String appPackageName = getPackageName();
                                        // Tries the store app's own scheme first. If no activity
                                        // handles it, the same page opens through the web address.
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                                    .parse("market://details?id="
                                                            + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?id="
                                                            + appPackageName)));
                                        }
                                        dialog.cancel();
                                        Toast.makeText(MainActivity.this,
                                                "Saved in" + Const.savedPath,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                })
                        .setNegativeButton("No Thanks",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        Toast.makeText(MainActivity.this,
                                                "Saved in" + Const.savedPath,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }).show();
            } else {
                Toast.makeText(MainActivity.this, "Saved in" + Const.savedPath,
                        Toast.LENGTH_SHORT).show();

            }


        }
    }
    /**
     * The first press only shows a toast and sets the flag. Only a second press within 2000 ms
     * reaches the default back handling and exits.
     */
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "tap again to exit", Toast.LENGTH_SHORT).show();

        // A Handler created here posts to the main thread, so the flag is cleared on the same
        // thread that reads it.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        int appCount = 0;
        // Counts the installed apps without FLAG_SYSTEM. Once the loader has filled appsdata, that
        // list's size replaces the count.
        Iterator<ApplicationInfo> iterator = this.manager.getInstalledApplications(PackageManager.GET_META_DATA).iterator();
        try {
            while (iterator.hasNext()) {
                ApplicationInfo appInfo = iterator.next();
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    appCount++;
                }
            }
            if (appsdata.size() != 0) {
                appCount = appsdata.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Const.flagUninstall is 1 when uninstalled apps must be pruned and the list rebuilt, and
        // 2 when only the size label needs resetting. Both branches set it back to 0, so the work
        // runs once per change.
        if (1 == Const.flagUninstall) {
            for (int i = 0; i < appsMainData.size(); i++) {
                if (1 == appsMainData.get(i).getFlagUninstall()) {
                    if (!Functions.isPackageInstalled(appsMainData.get(i).getPackagename(), this)) {
                        appsFavoriteData.remove(appsMainData.get(i));
                        appsMainData.remove(i);
                        i--;
                    }
                }
            }
            sortData();
            appAdapter.sortBy(sm.getInstallSortType(), appsMainData);
            txtSelectedAppSize.setText("0.0 MB");
            txtTotalApp.setText("Total : " + appsMainData.size());
            Const.flagUninstall =0;
        }else if(2==Const.flagUninstall) {
            txtSelectedAppSize.setText("0.0 MB");
            Const.flagUninstall=0;
        }

        // Favorite marks are read again from preferences on every resume, so each flag follows the
        // stored value rather than the state at load time.
        for(int i=0;i<appsMainData.size();i++) {
            if(sm.getFavApp(appsMainData.get(i).getPackagename())){
                appsMainData.get(i).setFavorite(true);
            }
            else{
                appsMainData.get(i).setFavorite(false);
            }
        }
        // Redraws the rows so the refreshed favorite marks and any pruning show at once.
        appAdapter.notifyDataSetChanged();

    }
}
