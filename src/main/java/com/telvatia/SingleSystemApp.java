package com.telvatia;

import android.os.Bundle;
import android.view.View;

/**
 * Details of one system app: the same screen as SingleApp, without Uninstall, as the system apps
 * screen hides its uninstall button.
 */
public class SingleSystemApp extends SingleApp {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate must run first, since btnUninstall is null until it binds the buttons.
        btnUninstall.setVisibility(View.GONE);
    }
}
