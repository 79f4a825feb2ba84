/*
 * Shows a list of app records in a RecyclerView, mixing app rows (view type 0) with up to two ad
 * rows. Each record's getViewType picks the row kind. onCreateViewHolder inflates a layout for
 * that kind and tags the view with it, so PersonViewHolder knows which child views to find.
 * onBindViewHolder fills an app row, reports the total size and count of selected apps to the host
 * through mi, and toggles favourites in adpData, in MainActivity's shared appsFavoriteData list
 * and in stored preferences. setFilter and sortBy replace adpData wholesale, and sortBy also
 * inserts the ad placeholders.
 */
package com.telvatia;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AppInfoAdapter extends RecyclerView.Adapter<AppInfoAdapter.PersonViewHolder>{
    /**
     * adpData is the list on screen and is indexed by adapter position. appArrayList is only the
     * working copy that sortBy sorts before copying it into adpData.
     */
    ArrayList<Variable> adpData, appArrayList;
    Activity activity;
    /**
     * mi is set only when the host is MainActivity or SystemAppActivity, and fi only when the host
     * implements FavInterface; otherwise each stays null.
     */
    MainInterface mi;
    FavInterface fi;
    // 0 = installed apps, 1 = system apps, 2 = favourite apps
    int appCatFlag;
    SharedPreferenceManager sm;
    /**
     * appsize and selectedAppCount are shared by all rows and are recomputed from zero on each
     * checkbox change before being passed to mi.
     */
    long appsize;
    int selectedAppCount;
    LayoutInflater li;
    /**
     * Prebuilt ad views: every holder of view type 1 uses vAd1 and every holder of view type 2
     * uses vAd2.
     */
    View vAd1, vAd2;
    boolean fad1 = true, fad2 = true;

    /**
     * Copies Appinfo into a new adpData, so later clear and addAll calls leave the caller's list
     * untouched. The activity is cast only to the callback interfaces it matches.
     */
    AppInfoAdapter(Activity activity, ArrayList<Variable> Appinfo, int appCatFlag){
        this.activity=activity;
        adpData = new ArrayList<>();
        this.adpData.addAll(Appinfo);
        if(this.activity instanceof MainActivity || this.activity instanceof SystemAppActivity)
            mi = ((MainInterface) activity);
        if(this.activity instanceof FavInterface)
            fi = ((FavInterface) activity);
        this.appCatFlag=appCatFlag;
                    // The two ad views are built only when the network is available. With no
                    // network vAd1 and vAd2 stay null, and an ad row added later gets an empty
                    // container instead.
                    if(Functions.isNetworkAvailable(activity)){
           li = (LayoutInflater) activity
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vAd1 = li.inflate(R.layout.item_native_ad, null);
            LinearLayout ll = (LinearLayout)vAd1.findViewById(R.id.ll);
            NativeExpressAdView mNativeExpressAdView = new NativeExpressAdView(activity);
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            // Converts the screen width from pixels to dp; for example, 1080 px at density 3.0
            // gives 360 dp.
            float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
            Log.e("test","width: "+dpWidth+" pixel: "+displayMetrics.widthPixels);
            // The ad width is capped at 470 dp. Narrower screens get the screen width minus 20 dp,
            // so a 360 dp screen gets a 340 x 80 ad.
            if(470<dpWidth) mNativeExpressAdView.setAdSize(new AdSize(470, 80));//width, height
            else mNativeExpressAdView.setAdSize(new AdSize(((int) dpWidth-20), 80));
            mNativeExpressAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            ll.addView(mNativeExpressAdView);
            mNativeExpressAdView.loadAd(adRequestBuilder.build());

            vAd2 = li.inflate(R.layout.item_native_ad, null);
            LinearLayout ll1 = (LinearLayout)vAd2.findViewById(R.id.ll);
            // A second NativeExpressAdView is created so each ad row has its own view, and it is
            // sized by the same width rule.
            mNativeExpressAdView = new NativeExpressAdView(activity);
            if(470<dpWidth) mNativeExpressAdView.setAdSize(new AdSize(470, 80));//width, height
            else mNativeExpressAdView.setAdSize(new AdSize(((int) dpWidth-20), 80));
            mNativeExpressAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest.Builder adRequestBuilder1 = new AdRequest.Builder();
            ll1.addView(mNativeExpressAdView);
            mNativeExpressAdView.loadAd(adRequestBuilder1.build());

           }

    }
    /**
     * Replaces the shown list with Appinfo exactly as given. Unlike sortBy, it inserts no ad
     * placeholders, so ad rows appear only if Appinfo already holds records with view type 1 or 2.
     */
    public void setFilter(ArrayList<Variable> Appinfo){
            adpData.clear();
            adpData.addAll(Appinfo);
            notifyDataSetChanged();
        }
    @Override
    public int getItemCount() {
        return adpData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind comes from the record itself: 0 for apps, and 1 or 2 for the ad
        // placeholders made in sortBy.
        return  adpData.get(position).getViewType();
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        PersonViewHolder pvh = null;
        View v = null;
        switch (viewType) {
            case 0:
                // The installed and system lists share one row layout; the favourites list uses
                // its own.
                if(appCatFlag==0 || appCatFlag==1){
                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_app_list, viewGroup, false);
                }else if(appCatFlag==2){
                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_fav_app_list, viewGroup, false);
                }
                // The tag carries the view type into the PersonViewHolder constructor, which
                // parses it to choose which child views to look up. It must therefore be set
                // before the holder is built.
                v.setTag(viewType);
                pvh = new PersonViewHolder(v);
                    break;
            case 1:
                // The inflated container is used only when the adapter was built offline. Each ad
                // case returns the single prebuilt ad view, so at most one holder per ad type can
                // be on screen at a time.
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_native_ad_container, viewGroup, false);
                //the ad view built in the constructor is used as the item view
              if (vAd1 != null) v = vAd1;
              v.setTag(viewType);
              pvh = new PersonViewHolder(v);
              break;
            case 2:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_native_ad_container, viewGroup, false);
                //the ad view built in the constructor is used as the item view
                if (vAd2 != null) v = vAd2;
                v.setTag(viewType);
                pvh = new PersonViewHolder(v);
                break;
            default:
                break;
        }
        return pvh;
        }

    @Override
    public void onBindViewHolder(final PersonViewHolder personViewHolder, final int i) {
        // A new SharedPreferenceManager is created on every bind and stored in the shared field.
        // The favourite listener reads whichever instance is current when it is clicked.
        sm = new SharedPreferenceManager(activity);
        switch (personViewHolder.getItemViewType()) {
            case 0:
                final PersonViewHolder viewHolder = personViewHolder;

        if (appCatFlag != 2)
            viewHolder.cbSelectApp.setTag(i);
        viewHolder.rlFavorite.setTag(i);
        viewHolder.cv.setTag(i);
         /* Assign Values from arraylist to views*/
         viewHolder.appTitle.setText(adpData.get(i).getPackagelabel());
                viewHolder.appSize.setText(Formatter.formatShortFileSize(activity, (adpData.get(i).getPackagesize())));
                viewHolder.appPackageName.setText(adpData.get(i).getPackagename());
                viewHolder.appIcon.setImageDrawable(adpData.get(i).getPackageicon());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    viewHolder.appIcon.setTransitionName("appIcon");
                }
                 /* Assign Values from arraylist to views Ends*/

                if (appCatFlag != 2) {
                    // The old listener is removed before setChecked, so restoring the saved state
                    // on a recycled row does not fire a listener still bound to the row's previous
                    // position.
                    viewHolder.cbSelectApp.setOnCheckedChangeListener(null);

                    viewHolder.cbSelectApp.setChecked(adpData.get(i).isSelected());

                    // Totals are summed over the whole list on every bind. For example, selected
                    // apps of 2,000,000 and 3,000,000 bytes report a size of 5,000,000 and a count
                    // of 2.
                    long adpsize = 0;
                    int adpcounter = 0;
                    for (int k = 0; k < adpData.size(); k++) {
                        if (adpData.get(k).isSelected()) {
                            adpsize = adpsize + adpData.get(k).getPackagesize();
                            adpcounter++;
                        }
                    }
                    mi.onCheckChangeListener(adpsize, adpcounter);
                }
                if (adpData.get(i).isFavorite()) {
                    viewHolder.imgFavorite.setColorFilter(ContextCompat.getColor(activity, R.color.favColor));
                } else {
                    viewHolder.imgFavorite.setColorFilter(ContextCompat.getColor(activity, R.color.unfavColor));
                }

          /*  Click Listener*/
                viewHolder.cv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position comes from the view tag written at bind time, not from the
                        // captured i.
                        int position = Integer.parseInt(view.getTag().toString());
                        // System apps open SingleSystemApp and the others open SingleApp. The pos
                        // and appFlag extras tell the opened screen which list to index: sysApp
                        // when this adapter shows system apps, otherwise favApp.
                        if (adpData.get(position).isSystemApp()) {
                            Intent si = new Intent(activity, SingleSystemApp.class);
                            Bundle b = new Bundle();
                            b.putInt("pos", position);
                            if (appCatFlag == 1)
                                b.putString("appFlag", "sysApp");
                            else
                                b.putString("appFlag", "favApp");
                            //Type flag to check which array to use in the opened screen
                            si.putExtras(b);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                // The shared "appIcon" transition name set at bind time links this
                                // row's icon to the opened screen on API 21 and above.
                                ActivityOptions options = ActivityOptions
                                        .makeSceneTransitionAnimation(activity, personViewHolder.appIcon, "appIcon");
                                // start the new activity
                                activity.startActivity(si, options.toBundle());
                            } else {
                                activity.startActivity(si);
                            }
                        } else {
                            Intent ii = new Intent(activity, SingleApp.class);
                            Bundle b = new Bundle();
                            b.putInt("pos", position);
                            // inApp is used only in the installed list; any other list sends
                            // favApp.
                            if (appCatFlag == 0)
                                b.putString("appFlag", "inApp");
                            else
                                b.putString("appFlag", "favApp");
                            ii.putExtras(b);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                ActivityOptions options = ActivityOptions
                                        .makeSceneTransitionAnimation(activity, personViewHolder.appIcon, "appIcon");
                                // start the new activity
                                activity.startActivity(ii, options.toBundle());
                            } else {
                                activity.startActivity(ii);
                            }
                        }
                    }
                });
          /*  Click Listener Ends*/

                /*Checkbox Listener*/
        if (appCatFlag != 2) {
            viewHolder.cbSelectApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The totals restart at zero because every row's listener shares these fields.
                    appsize = 0;
                    selectedAppCount = 0;
                    // The tag was stored as an Integer at bind time, so the cast unboxes it
                    // directly.
                    int p = (int) buttonView.getTag();
                    adpData.get(p).setSelected(isChecked);

                    // In the installed list, a newly checked app is also marked selected in
                    // MainActivity.appsMainData, matched by package name. Unchecking changes only
                    // adpData.
                    if (appCatFlag == 0) {
                        for (int j = 0; j < MainActivity.appsMainData.size(); j++) {
                            if (adpData.get(p).isSelected()) {
                                if (MainActivity.appsMainData.get(j).getPackagename().equals(adpData.get(p).getPackagename())) {
                                    MainActivity.appsMainData.get(j).setSelected(true);
                                }
                            }
                        }
                    }
                    for (int j = 0; j < adpData.size(); j++) {
                        if (adpData.get(j).isSelected()) {
                            appsize = appsize + adpData.get(j).getPackagesize();
                            selectedAppCount++;
                        }
                    }
                    mi.onCheckChangeListener(appsize, selectedAppCount);

                }
            });
        }
                /*Checkbox Listener Ends*/

                /*Favorite Click Listener*/
                viewHolder.rlFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position comes from the tag on rlFavorite set at bind time.
                        int p = Integer.parseInt(view.getTag().toString());
                        // Unfavouriting clears the flag, stores false under the package name and
                        // removes the matching entries from MainActivity.appsFavoriteData.
                        if (adpData.get(p).isFavorite()) {
                            adpData.get(p).setFavorite(false);
                            sm.setFavApp(adpData.get(p).getPackagename(), false);
                            for (int j = 0; j < MainActivity.appsFavoriteData.size(); j++) {
                                if (MainActivity.appsFavoriteData.get(j).getPackagename().equals(adpData.get(p).getPackagename())) {
                                    MainActivity.appsFavoriteData.remove(j);
                                }
                            }
                            // In the favourites list, the row is removed and the whole list
                            // refreshed, and the host is given the new favourite count. In other
                            // lists only the icon tint changes.
                            if (appCatFlag == 2) {//Remove from List if app is in Favlist
                                adpData.remove(p);
                                notifyDataSetChanged();
                                fi.onFavChangeListener(MainActivity.appsFavoriteData.size());
                            } else {
                                viewHolder.imgFavorite.setColorFilter(ContextCompat.getColor(activity, R.color.unfavColor));
                            }
                        } else {
                            // Favouriting stores true and appends this same record object to
                            // appsFavoriteData, so later changes to it show in both lists.
                            adpData.get(p).setFavorite(true);
                            sm.setFavApp(adpData.get(p).getPackagename(), true);
                            MainActivity.appsFavoriteData.add(adpData.get(p));
                            viewHolder.imgFavorite.setColorFilter(ContextCompat.getColor(activity, R.color.favColor));
                        }
                    }
                });
                /*Favorite Click Listener Ends*/
                break;
            // Ad rows need no binding, because their views were filled and their ads requested in
            // the constructor.
            case 1:
                break;
            case 2:
                break;
        }
    }
/*      ViewHolder Start   */
    public  class PersonViewHolder extends RecyclerView.ViewHolder{
        CardView cv;
        TextView appTitle, appSize, appPackageName;
        ImageView appIcon,imgFavorite;
        CheckBox cbSelectApp;
        RelativeLayout rlFavorite, rl, rl1;
        /**
         * Only type 0 rows look up child views. For ad rows every field stays null, so the type 0
         * binding path must never run on them.
         */
        PersonViewHolder(View itemView) {
            super(itemView);
            // Reads the view type that onCreateViewHolder stored in the tag; the tag must be
            // present, or this line fails.
            int type = Integer.parseInt(itemView.getTag().toString());
            switch (type){
                case 0:
                    cv = (CardView)itemView.findViewById(R.id.cv);
                    cbSelectApp=(CheckBox)itemView.findViewById(R.id.cb_select_app);
                    appTitle = (TextView)itemView.findViewById(R.id.app_title);
                    appSize = (TextView)itemView.findViewById(R.id.app_size);
                    appPackageName = (TextView)itemView.findViewById(R.id.app_package_name);
                    appIcon = (ImageView)itemView.findViewById(R.id.app_icon);
                    imgFavorite = (ImageView)itemView.findViewById(R.id.img_favorite);
                    rlFavorite = (RelativeLayout)itemView.findViewById(R.id.rl_favorite);
                    break;
                case 1:
                    break;
                case 2:
                    break;
                default:
                    break;
            }

        }
    }
/*      ViewHolder End     */

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Sorts a copy of appArray with the comparator that Functions.sortBy returns for i, then
     * rebuilds adpData from that copy and refreshes the whole list.
     */
    public void sortBy(int i,ArrayList<Variable> appArray) {
        appArrayList = new ArrayList<>();
        appArrayList.addAll(appArray);
        Comparator<Variable> comparator;
        comparator = Functions.sortBy(i);
        Collections.sort(appArrayList, comparator);
        adpData.clear();
        if(Functions.isNetworkAvailable(activity)) {
            // With a network and more than nine apps, placeholders go at index 2 and then at index
            // 8 of the already shifted list. With 10 apps this gives 12 rows, with ads at rows 2
            // and 8.
            if (appArrayList.size() > 9) {
                // insert ad placeholders into the sorted list
                // view type 1 maps to vAd1 and view type 2 to vAd2, so each slot has its own view.
                Variable var = new Variable();
                var.setViewType(1);
                Variable var1 = new Variable();
                var1.setViewType(2);
                appArrayList.add(2, var);
                appArrayList.add(8, var1);
            }
        }
        adpData.addAll(appArrayList);
        notifyDataSetChanged();

    }
    public class ViewHolderAdMob extends RecyclerView.ViewHolder{
            public AdView mAdView;

            public ViewHolderAdMob(View itemView) {
                super(itemView);
            }
        }
}
