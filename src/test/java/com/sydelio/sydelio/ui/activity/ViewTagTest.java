package com.sydelio.sydelio.ui.activity;

import static com.sydelio.sydelio.ServerRule.app;
import static com.sydelio.sydelio.ui.activity.TagScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.ServerRule;
import com.sydelio.sydelio.hashing.ScanResult;
import com.sydelio.sydelio.model.Sydelio;
import com.sydelio.sydelio.model.SydelioResult;
import com.sydelio.sydelio.util.AccountPrefs;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Viewing, claiming and deleting a tag on ViewSydelioActivity. */
@RunWith(RobolectricTestRunner.class)
public class ViewTagTest {
    @Rule public ServerRule rule = new ServerRule();

    /** The views shown among title, clock, countdown, infinity and direct link, then the lock icon. */
    private static String shown(ViewSydelioActivity a) {
        String s = "";
        for (int id : new int[]{R.id.title_view, R.id.clockImageView, R.id.ttlView, R.id.infinityImageView, R.id.directLinkImageView}) {
            s += a.findViewById(id).getVisibility() == View.VISIBLE ? a.getResources().getResourceEntryName(id) + " " : "";
        }
        int lock = shadowOf(a.findViewById(R.id.lockImageView).getBackground()).getCreatedFromResId();
        return s + a.getResources().getResourceEntryName(lock);
    }

    private static void claimOpensEditor(ViewSydelioActivity a, String[] account, String hash) throws Exception {
        a.pictureView.performClick();
        await(() -> a.requestLock.availablePermits() == 1);
        ShadowActivity.IntentForResult editor = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(EditSydelioActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(663, editor.requestCode);
        assertEquals(4, details(account, hash).getInt("state"));
        assertEquals(4, app().getBilling().getStatus());
    }

    /** A scanned tag shows the server's details and its figure, joins the recent tags and opens its direct link. */
    @Test
    public void scannedTagShowsDetailsAndOpensItsLink() throws Exception {
        call(R.array.create_sydelio, account("bob@x"), "hash0", SHORT, "title", "Cafe", "message", "Hi",
                "content", "menu http://example.com/m", "anon", "0", "locked", "1", "direct_link", "1");
        account("ann@x");
        SydelioResult scan = new SydelioResult();
        scan.setData(new ScanResult());
        ViewSydelioActivity a = view(scan, SHORT, new Intent().putExtra("scanned", true));
        assertEquals("Cafe|Hi|bob|4 Days", text(a, R.id.title_view) + "|" + text(a, R.id.message_view) + "|"
                + text(a, R.id.usernameView) + "|" + text(a, R.id.ttlView));
        TextView content = (TextView) a.findViewById(R.id.content_view);
        assertEquals("http://example.com/m", ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class)[0].getURL());
        assertEquals("title_view clockImageView ttlView directLinkImageView ic_locked", shown(a));
        assertNotNull(((BitmapDrawable) a.pictureView.getDrawable()).getBitmap());
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://example.com/m", link.getAction() + " " + link.getDataString());
        assertEquals(List.of(SHORT), app().getRecentHashes());
    }

    /** A tag for ever (infinity), unlocked, whose direct link the setting keeps shut; a free hash is "Unclaimed Sydelio". */
    @Test
    public void foreverUnlockedTagAndUnclaimedHash() throws Exception {
        call(R.array.create_sydelio, account("ann@x"), "hash0", LONG, "content", "http://example.com/f", "locked", "0", "direct_link", "1");
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("preferences_auto_open_direct_link", false).commit();
        ViewSydelioActivity a = view(new Sydelio(), LONG, new Intent().putExtra("scanned", true));
        assertEquals("infinityImageView directLinkImageView ic_unlocked", shown(a));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(app().getString(R.string.prevented_automatic_link), ShadowToast.getTextOfLatestToast());

        ViewSydelioActivity b = view(new Sydelio(), MID, new Intent());
        assertEquals("Unclaimed Sydelio", text(b, R.id.stateMessageView));
        assertEquals(View.VISIBLE, b.findViewById(R.id.stateMessageView).getVisibility());
        assertEquals("ic_unlocked", shown(b));
    }

    /** The details pane dragged past its full size and let go, then dragged up a tenth of the screen, follows the finger from full size. */
    @Test
    public void detailsPaneDragsOnFromWhereItWasLetGo() throws Exception {
        call(R.array.create_sydelio, account("ann@x"), "hash0", SHORT, "title", "Cafe");
        ViewSydelioActivity a = view(new Sydelio(), SHORT, new Intent());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) a.topView.getLayoutParams();
        await(() -> params.weight == 0.425f);
        int height = a.getResources().getDisplayMetrics().heightPixels;
        drag(a.topView, height);
        assertEquals(0.9f, drag(a.topView, -height / 10), 0.01f);
    }

    /** Drags the pane slowly by dy pixels and lifts the finger; the weight just before the lift. */
    private static float drag(View pane, int dy) throws Exception {
        View.OnTouchListener touch = shadowOf(pane).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        touch.onTouch(pane, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        for (int i = 1; i <= 10; i++) {
            touch.onTouch(pane, MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 100, 200 + dy * i / 10, 0));
        }
        float weight = ((LinearLayout.LayoutParams) pane.getLayoutParams()).weight;
        touch.onTouch(pane, MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
        await(() -> true);
        return weight;
    }

    /** At the limit of 30 tags a claim shows "Limit Reached"; below it the claim creates the tag and the editor opens on it. */
    @Test
    public void claimAtLimitThenCreatesAndOpensEditor() throws Exception {
        String[] ann = account("ann@x");
        for (int i = 0; i < 30; i++) {
            call(R.array.create_sydelio, ann, "hash0", "h" + i);
        }
        ViewSydelioActivity a = view(new Sydelio(), SHORT, new Intent());
        menu(a, R.id.action_edit);
        await(() -> a.requestLock.availablePermits() == 1);
        assertEquals("Limit Reached: You're using 30 tags, which is the maximum allowed for one user. Please delete some and try again.", dialogText());
        assertEquals(1, details(ann, SHORT).getInt("state"));
        click(R.id.button2);
        call(R.array.delete_sydelio, ann, "hash0", "h0");
        claimOpensEditor(a, ann, SHORT);
    }

    /** Delete Sydelio → Yes removes the tag on the server and shows it unclaimed; a tap then reclaims it (state 2). */
    @Test
    public void deleteShowsUnclaimedThenReclaims() throws Exception {
        String[] ann = account("ann@x");
        call(R.array.create_sydelio, ann, "hash0", SHORT, "title", "Mine");
        ViewSydelioActivity a = view(new Sydelio(), SHORT, new Intent());
        assertEquals("Mine", text(a, R.id.title_view));
        menu(a, R.id.action_delete);
        assertEquals("Delete Sydelio: Are you sure?", dialogText());
        click(R.id.button2);
        await(() -> a.requestLock.availablePermits() == 1);
        assertEquals(1, details(ann, SHORT).getInt("state"));
        assertEquals("Unclaimed Sydelio", text(a, R.id.stateMessageView));
        assertEquals("ic_unlocked", shown(a));
        assertEquals(2, a.sydelio.getStatus());
        claimOpensEditor(a, ann, SHORT);
    }

    /** Errors: a refused claim shows the server's message and reloads; bad credentials lead to login; no network shows ApiTask's message. */
    @Test
    public void errorPaths() throws Exception {
        String[] ann = account("ann@x");
        ViewSydelioActivity a = view(new Sydelio(), SHORT, new Intent());
        call(R.array.create_sydelio, account("bob@x"), "hash0", SHORT, "title", "Bob's", "anon", "0");
        a.pictureView.performClick();
        await(() -> text(a, R.id.usernameView).equals("bob"));
        assertEquals("This Sydelio is already taken.", ShadowToast.getTextOfLatestToast());
        assertEquals("Bob's", text(a, R.id.title_view));

        AccountPrefs.saveAccount(app(), Long.parseLong(ann[0]), "wrong", "ann");
        ViewSydelioActivity b = view(new Sydelio(), SHORT, new Intent());
        Intent login = shadowOf(b).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Invalid credentials. Please sign in again.", login.getStringExtra("message"));
        assertEquals(0L, AccountPrefs.getSydelioId(app()));

        rule.server.stop();
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        view(new Sydelio(), MID, new Intent());
        assertEquals("No network connection.", ShadowToast.getTextOfLatestToast());
    }
}
