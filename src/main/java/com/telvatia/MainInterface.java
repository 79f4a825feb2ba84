/*
 * Callback that reports a total size and a user-app count after a check change.
 */
package com.telvatia;

public interface MainInterface {
    void onCheckChangeListener(long totalSize, int totalUserApp);
}
