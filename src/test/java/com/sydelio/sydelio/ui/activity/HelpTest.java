/*
 * Drives HelpActivity under Robolectric to check its four help pages and its intro prompt. The
 * first test idles the main looper before each page so that its fragment has a view, checks that
 * page against its help_page_N array, and taps the page to advance. The fourth tap finishes the
 * activity. The second test launches with the "intro" extra once per dialog button and checks the
 * prompt, the action bar title and the stored learned_intro flag before the click decides whether
 * the activity finishes.
 */
package com.sydelio.sydelio.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelio.sydelio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if no view
     * under the parent has it.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void tapsWalkThroughFourPagesThenClose() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewPager pager = (ViewPager) help.findViewById(R.id.pager);
        int[] pages = {R.array.help_page_1, R.array.help_page_2, R.array.help_page_3, R.array.help_page_4};
        for (int i = 0; i < 4; i++) {
            // Idling first lets the pager's fragment transactions run, so page i has a view before
            // it is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            // FragmentPagerAdapter tags each page fragment "android:switcher:<pager
            // id>:<position>", so this reaches page i without holding the adapter.
            View page = help.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
            TypedArray content = help.getResources().obtainTypedArray(pages[i]);
            assertEquals(content.getString(1), text(page, R.id.titleTextView));
            String body = text(page, R.id.bodyTextView);
            // The body on screen must be longer than 20 characters and contain no "<", while the
            // array's raw entry at index 2 does contain "<b>". The markup is therefore rendered as
            // styling rather than shown as text.
            assertTrue(body.length() > 20 && !body.contains("<") && content.getString(2).contains("<b>"));
            assertNotNull(((ImageView) page.findViewById(R.id.imageView)).getDrawable());
            // The arrows hide only at the ends: the left one on page 0 and the right one on page
            // 3.
            assertEquals(i == 0 ? View.INVISIBLE : View.VISIBLE, help.findViewById(R.id.leftArrowView).getVisibility());
            assertEquals(i == 3 ? View.INVISIBLE : View.VISIBLE, help.findViewById(R.id.rightArrowView).getVisibility());
            assertEquals(i == 3 ? "Tap to continue" : "Swipe for more", text(help.getWindow().getDecorView(), R.id.bottomTextView));
            assertFalse(help.isFinishing());
            // Each tap moves to the next page, so the tap on page 3 is the one that must finish
            // the activity.
            page.performClick();
        }
        assertTrue(help.isFinishing());
    }

    // As the intro (the camera's first start), help asks first: Yes stays, No closes.
    @Test
    public void introAsksFirst() {
        Intent intro = new Intent().putExtra("intro", true);
        // button2 (labelled "Yes", the activity stays) is tried first, then button1 ("No", the
        // activity finishes). Each pass builds a fresh activity, so each pass gets a new dialog.
        for (int button : new int[]{R.id.button2, R.id.button1}) {
            HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intro).setup().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("View intro?", text(dialog.getWindow().getDecorView(), R.id.messageView));
            assertEquals("Intro", help.getSupportActionBar().getTitle());
            // The flag is already true while the dialog is still open, before either button is
            // pressed.
            assertTrue(PreferenceManager.getDefaultSharedPreferences(help).getBoolean("learned_intro", false));
            assertEquals(button == R.id.button1 ? "No" : "Yes", text(dialog.getWindow().getDecorView(), button));
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(button == R.id.button1, help.isFinishing());
        }
    }
}
