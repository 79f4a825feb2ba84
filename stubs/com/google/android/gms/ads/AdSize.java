package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads AdSize: an ad's width and height in dp.
 */
public class AdSize {
    private final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
