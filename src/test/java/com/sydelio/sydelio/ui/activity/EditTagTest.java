/*
 * Tests EditSydelioActivity against the server behind ServerRule. Each test makes accounts and
 * tags through server calls, opens the tag in ViewSydelioActivity, picks Edit and starts the
 * editor with the intent the view produced. It then changes the form, saves or leaves, and reads
 * the tag back from the server with stored. The view field is set by edit and kept, so the
 * editor's result can be handed back to the same view.
 */
package com.sydelio.sydelio.ui.activity;

import static com.sydelio.sydelio.ServerRule.app;
import static com.sydelio.sydelio.ui.activity.TagScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.ServerRule;
import com.sydelio.sydelio.model.Sydelio;
import com.sydelio.sydelio.ui.adapter.SharedItem;
import com.sydelio.sydelio.util.AccountPrefs;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** EditSydelioActivity, opened from ViewSydelioActivity's Edit as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class EditTagTest {
    @Rule public ServerRule rule = new ServerRule();
    /**
     * Set by edit; later steps deliver the editor's result to it and read its tag.
     */
    private ViewSydelioActivity view;

    /** Views the tag and picks Edit: the editor's intent. */
    private Intent edit(String hash) throws Exception {
        // Stored in the field before Edit is picked, so later results reach this view.
        view = view(new Sydelio(), hash, new Intent());
        menu(view, R.id.action_edit);
        // The editor is not started here; only the intent it would get is returned.
        return shadowOf(view).getNextStartedActivityForResult().intent;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static CheckBox box(Activity a, int id) {
        return (CheckBox) a.findViewById(id);
    }

    private static void save(EditSydelioActivity e) throws Exception {
        menu(e, R.id.action_save);
        // Saving goes to the server, so the wait ends when the editor finishes.
        await(e::isFinishing);
    }

    /** Title, content, message, display name, locked and direct_link of the server's tag. */
    private static String stored(String[] account, String hash) throws Exception {
        JSONObject t = details(account, hash).getJSONObject("sydelio");
        return t.getString("title") + "|" + t.getString("content") + "|" + t.getString("message") + "|"
                + t.getString("display_name") + "|" + t.getInt("locked") + "|" + t.getInt("direct_link");
    }

    /** Edit on an own tag: the form and flags go out with update_sydelio; the view shows the result. */
    @Test
    public void editSavesWithUpdate() throws Exception {
        String[] ann = account("ann@x");
        // Ann's own tag, created as anonymous with a direct link.
        call(R.array.create_sydelio, ann, "hash0", LONG, "title", "Old", "anon", "1", "direct_link", "1");
        Intent intent = edit(LONG);
        EditSydelioActivity e = start(EditSydelioActivity.class, intent);
        assertEquals("Old", text(e, R.id.titleView));
        assertTrue(box(e, R.id.anonCheckBox).isChecked() && box(e, R.id.anonCheckBox).isEnabled());
        type(e, R.id.titleView, "New");
        type(e, R.id.contentView, "http://example.com/n");
        type(e, R.id.messageView, "Msg");
        box(e, R.id.anonCheckBox).setChecked(false);
        box(e, R.id.directLinkCheckBox).setChecked(false);
        save(e);
        // Unchecking anonymous stores ann's name, locked reads 1 although the create call set no
        // lock, and direct_link is now 0.
        assertEquals("New|http://example.com/n|Msg|ann|1|0", stored(ann, LONG));
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        // Handing OK to the view makes it show the saved title and ann's name.
        shadowOf(view).receiveResult(intent, Activity.RESULT_OK, null);
        await(() -> true);
        assertEquals("New ann", text(view, R.id.title_view) + " " + text(view, R.id.usernameView));
    }

    /** Someone else's unlocked tag (flags off limits, sent as -1): Save without changes leaves at once; Back with changes asks, No keeps the tag, Yes saves it. */
    @Test
    public void leaveWithoutAndWithChanges() throws Exception {
        String[] bob = account("bob@x");
        // Bob's tag, unlocked and under his own name.
        call(R.array.create_sydelio, bob, "hash0", LONG, "title", "Bob's", "anon", "0", "locked", "0", "direct_link", "1");
        // Ann's account, made last, is the one that edits bob's tag below.
        account("ann@x");
        Intent intent = edit(LONG);
        EditSydelioActivity e = start(EditSydelioActivity.class, intent);
        assertFalse(box(e, R.id.lockedCheckBox).isEnabled() || box(e, R.id.anonCheckBox).isEnabled() || box(e, R.id.directLinkCheckBox).isEnabled());
        // Nothing changed, so Save finishes the editor at once with RESULT_CANCELED and no server
        // call is awaited.
        menu(e, R.id.action_save);
        assertTrue(e.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(e).getResultCode());
        // Each pass opens a fresh editor from the same intent and changes the title; button1
        // leaves bob's title, and button2 saves ann's.
        for (int button : new int[]{R.id.button1, R.id.button2}) {
            EditSydelioActivity f = start(EditSydelioActivity.class, intent);
            type(f, R.id.titleView, "Ann's");
            f.onBackPressed();
            assertEquals("Exit: Save changes?", dialogText());
            click(button);
            await(f::isFinishing);
            // Locked 0 and direct_link 1 stay as bob set them, and the display name stays bob.
            assertEquals((button == R.id.button1 ? "Bob's" : "Ann's") + "|||bob|0|1", stored(bob, LONG));
        }
    }

    /** The lifetime, purchasing and unlock tips show once each. */
    @Test
    public void tipsShowOnce() throws Exception {
        call(R.array.create_sydelio, account("ann@x"), "hash0", SHORT);
        Intent intent = edit(SHORT);
        EditSydelioActivity e = start(EditSydelioActivity.class, intent);
        // The lifetime tip comes up on the first open of this SHORT-hash tag.
        assertEquals("Tip: Lifespan: Tags that are not complex enough have an expiration date. This tag will last for 4 days.", dialogText());
        box(e, R.id.lockedCheckBox).setChecked(false);
        assertEquals("Tip: Unlocked Tags: The contents of an unlocked tag can be edited by anyone.", dialogText());
        // Checking and unchecking again brings no second unlock tip.
        box(e, R.id.lockedCheckBox).setChecked(true);
        box(e, R.id.lockedCheckBox).setChecked(false);
        // The second open shows the sale tip instead of the lifetime tip.
        start(EditSydelioActivity.class, intent);
        assertEquals("Tip: For Sale: You can buy this tag so that it will never expire. Click on the highlighted clock icon below.", dialogText());
        start(EditSydelioActivity.class, intent);
        // The third open adds nothing, which leaves the three tips.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    /** A shared text: the view claims the free tag at once and the editor opens filled from the text; Save stores it and ends the share. */
    @Test
    public void sharedTextFillsForm() throws Exception {
        String[] ann = account("ann@x");
        // The shared item is set before the view opens, so the view handles it at once.
        app().setSharedItem(new SharedItem("Cafe", "Our menu http://example.com/s"));
        ViewSydelioActivity v = view(new Sydelio(), LONG, new Intent());
        // The view starts the editor on its own, without the Edit menu.
        await(() -> shadowOf(v).peekNextStartedActivityForResult() != null);
        EditSydelioActivity e = start(EditSydelioActivity.class, shadowOf(v).getNextStartedActivityForResult().intent);
        // The URL goes to content, and the rest of the text, with its trailing space, goes to the
        // message.
        assertEquals("Cafe|http://example.com/s|Our menu ", text(e, R.id.titleView) + "|" + text(e, R.id.contentView) + "|" + text(e, R.id.messageView));
        save(e);
        // The claimed tag is anonymous, locked and has a direct link.
        assertEquals("Cafe|http://example.com/s|Our menu |Anonymous|1|1", stored(ann, LONG));
        assertFalse(app().hasSharedItem());
    }

    /** Save errors: a refused update shows the server's message and the view reloads the tag (-33); bad credentials lead to login. */
    @Test
    public void saveErrors() throws Exception {
        String[] bob = account("bob@x");
        call(R.array.create_sydelio, bob, "hash0", LONG, "title", "Bob's", "locked", "0");
        String[] ann = account("ann@x");
        Intent intent = edit(LONG);
        EditSydelioActivity e = start(EditSydelioActivity.class, intent);
        // Bob locks the tag after ann's editor has loaded it, so ann's save is refused.
        call(R.array.update_sydelio, bob, "hash0", LONG, "locked", "1");
        type(e, R.id.titleView, "Ann's");
        save(e);
        assertEquals("This Sydelio is locked.", ShadowToast.getTextOfLatestToast());
        // The view gets whatever result code the refused editor set.
        shadowOf(view).receiveResult(intent, shadowOf(e).getResultCode(), null);
        // The view's reload is done once its request lock is back to one permit.
        await(() -> view.requestLock.availablePermits() == 1);
        // After the reload the view holds status 3 and locked 1.
        assertEquals("3 1", view.sydelio.getStatus() + " " + view.sydelio.getLocked());

        // Keeps ann's id and name but stores a wrong password, so the next save fails on
        // credentials.
        AccountPrefs.saveAccount(app(), Long.parseLong(ann[0]), "wrong", "ann");
        EditSydelioActivity f = start(EditSydelioActivity.class, intent);
        type(f, R.id.titleView, "Ann's");
        save(f);
        // The activity started on the failed save carries the sign-in message in its message
        // extra.
        assertEquals("Invalid credentials. Please sign in again.", shadowOf(f).getNextStartedActivity().getStringExtra("message"));
    }
}
