/*
 * Shows one checkbox bound to the rating dialog's "do not show again" preference. onCreate loads
 * the stored flag into the box before it attaches the listener, so that first setChecked saves
 * nothing back, and each later tick or untick is saved at once.
 */
package com.telvatia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Settings: the rate dialog's "do not show again" flag, which no other screen can change back.
 */
public class Settings extends AppCompatActivity {
    SharedPreferenceManager sm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkbox);
        sm = new SharedPreferenceManager(this);
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox);
        checkBox.setText("Do not show this dialog again");
        checkBox.setChecked(sm.getRatingDialog());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sm.setRatingDialog(isChecked);
            }
        });
    }
}
