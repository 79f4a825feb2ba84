/*
 * Mutable data holder: every private field is read and written only through its paired getter and
 * setter, and each pair simply stores or returns the value with no checks or side effects. No
 * field depends on another, so setters can be called in any order and any number of times.
 */
package com.telvatia;

import android.graphics.drawable.Drawable;

public class Variable {

    /**
     * These strings stay null until their setters run, so their getters return null for values
     * never set.
     */
    private String packagename,packagelabel,packageversion,packagepath;
    /**
     * Both dates are kept as plain text; nothing here parses or compares them.
     */
    private String packageUpdateDate,packageInstalledDate;

    /**
     * The Drawable object passed in is the one stored and returned, not a copy.
     */
    private Drawable packageicon;

    /**
     * All three flags start false; setSelected and setFavorite overwrite them freely.
     */
    private boolean isSelected,isSystemApp,isFavorite;

    /**
     * Starts at 0; the setter accepts any long, including negatives.
     */
    private long packagesize;
    /**
     * Starts at 0 and takes any int, since no meaning is enforced here.
     */
    private int flagUninstall ;

    public boolean isSystemApp() {
        return isSystemApp;
    }

    public void setSystemApp(boolean systemApp) {
        isSystemApp = systemApp;
    }

    /**
     * These two fields have package-private access, so code in com.telvatia can read or write
     * them without the accessors; both start at 0.
     */
    int viewType,cbselectBit;

    public int getCbselectBit() {
        return cbselectBit;
    }

    /**
     * Stores the int as given, with no range check.
     */
    public void setCbselectBit(int cbselectBit) {
        this.cbselectBit = cbselectBit;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * Any int is accepted; callers decide which values are valid.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getPackagelabel() {
        return packagelabel;
    }

    public void setPackagelabel(String packagelabel) {
        this.packagelabel = packagelabel;
    }

    public Drawable getPackageicon() {
        return packageicon;
    }

    public void setPackageicon(Drawable packageicon) {
        this.packageicon = packageicon;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public long getPackagesize() {
        return packagesize;
    }

    public void setPackagesize(long packagesize) {
        this.packagesize = packagesize;
    }

    public String getPackageversion() {
        return packageversion;
    }

    public void setPackageversion(String packageversion) {
        this.packageversion = packageversion;
    }

    public String getPackagepath() {
        return packagepath;
    }

    public void setPackagepath(String packagepath) {
        this.packagepath = packagepath;
    }

    public int getFlagUninstall() {
        return flagUninstall;
    }

    public void setFlagUninstall(int flagUninstall) {
        this.flagUninstall = flagUninstall;
    }

  public String getPackageUpdateDate() {
        return packageUpdateDate;
    }

    public void setPackageUpdateDate(String packageUpdateDate) {
        this.packageUpdateDate = packageUpdateDate;
    }

    public String getPackageInstalledDate() {
        return packageInstalledDate;
    }

    public void setPackageInstalledDate(String packageInstalledDate) {
        this.packageInstalledDate = packageInstalledDate;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * Overwrites the earlier value, so setting true twice is the same as setting it once.
     */
    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    
}
