/*
 * Shows the favourite apps in a list, with a navigation drawer and an action-bar search. onCreate
 * copies MainActivity.appsFavoriteData into the static appsdatafav, which feeds the
 * AppInfoAdapter. Each search keystroke rebuilds that copy from the same source and narrows it by
 * label. onResume reads Const.flagUninstallFav to drop rows for apps uninstalled elsewhere, then
 * passes a value on through Const.flagUninstall. onFavChangeListener trims rows whose favourite
 * mark was cleared. Most drawer entries start a sibling screen and finish this one.
 */
package com.telvatia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class FavoriteAppActivity extends AppCompatActivity implements View.OnClickListener, SearchView.OnQueryTextListener, FavInterface {

    RecyclerView mListView;

    /**
     * Static list of the rows currently in play; search, the uninstall check in onResume and
     * favourite changes all rebuild or narrow it in place.
     */
    public static ArrayList<Variable> appsdatafav = null;
    PackageManager manager;
    AppInfoAdapter appAdapter = null;
    int setSize = 0;
    TextView txtSelectedApp, txtTotalApp, txtBackup, txtUninstall, txtSelectedAppSize;
    int loadData = 0;
    CheckBox cbSelectAllApp;
    LinearLayout llAppManager, llAppInstaller, llFavoriteApps, llSettings, llSystemApp, llSortBy, llBottom, leftDrawer;
    ActionBarDrawerToggle mDrawerToggle;
    DrawerLayout mDrawer;
    PackageManager pm;
    SharedPreferenceManager sm;
    AlertDialog adSort;
    int typeSort = 3;
    /**
     * Result of the most recent search; it is replaced on every query change.
     */
    ArrayList<Variable> filteredAppList;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // change the status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary700));
        }

        // New list objects, so adding or removing rows here leaves MainActivity.appsFavoriteData
        // itself alone, though both lists hold the same Variable instances.
        appsdatafav = new ArrayList<Variable>();
        filteredAppList = new ArrayList<Variable>();

        for (int i = 0; i < MainActivity.appsFavoriteData.size(); i++) {
            appsdatafav.add(MainActivity.appsFavoriteData.get(i));
        }

        mListView = (RecyclerView) findViewById(R.id.list);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mListView.setLayoutManager(llm);
        txtTotalApp = (TextView) findViewById(R.id.txt_total_app);
        txtSelectedApp = (TextView) findViewById(R.id.txt_selected_app);
        txtUninstall = (TextView) findViewById(R.id.txt_uninstall);
        txtBackup = (TextView) findViewById(R.id.txt_backup);
        txtSelectedAppSize = (TextView) findViewById(R.id.txt_selected_app_size);
        cbSelectAllApp = (CheckBox) findViewById(R.id.cb_select_all_app);
        sm = new SharedPreferenceManager(this);
        llAppManager = (LinearLayout) findViewById(R.id.ll_app_manager);
        llAppInstaller = (LinearLayout) findViewById(R.id.ll_app_installer);
        llFavoriteApps = (LinearLayout) findViewById(R.id.ll_favorite_apps);
        llSettings = (LinearLayout) findViewById(R.id.ll_settings);
        llSystemApp = (LinearLayout) findViewById(R.id.ll_app_system);
        llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        leftDrawer = (LinearLayout) findViewById(R.id.left_drawer);
        llSortBy = (LinearLayout) findViewById(R.id.ll_sort_by);
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        pm = getPackageManager();

        // Both drawer callbacks set the same title, so the action bar keeps reading as the
        // favourites screen whether the drawer is open or closed.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getSupportActionBar().setTitle(R.string.str_drawer_favorite_apps);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getSupportActionBar().setTitle(R.string.str_drawer_favorite_apps);
            }
        };

        mDrawer.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.str_drawer_favorite_apps);

        Drawable mainMenu = ContextCompat.getDrawable(this, R.drawable.ic_menu_black_24dp);
        mainMenu.setColorFilter(ContextCompat.getColor(this, R.color.menuColor), PorterDuff.Mode.SRC_ATOP);

        // Highlights the drawer entry for this screen.
        llFavoriteApps.setBackgroundResource(R.drawable.item_menu_bg_press);

        // The bottom action bar and the selection counters stay hidden here; only the total count
        // is shown.
        llBottom.setVisibility(View.GONE);
        txtSelectedApp.setVisibility(View.GONE);
        txtSelectedAppSize.setVisibility(View.GONE);

        llAppManager.setOnClickListener(this);
        llSettings.setOnClickListener(this);
        llAppInstaller.setOnClickListener(this);
        llSortBy.setOnClickListener(this);
        llFavoriteApps.setOnClickListener(this);
        llSystemApp.setOnClickListener(this);

        txtTotalApp.setText("Total : " + appsdatafav.size());
        // The adapter copies appsdatafav, so later edits to that list reach the screen only when
        // the list is handed to it again.
        appAdapter = new AppInfoAdapter( this , appsdatafav , 2);

        mListView.setAdapter(appAdapter);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Search is hidden while the drawer covers the list and shown again once it closes.
        boolean drawerOpen = mDrawer.isDrawerOpen(leftDrawer);

        menu.findItem(R.id.search).setVisible(!drawerOpen);

        return super.onPrepareOptionsMenu(menu);
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView's default handling, because filtering
        // already happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        try {
            // Starting again from the full source list lets a shorter query widen the results. For
            // example, going from "cal" back to "c" brings back the rows that "cal" had removed.
            appsdatafav.clear();

            for (int i = 0; i < MainActivity.appsFavoriteData.size(); i++) {
                appsdatafav.add(MainActivity.appsFavoriteData.get(i));
            }

            filteredAppList = filter(appsdatafav, s);
            txtTotalApp.setText("Total : " + filteredAppList.size());

            appAdapter.setFilter(filteredAppList);

            // With a non-empty query, appsdatafav is narrowed to the visible rows, so onResume and
            // onFavChangeListener work on what is shown. With an empty query it keeps the full
            // copy.
            if (!s.equals("")) {
                appsdatafav.clear();
                appsdatafav.addAll(filteredAppList);
            }
        } catch (Exception e) {

        }
        return false;
    }

    private ArrayList<Variable> filter(ArrayList<Variable> appsFavoriteData, String query) {
        // Both sides are lowercased before a substring test, so matching ignores case. For
        // example, "LEN" matches a label "Calendar". A row with a null label would throw, and the
        // catch in onQueryTextChange would absorb it.
        final String lowerCaseQuery = query.toLowerCase();
        final ArrayList<Variable> filterAppList = new ArrayList<Variable>();
        String text;

        for (final Variable app : appsFavoriteData) {
            text = app.getPackagelabel().toLowerCase(Locale.getDefault());
            if (text.contains(lowerCaseQuery)) {
                filterAppList.add(app);
            }
        }
        return filterAppList;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toggle consume the home button so that it opens or closes the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // App manager only finishes this screen, returning to whatever screen lies below.
        // Favourites only closes the drawer. The other entries start their screen, finish this one
        // and suppress the transition animation.
        if (v.getId() == R.id.ll_app_manager) {
            mDrawer.closeDrawer(leftDrawer);
            overridePendingTransition(0, 0);
            finish();
        } else if (v.getId() == R.id.ll_favorite_apps) {
            mDrawer.closeDrawer(leftDrawer);
        } else if (v.getId() == R.id.ll_app_system) {
            mDrawer.closeDrawer(leftDrawer);
            Intent i = new Intent(this, SystemAppActivity.class);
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
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A value of 1 means an uninstall was started from this list. A value of 2 only clears the
        // size text and passes 2 on.
        if (1 == Const.flagUninstallFav) {
            // After a removal at index i the next row shifts into i, so i-- makes the loop look at
            // that index again. For example, removing row 2 of 5 leaves i at 2 on the next pass.
            for (int i = 0; i < appsdatafav.size(); i++) {
                if (1 == appsdatafav.get(i).getFlagUninstall()) {
                    if (!Functions.isPackageInstalled(appsdatafav.get(i).getPackagename(), FavoriteAppActivity.this)) {
                        // The row is also removed from MainActivity.appsFavoriteData, so a later
                        // search rebuild does not bring it back.
                        MainActivity.appsFavoriteData.remove(appsdatafav.get(i));
                        appsdatafav.remove(i);
                        i--;
                    }
                }
            }
            appAdapter.setFilter(appsdatafav);
            txtSelectedAppSize.setText("0.0 MB");
            if (appsdatafav.size() != 0) {
                txtTotalApp.setText("Total : " + appsdatafav.size());
            } else {
                // With no favourites left, the total line is hidden rather than showing a count of
                // 0.
                txtTotalApp.setVisibility(View.GONE);
            }
            // flagUninstallFav is reset so the refresh runs once per uninstall; flagUninstall is
            // set to 1 so the app manager drops the uninstalled app's row too.
            Const.flagUninstallFav = 0;
            Const.flagUninstall = 1;
        } else if(2 == Const.flagUninstallFav){
            txtSelectedAppSize.setText("0.0 MB");
            Const.flagUninstallFav = 0;
            Const.flagUninstall = 2;
        }
    }

    @Override
    public void onFavChangeListener(int favAppCount) {
        // The count comes from the caller rather than from appsdatafav.size(), because the list is
        // trimmed only after this line.
        txtTotalApp.setText("Total : " + favAppCount);
        // The adapter dropped the unmarked row; appsdatafav drops it too, so that it keeps
        // mirroring the rows that SingleApp's "pos" indexes.
        for (int i = 0; i < appsdatafav.size(); i++) {
            if (!appsdatafav.get(i).isFavorite()) {
                appsdatafav.remove(i);
                i--;
            }
        }
    }
}
