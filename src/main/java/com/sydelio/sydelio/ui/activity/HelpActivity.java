/*
 * Shows four help pages in a ViewPager and optionally runs in intro mode. With the "intro" extra
 * set, the activity retitles itself, asks whether to view the intro and marks learned_intro in the
 * default preferences. Tapping a page moves to the next one, and a tap on the last page closes the
 * screen. The menu offers Up, which finishes, and settings, which opens PreferencesActivity.
 */
package com.sydelio.sydelio.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.ui.dialog.ConfirmDialog;
import com.sydelio.sydelio.ui.fragment.HelpFragmentListener;
import com.sydelio.sydelio.ui.fragment.HelpPageFragment;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends android.support.v7.app.ActionBarActivity implements HelpFragmentListener{

    HelpPagerAdapter pagerAdapter;

    private boolean showIntro = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // A missing extra reads as false, giving the plain help mode.
        showIntro = intent.getBooleanExtra("intro", false);
        if (showIntro) {
            getSupportActionBar().setTitle("Intro");
            showIntroDialog();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Written as soon as intro mode opens, before the user answers the dialog; commit
            // writes synchronously.
            editor.putBoolean("learned_intro", true);
            editor.commit();
        }

        setupPager();
    }

    private void showIntroDialog() {
        Display display = getWindowManager().getDefaultDisplay();
        ConfirmDialog dialog = new ConfirmDialog(this, display);
        dialog.setTitle("Introduction");
        dialog.setMessage("View intro?");
        // "No" goes to DismissAndFinishListener; "Yes" has no listener of its own here.
        dialog.setButtons("No", "Yes", new DismissAndFinishListener(this, dialog), null);
        dialog.show();
    }

    private void setupPager() {
        List fragments = new ArrayList();
        // Pages are indices 0 to 3; the last index must match the 3 checked in onHelpPageClicked.
        for (int i = 0; i < 4; i++) {
            fragments.add(HelpPageFragment.newInstance(i));
        }
        this.pagerAdapter = new HelpPagerAdapter(this, getSupportFragmentManager(), fragments);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new HelpPageChangeListener(this));
    }

    @Override
    public void onHelpPageClicked() {
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // On page 3 a tap closes the screen; on page 1, for example, it moves to page 2.
        if (pager.getCurrentItem() == 3) {
            finish();
        } else {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up finishes but does not return, so the id is still checked against settings and then
        // passed to super.
        if (id == android.R.id.home) {
            finish();
        }

        if (id == R.id.menu_settings) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Clears the preferences screen from the task when the task is reset.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.setClassName(this, PreferencesActivity.class.getName());
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);

    }
}
