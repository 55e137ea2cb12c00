package com.sydelio.sydelio.ui.activity;

import static com.sydelio.sydelio.ServerRule.app;
import static com.sydelio.sydelio.ui.activity.TagScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.ServerRule;
import com.sydelio.sydelio.util.AccountPrefs;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** MyTagsActivity and RecentTagsActivity. */
@RunWith(RobolectricTestRunner.class)
public class TagListsTest {
    @Rule public ServerRule rule = new ServerRule();

    /** Each row as "title" plus "*" when its purchased bar shows; every row must show a figure. */
    private static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertEquals(BitmapDrawable.class, ((ImageView) row.findViewById(R.id.icon)).getDrawable().getClass());
            b.append(text(row, R.id.firstLine)).append(row.findViewById(R.id.purchasedBar).getVisibility() == View.VISIBLE ? "* " : " ");
        }
        return b.toString().trim();
    }

    private static void opensTapped(BaseListActivity list, String hash) throws Exception {
        shadowOf(list.listView).performItemClick(0);
        await(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(ViewSydelioActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals(hash, app().getBilling().getHashValue());
    }

    /** My tags: the caller's, purchased first, with figures; multi-select delete keeps purchased ones; pull to refresh; a tap opens one. */
    @Test
    public void myTags() throws Exception {
        call(R.array.create_sydelio, account("bob@x"), "hash0", "DEAABA");
        String[] ann = account("ann@x");
        for (String hash : new String[]{SHORT, MID, LONG}) {
            call(R.array.create_sydelio, ann, "hash0", hash, "title", "t" + hash.length());
        }
        call(R.array.purchase_sydelio, ann, "hash0", SHORT, "purchase_token", "p", "sku", "tier_4");
        MyTagsActivity m = start(MyTagsActivity.class, new Intent());
        await(() -> m.listView.getCount() == 3);
        assertEquals("t4*", rows(m.listView).split(" ")[0]);
        for (int i = 0; i < 3; i++) {
            m.listView.setItemChecked(i, true);
        }
        m.findViewById(R.id.action_delete).performClick();
        assertEquals("Delete 2 Sydelios: Are you sure?", dialogText());
        click(R.id.button2);
        await(() -> m.listView.getCount() == 1);
        assertEquals("t4*", rows(m.listView));
        assertEquals(1, call(R.array.get_my_tags, ann).getJSONArray("meshtags").length());

        call(R.array.create_sydelio, ann, "hash0", MID, "title", "new");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) m.findViewById(R.id.swipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        await(() -> m.listView.getCount() == 2);
        assertEquals("t4* new", rows(m.listView));
        m.adapter.remove(m.adapter.getItem(1));
        assertEquals("1 t4", m.adapter.getCount() + " " + text(m.adapter.getView(0, null, m.listView), R.id.firstLine));
        opensTapped(m, SHORT);
    }

    /** Recent tags: the last 10 scanned hashes' tags, newest first; a tap opens one. No recent (or own) tags → the empty view. */
    @Test
    public void recentTagsAndEmptyViews() throws Exception {
        account("ann@x");
        assertEquals(View.VISIBLE, start(RecentTagsActivity.class, new Intent()).emptyView.getVisibility());
        MyTagsActivity m = start(MyTagsActivity.class, new Intent());
        await(() -> m.emptyView.getVisibility() == View.VISIBLE);

        String[] bob = account("bob@x");
        for (String hash : new String[]{SHORT, MID, LONG}) {
            call(R.array.create_sydelio, bob, "hash0", hash, "title", "t" + hash.length());
        }
        for (String hash : new String[]{LONG, SHORT, "x1", "x2", "x3", "x4", "x5", "x6", "x7", "x8", MID}) {
            app().addRecentHash(hash);
        }
        RecentTagsActivity r = start(RecentTagsActivity.class, new Intent());
        await(() -> r.listView.getCount() > 0);
        assertEquals("t7 t4", rows(r.listView));
        assertEquals(View.INVISIBLE, r.emptyView.getVisibility());
        opensTapped(r, MID);
    }

    /** Errors: bad credentials send My tags to login; with the server gone Recent shows ApiTask's "Server error.". */
    @Test
    public void errorPaths() throws Exception {
        String[] ann = account("ann@x");
        AccountPrefs.saveAccount(app(), Long.parseLong(ann[0]), "wrong", "ann");
        MyTagsActivity m = start(MyTagsActivity.class, new Intent());
        await(() -> shadowOf(m).peekNextStartedActivity() != null);
        Intent login = shadowOf(m).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Error. Please sign in again.", login.getStringExtra("message"));

        rule.server.stop();
        app().addRecentHash(SHORT);
        start(RecentTagsActivity.class, new Intent());
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Server error.", ShadowToast.getTextOfLatestToast());
    }
}
