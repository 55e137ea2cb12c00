/*
 * Lets the user edit a working copy of the app's current sydelio and send the changes to the
 * update API. onCreate copies the current record, fills the form from it (shared text, when
 * present, overrides the text fields) and then sets up the lifetime bar and the one-off tips. Save
 * and back both call applyFormToSydelio first and then hasUnsavedChanges, which compares the copy
 * with the stored record. With no difference the screen finishes at once, and the saved flag picks
 * the result code. With a difference, save calls updateSydelio and back asks first. onResult
 * handles the API reply and finishes in every branch, and onStateChanged reacts to purchase state
 * by setting saved and redrawing the lifetime bar.
 */
package com.sydelio.sydelio.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.model.Sydelio;
import com.sydelio.sydelio.network.ApiRequest;
import com.sydelio.sydelio.network.ApiTask;
import com.sydelio.sydelio.network.ResultListener;
import com.sydelio.sydelio.purchase.ManagerCallback;
import com.sydelio.sydelio.purchase.SydelioPurchaser;
import com.sydelio.sydelio.ui.adapter.SharedItem;
import com.sydelio.sydelio.ui.dialog.ConfirmDialog;
import com.sydelio.sydelio.util.AccountPrefs;
import com.sydelio.sydelio.util.FigureRenderer;
import com.sydelio.sydelio.util.LinkedText;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Edit screen for the user's own sydelio. It loads the tag from the current sydelio and lets the
 * user change the text fields, and the three flags too when the tag is paid. It saves through the
 * update API, or exits without a request when nothing changed.
 */
public class EditSydelioActivity extends PurchaseActivity implements ManagerCallback, ResultListener {

    /**
     * Display name written by applyFormToSydelio while the anon box is checked; updateSydelio
     * tests for this exact string to send anon as 1.
     */
    private static final String ANON = "Anonymous";
    ProgressBar progressBar;

    Sydelio sydelio;

    ApiRequest apiRequest = new ApiRequest();
    private CheckBox lockedCheckBox, anonCheckBox, directLinkCheckBox;
    private EditText titleEditText;
    EditText contentEditText;
    EditText messageEditText;
    /**
     * Set once in onCreate from isPaid; gates both the checkbox writes in applyFormToSydelio and
     * the real flag values in updateSydelio.
     */
    private boolean editable = false;
    /**
     * Becomes true only in onStateChanged after a successful purchase state change, so an exit
     * with no edits still reports RESULT_OK.
     */
    boolean saved = false;

    /**
     * Receives request code 10001 in onActivityResult when it is not null.
     */
    SydelioPurchaser activityResultDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sydelio);

        // Title
        titleEditText = (EditText) findViewById(R.id.titleView);

        // Content
        contentEditText = (EditText) findViewById(R.id.contentView);

        // Message
        messageEditText = (EditText) findViewById(R.id.messageView);

        // Checkboxes
        lockedCheckBox = (CheckBox) findViewById(R.id.lockedCheckBox);
        anonCheckBox = (CheckBox) findViewById(R.id.anonCheckBox);
        directLinkCheckBox = (CheckBox) findViewById(R.id.directLinkCheckBox);

        progressBar = (ProgressBar) findViewById(R.id.ttlProgressBar);

        // The working copy starts from the current sydelio. hasUnsavedChanges compares against that
        // same record, so edits only count once applyFormToSydelio has copied the form in.
        sydelio = new Sydelio(getSydelioApplication().getCurrentSydelio());
        AccountPrefs.getSydelioId(getSydelioApplication());

        // Only paid tags may change the locked, anon and direct-link flags. Otherwise the boxes
        // are disabled and updateSydelio sends -1 for each.
        editable = sydelio.isPaid();

        // Only an active sydelio fills the form. Otherwise the fields and boxes keep their layout
        // defaults and are not disabled, although applyFormToSydelio still ignores the boxes
        // unless the tag is paid.
        if (sydelio.isActive(getSydelioApplication())) {
            titleEditText.setText(sydelio.getTitle());
            messageEditText.setText(sydelio.getMessage());
            contentEditText.setText(sydelio.getContent());

            // Default setting for Locked is locked in xml
            if (sydelio.getLocked() == 0) {
                lockedCheckBox.setChecked(false);
            }

            // Default setting for Anon is anon in xml
            if (!sydelio.getDisplayName().equals(getString(R.string.anonymous))) {
                anonCheckBox.setChecked(false);
            }

            // Default setting for DirectLink is direct link in xml
            if (sydelio.getDirectLink() == 0) {
                directLinkCheckBox.setChecked(false);
            }

            // Disabling happens after the checked states are set, so the boxes show the stored
            // values but cannot be changed.
            if (!editable) {
                lockedCheckBox.setEnabled(false);
                anonCheckBox.setEnabled(false);
                directLinkCheckBox.setEnabled(false);
            }
        }


        // Runs after the fill from the sydelio, so shared subject and text replace the title,
        // content and message; the flags are left as they are.
        if (hasSharedItem()) {

            SharedItem sharedItem = getSharedItem();

            LinkedText text = new LinkedText(sharedItem.getSubject(), sharedItem.getText());

            titleEditText.setText(text.getTitle());
            contentEditText.setText(text.getUrl());
            messageEditText.setText(text.getMessage());
        }

        // Position first, then icon and text; showTips goes last so its lock listener is attached
        // only after onCreate has set the initial checked state.
        setupLifetimeBar();
        updateLifetimeBar();
        showTips();
    }

    public void hideKeyboard(View view) {
        // Hide the keyboard and drop the focus from the content field
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
        // The token comes from the given view, so any view in this window can close the keyboard.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        contentEditText.clearFocus();
    }

    private void setupLifetimeBar() {
        View ttlBar = findViewById(R.id.ttlBar);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // 40 dp in pixels, e.g. 120 px at density 3.
        int barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());

        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // If the theme has no action bar size, the height stays 0 and only the bar and status bar
        // are subtracted.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        int statusBarHeight = 0;
        // getIdentifier returns 0 when the system dimen is not found, leaving the status bar
        // height at 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ttlBar.getLayoutParams();
        // Screen height minus bar, action bar and status bar heights, e.g. 1920 - 120 - 168 - 72 =
        // 1560 px, so the bar ends where the visible content area ends.
        layoutParams.topMargin = size.y - barHeight - actionBarHeight - statusBarHeight;
        ttlBar.setLayoutParams(layoutParams);
        ttlBar.requestLayout();
        ttlBar.setOnClickListener(new PurchaseDialogClickListener(this));
    }

    private void showTips() {
        // At most one tip per call: the lifetime tip wins when both apply. Each tip sets its app
        // flag, so the same tip's condition is false on later visits.
        if (!getSydelioApplication().knowsAboutLifetime() && sydelio.isPaid() && sydelio.getLifetime() != -1) {
            // Give heads up about lifetime
            Display display = getWindowManager().getDefaultDisplay();
            ConfirmDialog dialog = new ConfirmDialog(this, display);
            dialog.setTitle("Tip: Lifespan");
            dialog.setMessage("Tags that are not complex enough have an expiration date. This tag will last for " + sydelio.getRemainingText().toLowerCase() + ".");
            dialog.setButtons(null, "Got It", null, null);
            dialog.show();
            getSydelioApplication().setKnowsAboutLifetime(true);
        } else if (!getSydelioApplication().knowsAboutPurchasing() && sydelio.isRenewable()) {
            // Give heads up about purchasing
            Display display = getWindowManager().getDefaultDisplay();
            ConfirmDialog dialog = new ConfirmDialog(this, display);
            dialog.setTitle("Tip: For Sale");
            dialog.setMessage("You can buy this tag so that it will never expire. Click on the highlighted clock icon below.");
            dialog.setButtons(null, "Got It", null, null);
            dialog.show();
            getSydelioApplication().setKnowsAboutPurchasing(true);
        }
        // Attached here, after the setChecked calls in onCreate, so those initial changes do not
        // reach LockToggleListener.
        lockedCheckBox.setOnCheckedChangeListener(new LockToggleListener(this));
    }

    private void updateLifetimeBar() {
        TextView textView = (TextView) findViewById(R.id.ttlTextView);
        ImageView imageView = (ImageView) findViewById(R.id.ttlIconView);
        int iconSize;

        String remainingText = sydelio.getRemainingText();
        Drawable icon;

        // A lifetime of -1 gets the larger infinity icon and the bare remaining text; any other
        // value gets the clock icon and " Remaining" appended.
        if (sydelio.getLifetime() == -1) {
            iconSize = 36;
            icon = getResources().getDrawable(R.drawable.ic_infinity_mid);

            textView.setText(remainingText);
        } else {
            iconSize = 24;
            icon = getResources().getDrawable(R.drawable.ic_clock);

            textView.setText(remainingText + " Remaining");
        }

        // Purchased or renewable tags get an icon tinted in the tag's background colour; others
        // have any earlier filter removed, which matters because this also runs again from
        // onStateChanged.
        if (sydelio.isPurchased() || sydelio.isRenewable()) {
            int background = FigureRenderer.getBackgroundColor(this, sydelio.getHash());
            // Each output colour channel is the fixed background channel, and alpha is the icon's
            // alpha times 1.25, clamped to 255, e.g. 160 becomes 200 and 255 stays 255.
            float[] mat = new float[]{
                    0, 0, 0, 0, Color.red(background),
                    0, 0, 0, 0, Color.green(background),
                    0, 0, 0, 0, Color.blue(background),
                    0, 0, 0, 1.25f, 0};

            icon.setColorFilter(new ColorMatrixColorFilter(mat));
        } else {
            icon.setColorFilter(null);
        }

        // Only the width is set from the dp size, e.g. 36 dp is 108 px at density 3.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconSize, getResources().getDisplayMetrics());
        imageView.getLayoutParams().width = size;
        imageView.setImageDrawable(icon);
        imageView.requestLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_edit_sydelio, menu);
        // Dims the save icon to 180 of 255 opacity.
        menu.findItem(R.id.action_save).getIcon().setAlpha(180);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up goes through onBackPressed, so it gets the same unsaved-changes check as the back
            // key.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_save:
                saveAndFinish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Reads from the working copy, so applyFormToSydelio must run first; every caller shown does
     * that. The activity stays open until onResult finishes it.
     */
    final void updateSydelio() {
        final long sydelioId = AccountPrefs.getSydelioId(getSydelioApplication());
        final String secret = AccountPrefs.getAccountSecret(getSydelioApplication());
        final String hash = sydelio.getHashValue();
        final String title = sydelio.getTitle();
        final String content = sydelio.getContent();
        final String message = sydelio.getMessage();
        String locked = "-1";
        String anon = "-1";
        String directLink = "-1";

        if (editable) {
            locked = String.valueOf(sydelio.getLocked());
            // 1 when the display name equals ANON, which applyFormToSydelio sets while the anon
            // box is checked.
            anon = String.valueOf(sydelio.getDisplayName().equals(ANON) ? 1 : 0);
            directLink = String.valueOf(sydelio.getDirectLink());
        }

        NameValuePair sydelioIdNvps = new BasicNameValuePair("id", String.valueOf(sydelioId));
        NameValuePair secretNvps = new BasicNameValuePair("secret", secret);
        NameValuePair hashNvps = new BasicNameValuePair("hash0", hash);
        NameValuePair titleNvps = new BasicNameValuePair("title", title);
        NameValuePair contentNvps = new BasicNameValuePair("content", content);
        NameValuePair messageNvps = new BasicNameValuePair("message", message);
        NameValuePair lockedNvps = new BasicNameValuePair("locked", locked);
        NameValuePair anonNvps = new BasicNameValuePair("anon", anon);
        NameValuePair directLinkNvps = new BasicNameValuePair("direct_link", directLink);

        // Send the name value pairs to the API as a task with Update_Tag case
        ApiTask updateTask = new ApiTask(this, R.array.update_sydelio);
        // The nine pairs go to ApiTask as varargs, and the reply comes back through onResult with
        // this activity as the listener.
        updateTask.execute(sydelioIdNvps, secretNvps, hashNvps, titleNvps, contentNvps, messageNvps, lockedNvps, anonNvps, directLinkNvps);

        // Hidden again as the first step of onResult.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other request code is not handled here.
        switch (requestCode) {
            case 10001:
                if (activityResultDelegate != null) {
                    activityResultDelegate.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * Copies the form into the working sydelio. Flags and display name are written only for paid
     * tags, so unpaid tags keep the stored values and still compare equal on them.
     */
    private void applyFormToSydelio() {

        String title = titleEditText.getText().toString();
        String content = contentEditText.getText().toString();
        String message = messageEditText.getText().toString();

        int locked, directLink;

        // For unpaid tags the copy keeps its stored flags and display name, so unchanged text
        // alone makes hasUnsavedChanges false.
        if (editable) {
            locked = lockedCheckBox.isChecked() ? 1 : 0;
            directLink = directLinkCheckBox.isChecked() ? 1 : 0;
            sydelio.setLocked(locked);
            sydelio.setDirectLink(directLink);
            if (anonCheckBox.isChecked()) {
                sydelio.setDisplayName(ANON);
            } else {
                sydelio.setDisplayName(AccountPrefs.getDisplayName(getSydelioApplication()));
            }
        }

        sydelio.setMessage(message);
        sydelio.setContent(content);
        sydelio.setTitle(title);
    }

    /**
     * Relies on Sydelio.equals against the current sydelio.
     */
    private boolean hasUnsavedChanges() {
        Sydelio storedSydelio = getSydelioApplication().getCurrentSydelio();
        // True when the working copy differs from the app's current sydelio; after onResult stores
        // the copy as current, the two compare equal.
        return !sydelio.equals(storedSydelio);
    }

    public void saveAndFinish() {
        // Copies the form first so the comparison and a later updateSydelio both see the edits.
        applyFormToSydelio();
        if (!hasUnsavedChanges()) {
            // Without a successful purchase in this visit the caller gets RESULT_CANCELED; with
            // one it gets RESULT_OK and the copy becomes current.
            if (!saved) {
                setResult(RESULT_CANCELED);
            } else {
                setResult(RESULT_OK);
                getSydelioApplication().setCurrentSydelio(sydelio);
            }
            clearSharedItem();
            finish();
        } else {
            // The activity stays open; onResult finishes it once the reply arrives.
            updateSydelio();
        }
    }

    @Override
    public void onBackPressed() {
        applyFormToSydelio();
        // Same early exit as saveAndFinish; only the changed case differs, by asking the user
        // instead of saving.
        if (!hasUnsavedChanges()) {
            if (!saved) {
                setResult(RESULT_CANCELED);
            } else {
                setResult(RESULT_OK);
                getSydelioApplication().setCurrentSydelio(sydelio);
            }
            clearSharedItem();
            finish();
        } else {
            // User might want to save
            Display display = getWindowManager().getDefaultDisplay();
            ConfirmDialog dialog = new ConfirmDialog(this, display);
            dialog.setTitle("Exit");
            dialog.setMessage("Save changes?");
            // "No" goes to DiscardChangesClickListener and "Yes" to SaveChangesClickListener, each
            // given the dialog.
            dialog.setButtons("No", "Yes", new DiscardChangesClickListener(this, dialog), new SaveChangesClickListener(this, dialog));
            dialog.show();
        }
    }

    @Override
    public void onResult(int actionId, JSONObject result) {
        // Hidden before branching, so it disappears for both success and failure replies.
        progressBar.setVisibility(View.INVISIBLE);
        // A reply without "success" reads as 0 and takes the failure path with result code -33.
        final int success = result.optInt("success", 0);
        if (success == 1) {
            clearSharedItem();
            getSydelioApplication().setCurrentSydelio(sydelio);
            setResult(RESULT_OK);
            finish();
        } else {
            String defaultMessage = getString(R.string.default_error_message);
            String message = result.optString("message", defaultMessage);
            // For -2 the reply's message, or the default one, gets a sign-in hint appended and
            // goes to redirectToLogin; other failures only show a toast.
            if (success == -2) {
                // Bad credentials
                redirectToLogin(message + " Please sign in again.");
            } else {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }

            // Only 0 gives -33; other failure codes such as -2 still finish with RESULT_OK,
            // without storing the copy.
            if (success == 0) {
                setResult(-33);
            } else {
                setResult(RESULT_OK);
            }
            finish();
        }

    }

    @Override
    public void onReady(boolean noPurchases) {
    }

    @Override
    public void onStateChanged(boolean success, boolean inProgress) {
        // On success, marks the visit as saved so a later exit without edits still returns -1 and
        // stores the tag. It also redraws the lifetime bar for the new state.
        progressBar.setVisibility(View.INVISIBLE);
        setBusy(false);
        // A failed change only hides the progress and clears the busy state; saved stays as it
        // was.
        if (success) {
            saved = true;
            updateLifetimeBar();
        }
    }

    final void showPurchaseDialog() {
        // Only renewable tags get the dialog; for others the call does nothing. "Yes" passes the
        // dialog to PurchaseConfirmClickListener.
        if (sydelio.isRenewable()) {
            Display display = getWindowManager().getDefaultDisplay();
            ConfirmDialog dialog = new ConfirmDialog(this, display);
            dialog.setTitle("Purchase");
            dialog.setMessage("Purchase this tag? Prices are based on complexity.");
            dialog.setButtons("No", "Yes", null, new PurchaseConfirmClickListener(this, dialog));
            dialog.show();
        }
    }

}
