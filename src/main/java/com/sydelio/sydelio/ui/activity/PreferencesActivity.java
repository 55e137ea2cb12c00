package com.sydelio.sydelio.ui.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.sydelio.sydelio.R;

/**
 * The settings screen; its values land in the default shared preferences.
 */
public class PreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
