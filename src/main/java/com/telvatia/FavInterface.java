package com.telvatia;

/**
 * LISTENER FOR FAVORITE CHANGES
 */

public interface FavInterface {
    /**
     * Flag tells the listener what kind of favourite change happened.
     */
    void onFavChangeListener(int flag);
}
