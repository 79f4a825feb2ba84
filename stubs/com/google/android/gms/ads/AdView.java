package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads AdView: the app only names the type, so it holds nothing.
 */
public class AdView {
}
