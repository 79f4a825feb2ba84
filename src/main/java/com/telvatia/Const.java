/*
 * Global static values: the folder for extracted APKs, plus shared counters and flags.
 */
package com.telvatia;

import android.os.Environment;

public class Const {
    public static String savedPath= Environment.getExternalStorageDirectory() + "/ExtractApks/";
    public static int counter = 0;
    public static int flagUninstall = 0;
    public static int flagUninstallFav = 0;
}
