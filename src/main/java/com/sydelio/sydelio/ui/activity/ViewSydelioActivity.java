/*
 * Detail screen for the sydelio the application holds as current. onCreate takes that sydelio,
 * closing at once if it is missing or its hash is empty, and starts a details request. onResult
 * stores the returned state with either content or lifetime and tier, handles direct links and
 * shared items, and redraws through updateView. Each network action here (details, claim or
 * create, delete) first takes the single permit of requestLock, and finishRequest returns it, so
 * only one runs at a time and the editor cannot open while one is pending. The edit and delete
 * menu entries stay hidden until the first response and then follow the sydelio's status.
 */
package com.sydelio.sydelio.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.model.Sydelio;
import com.sydelio.sydelio.network.ApiTask;
import com.sydelio.sydelio.network.ResultListener;
import com.sydelio.sydelio.ui.dialog.ConfirmDialog;
import com.sydelio.sydelio.ui.view.ResizeView;
import com.sydelio.sydelio.util.AccountPrefs;
import com.sydelio.sydelio.util.FigureRenderer;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Shows the application's current sydelio. It fetches its details and offers
 * claim, edit or delete depending on its state.
 */
public class ViewSydelioActivity extends NavigationBaseActivity implements ResultListener {
    /**
     * Replaced when the editor returns: by a fresh status-2 object after result code -33,
     * otherwise by the application's current sydelio. onResult writes it back to the application.
     */
    Sydelio sydelio;

    private TextView usernameView;
    ImageView pictureView;
    private TextView titleView;
    private TextView messageView;
    private TextView contentView;
    private TextView ttlView;

    /**
     * Checked when the editor comes back with RESULT_CANCELED; onEditOrClaim clears it before
     * opening the editor.
     */
    boolean deletePending;
    /**
     * Becomes true after the first onResult, whether it succeeded or not. It gates the menu update
     * and makes the automatic direct-link opening happen at most once.
     */
    private boolean responded = false;
    private boolean menuPrepared = false;
    /**
     * One fair permit. tryAcquire in tryStartRequest never blocks, so a request started while
     * another holds the permit is dropped, not queued.
     */
    final Semaphore requestLock = new Semaphore(1, true);

    private MenuItem editMenuItem;
    private MenuItem deleteMenuItem;
    ProgressBar progressIndicator;
    ResizeView topView;

    private void updateMenuItems(){
        // Until the first response, or with no sydelio, the items keep their current visibility,
        // which onCreateOptionsMenu starts as hidden.
        if(responded & (sydelio != null) ){
            // Edit covers both editing an available tag and claiming a pending one, which matches
            // the split in onEditOrClaim.
            editMenuItem.setVisible(sydelio.isAvailable() || sydelio.isPending());
            deleteMenuItem.setVisible(sydelio.needsPurchase());
        }
    }

    private void addLinks(TextView contentTextView){
        // The first pass links web, mail, phone and map text. The next two add bitcoin links: a
        // bare address spanning the whole text gets the bitcoin: scheme, and an address already
        // prefixed keeps its own text as the URL.
        Linkify.addLinks(contentTextView, Linkify.ALL); //add link
        //bitcoin
        Linkify.addLinks(contentTextView, Pattern.compile("^[13][a-km-zA-HJ-NP-Z0-9]{26,35}$"), "bitcoin:"); //add link
        Linkify.addLinks(contentTextView, Pattern.compile("bitcoin:[13][a-km-zA-HJ-NP-Z0-9]{26,35}$"), ""); //add link
    }

    void showDialog(String title, String message){

        Display display = getWindowManager().getDefaultDisplay();

        ConfirmDialog dialog = new ConfirmDialog(this, display);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButtons("", "OK", null, null);
        dialog.show();

        // The dismiss listener is attached only when a shared item is stored.
        if(hasSharedItem()){
            dialog.setOnDismissListener(new CancelResultOnDismissListener(this));
        }
    }

    /**
     * Sends hash0, id and secret. The task gets this activity as its listener together with the
     * details key that onResult switches on. Nothing is sent while another request holds the
     * permit.
     */
    final void fetchDetails() {
        if(tryStartRequest()) {
            long id = AccountPrefs.getSydelioId(getSydelioApplication());
            String secret = AccountPrefs.getAccountSecret(getSydelioApplication());

            NameValuePair[] parameters = new NameValuePair[3];
            parameters[0] = new BasicNameValuePair("hash0", sydelio.getHashValue());
            parameters[1] = new BasicNameValuePair("id", String.valueOf(id));
            parameters[2] = new BasicNameValuePair("secret", secret);

            ApiTask task = new ApiTask(this, R.array.get_sydelio_details);
            task.execute(parameters);
        }
    }

    /**
     * Returns false at once when the permit is taken. Otherwise it schedules ShowLoadingRunnable
     * on the progress bar 250 ms later; finishRequest sets the bar back to INVISIBLE.
     */
    private boolean tryStartRequest() {
        if (!requestLock.tryAcquire()){
            return false;
        }
        progressIndicator.postDelayed(new ShowLoadingRunnable(this), 250);
        return true;
    }

    /**
     * Releases unconditionally, so each call must match exactly one successful tryStartRequest; an
     * extra release would add a second permit and allow two requests at once.
     */
    final void finishRequest() {
        requestLock.release();
        progressIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Status 2 sends a reclaim and status 1 a create. Both carry blank title, content and message,
     * with locked, anon and direct_link set to 1. Any other status returns without sending.
     */
    final void submitSydelio(){

        if(tryStartRequest()) {
            long id = AccountPrefs.getSydelioId(getSydelioApplication());
            String secret = AccountPrefs.getAccountSecret(getSydelioApplication());
            String hash = sydelio.getHashValue();

            ApiTask task;

            ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("id", String.valueOf(id)));
            parameters.add(new BasicNameValuePair("secret", secret));
            parameters.add(new BasicNameValuePair("hash0", hash));
            parameters.add(new BasicNameValuePair("title", ""));
            parameters.add(new BasicNameValuePair("content", ""));
            parameters.add(new BasicNameValuePair("message", ""));
            parameters.add(new BasicNameValuePair("locked", "1"));
            parameters.add(new BasicNameValuePair("anon", "1"));
            parameters.add(new BasicNameValuePair("direct_link", "1"));

            TagCreateResponseHandler handler = new TagCreateResponseHandler(this);

            if (sydelio.getStatus() == 2) {
                //claim
                task = new ApiTask(handler, R.array.reclaim_sydelio);
            }
            else if(sydelio.getStatus() == 1) {
                //create
                task = new ApiTask(handler, R.array.create_sydelio);
            }
            else return;

            // execute takes an array, so the list is copied into one of exactly its size.
            NameValuePair[] parameterArray = new NameValuePair[parameters.size()];
            parameters.toArray(parameterArray);
            task.execute(parameterArray);
        }
    }

    final void openEditor() {
        // Opens the editor only while no request holds the permit; its result returns under
        // request code 663.
        if(requestLock.availablePermits() > 0) {
            Intent intent = new Intent(this, EditSydelioActivity.class);
            startActivityForResult(intent, 663);
        }
    }

    /**
     * Sends the same three parameters as fetchDetails, but the reply goes to
     * TagDeleteResponseHandler rather than to onResult.
     */
    final void deleteSydelio(){
        if(tryStartRequest()) {

            long id = AccountPrefs.getSydelioId(getSydelioApplication());
            String secret = AccountPrefs.getAccountSecret(getSydelioApplication());

            NameValuePair[] parameters = new NameValuePair[3];
            parameters[0] = new BasicNameValuePair("hash0", sydelio.getHashValue());
            parameters[1] = new BasicNameValuePair("id", String.valueOf(id));
            parameters[2] = new BasicNameValuePair("secret", secret);

            TagDeleteResponseHandler handler = new TagDeleteResponseHandler(this);
            ApiTask task = new ApiTask(handler, R.array.delete_sydelio);
            task.execute(parameters);
        }
    }

    @Override
    public void onResult(int taskKey, JSONObject result){
        // The permit is returned first, so the branch below that calls onEditOrClaim can start the
        // claim request through tryStartRequest.
        finishRequest();

        // A missing success value counts as 0, a failure.
        int flag = result.optInt("success", 0);
        if(flag == 1){
            switch(taskKey){
                case R.array.get_sydelio_details:
                    int state = result.optInt("state", 0);

                    // Only states 3 and 4 carry a sydelio object. Any other state updates lifetime
                    // and tier and leaves the existing content as it is.
                    if(state != 4 && state != 3){
                        //no content available, keep lifetime and tier only
                        long lifetime = result.optLong("lifetime", 0);
                        String tier = result.optString("tier", "");

                        sydelio.setLifetime(lifetime);
                        sydelio.setTier(tier);
                    } else{
                        JSONObject sydelioJSON = result.optJSONObject("sydelio");
                        sydelio.readJson(sydelioJSON);

                        // The direct link opens only on the first response, only when the
                        // launching intent has scanned set to true, and only when the auto-open
                        // preference (true by default) is on.
                        if(sydelio.getDirectLink() == 1 && !responded) {
                            boolean shouldOpen = getIntent().getBooleanExtra("scanned", false);

                            if(shouldOpen) {
                                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplication());

                                boolean preventAutomaticLink = !sharedPref.getBoolean("preferences_auto_open_direct_link", true);

                                if(!preventAutomaticLink){
                                    String link = sydelio.getContent();
                                    openLink(link);
                                } else{
                                    Toast.makeText(getApplicationContext(),
                                            getString(R.string.prevented_automatic_link),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                    sydelio.setStatus(state);
                    // With a stored shared item, an available or pending tag goes straight to claim or
                    // edit. Otherwise the screen returns RESULT_CANCELED and closes after 400 ms.
                    if(hasSharedItem()) {
                        if (sydelio.isAvailable() || sydelio.isPending()) {
                            onEditOrClaim();
                        } else {
                            Intent resultIntent = new Intent();
                            Toast.makeText(getApplicationContext(), getString(R.string.sydelio_is_locked), Toast.LENGTH_SHORT).show();
                            setResult(RESULT_CANCELED, resultIntent);
                            new Handler().postDelayed(new FinishActivityRunnable(this), 400);
                        }
                    }

                    break;
                default:
                    break;
            }
        } else{
            // Without a message in the reply the default error string is used. A flag of -2 sends
            // the user to login; any other failure just toasts.
            String message = result.optString("message", getString(R.string.default_error_message));

            if(flag == -2){
                redirectToLogin(message + " Please sign in again.");
            } else{
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        }

        // Runs after both success and failure, so the application's current sydelio and the view
        // follow the latest reply, and responded is set even after an error.
        getSydelioApplication().setCurrentSydelio(sydelio);
        responded = true;

        updateView(0);
    }

    public void updateView(long duration){
        String title, message, content, username;
        Drawable lockDrawable;
        int directLinkVisibility, ttlVisibility, clockVisibility, infinityVisibility;

        TextView stateMessageView = (TextView) findViewById(R.id.stateMessageView);

        // isActive chooses between two layouts: show the content with its lock, link and lifetime
        // icons and collapse the top view, or blank everything and expand the top view with a
        // clickable picture.
        if(sydelio.isActive(getSydelioApplication())){
            title = sydelio.getTitle();
            message = sydelio.getMessage();
            content = sydelio.getContent();
            username = sydelio.getDisplayName();
            boolean locked = sydelio.getLocked() == 1;

            if(locked) {
                lockDrawable = getResources().getDrawable(R.drawable.ic_locked);
            } else{
                lockDrawable = getResources().getDrawable(R.drawable.ic_unlocked);
            }

            if(sydelio.getDirectLink() == 1){
                directLinkVisibility = View.VISIBLE;
            } else{
                directLinkVisibility = View.GONE;
            }

            String ttlString = sydelio.getRemainingText();
            // The remaining-time text "Forever" swaps the clock and the time text for the infinity
            // icon.
            if(ttlString.equals("Forever")){
                ttlView.setText("");
                clockVisibility = View.GONE;
                infinityVisibility = View.VISIBLE;
            } else{
                ttlView.setText(ttlString);
                clockVisibility = View.VISIBLE;
                infinityVisibility = View.GONE;
            }

            topView.setHasContent(true);
            pictureView.setClickable(false);
            topView.collapse(duration);
        }
        else{
            // Inactive tags hide all content. The state message reads "Your sydelio expired",
            // "Unclaimed Sydelio", or stays empty.
            lockDrawable = getResources().getDrawable(R.drawable.ic_unlocked);

            directLinkVisibility = View.GONE;
            clockVisibility = View.GONE;
            infinityVisibility = View.GONE;

            title = "";
            message = "";
            content = "";
            username = "";

            String text = "";
            if(sydelio.isExpired()){
                text = "Your sydelio expired";
            }
            else if(sydelio.isPending()) {
                text = "Unclaimed Sydelio";
            }

            stateMessageView.setText(text);

            topView.setHasContent(false);
            pictureView.setClickable(true);
            topView.expand(duration);
        }

        ImageView lockImageView = (ImageView) findViewById(R.id.lockImageView);
        ImageView directLinkImageView = (ImageView) findViewById(R.id.directLinkImageView);
        ImageView infinityImageView = (ImageView) findViewById(R.id.infinityImageView);
        ImageView clockImageView = (ImageView) findViewById(R.id.clockImageView);

        Drawable infinityDrawable = getResources().getDrawable(R.drawable.ic_infinity_mid);

        // For purchased tags the matrix drops the drawable's own colors and paints every pixel in
        // the hash's background color, with alpha scaled by 1.25; for example alpha 160 becomes
        // 200, capped at 255. Otherwise the filter is removed and alpha is fixed at 204 of 255.
        if(sydelio.isPurchased()) {
            int bgColor = FigureRenderer.getBackgroundColor(this, sydelio.getHash());
            ColorMatrix cm = new ColorMatrix(new float[]{
                    0, 0, 0, 0, Color.red(bgColor),
                    0, 0, 0, 0, Color.green(bgColor),
                    0, 0, 0, 0, Color.blue(bgColor),
                    0, 0, 0, 1.25f, 0});

            infinityDrawable.setColorFilter(new ColorMatrixColorFilter(cm));
        } else{
            infinityDrawable.setColorFilter(null);
            infinityDrawable.setAlpha(204);
        }

        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
            lockImageView.setBackground(lockDrawable);
            infinityImageView.setBackground(infinityDrawable);
        } else {
            lockImageView.setBackgroundDrawable(lockDrawable);
            infinityImageView.setBackgroundDrawable(infinityDrawable);
        }

        directLinkImageView.setVisibility(directLinkVisibility);
        infinityImageView.setVisibility(infinityVisibility);
        clockImageView.setVisibility(clockVisibility);
        // The time text shares the clock's visibility, so both disappear for forever tags and
        // inactive ones.
        ttlView.setVisibility(clockVisibility);
        usernameView.setText(username);

        if(title.equals("")){
            titleView.setVisibility(View.GONE);
        } else{
            titleView.setVisibility(View.VISIBLE);
        }

        // Links are added only after the new text is set, because Linkify works on the text
        // currently in the view.
        if(content.equals("")){
            contentView.setVisibility(View.GONE);
        } else{
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(content);
            addLinks(contentView);
        }

        if(message.equals("")){
            messageView.setVisibility(View.GONE);
        } else{
            messageView.setVisibility(View.VISIBLE);
        }

        titleView.setText(title);

        messageView.setText(message);

        // Makes the menu prepare again, so the edit and delete items follow the new state.
        supportInvalidateOptionsMenu();
    }

    @Override
    public int currentNavIndex(){
        return -2;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // openLink uses the same request code, so returning from an opened link also lands in this
        // branch.
        if(requestCode == 663){
            // A cancelled editor with a pending delete runs the delete. Result code -33 rebuilds
            // the sydelio as status 2 with the same hash and fetches again. Any other result
            // reloads the application's current sydelio and redraws with a 250 ms animation.
            if(resultCode == RESULT_CANCELED && deletePending){
                deletePending = false;
                deleteSydelio();
            } else if (resultCode == -33){
                String hash = sydelio.getHashValue();
                sydelio = new Sydelio(2);
                sydelio.setHashValue(hash);
                fetchDetails();
            } else{
                sydelio = getSydelioApplication().getCurrentSydelio();
                updateView(250);
            }
        }
    }

    @Override
    public void onBackPressed(){
        // Going back reports RESULT_OK, which makes a BaseListActivity that opened this screen for
        // a shared item finish as well.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_sydelio);

        sydelio = getSydelioApplication().getCurrentSydelio();

        // Without a sydelio, or with an empty hash, the screen closes before any view is bound.
        if(sydelio != null && !sydelio.getHashValue().equals("")){
            pictureView = (ImageView) findViewById(R.id.taken_picture_view);

            titleView = (TextView) findViewById(R.id.title_view);
            messageView = (TextView) findViewById(R.id.message_view);
            contentView = (TextView) findViewById(R.id.content_view);
            usernameView = (TextView) findViewById(R.id.usernameView);
            ttlView = (TextView) findViewById(R.id.ttlView);

            progressIndicator = (ProgressBar) findViewById(R.id.progressIndicator);
            topView = (ResizeView) findViewById(R.id.topView);

            // The username text is painted with a vertical purple gradient one text size tall;
            // CLAMP keeps the end colors beyond that height.
            Shader shader = new LinearGradient(0, 0, 0, usernameView.getPaint().getTextSize(),
                    new int[]{getResources().getColor(R.color.purple_main), getResources().getColor(R.color.purple_secondary)},
                    new float[]{0, 1}, Shader.TileMode.CLAMP);
            usernameView.getPaint().setShader(shader);

            // Called only after progressIndicator is bound, because tryStartRequest posts to it.
            fetchDetails();

            // Only sydelios that carry data are added to the recent hashes.
            if(sydelio.getData() != null){
                getSydelioApplication().addRecentHash(sydelio.getHashValue());
            }

            Bitmap bitmap = sydelio.getBitmap();
            // A missing bitmap is left to LoadFigureBitmapTask; a cached one is shown at once.
            if(bitmap == null) {
                new LoadFigureBitmapTask(this).execute();
            } else {
                pictureView.setImageBitmap(bitmap);
            }

            pictureView.setOnClickListener(new ClaimIfPendingClickListener(this));

            // Links use the same hash-derived color that tints the infinity icon of purchased
            // tags.
            contentView.setLinkTextColor(FigureRenderer.getBackgroundColor(getApplicationContext(), sydelio.getHash()));
        } else{
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_sydelio, menu);

        // Both icons are dimmed to alpha 180 of 255 and start hidden until the first response lets
        // updateMenuItems show them.
        deleteMenuItem = menu.findItem(R.id.action_delete);
        deleteMenuItem.getIcon().setAlpha(180);
        editMenuItem = menu.findItem(R.id.action_edit);
        editMenuItem.getIcon().setAlpha(180);

        deleteMenuItem.setVisible(false);
        editMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
            case R.id.action_edit:
                onEditOrClaim();
                break;
            case R.id.action_delete:
                confirmDelete();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Stops any running collapse or expand animation of the top view when the screen leaves
        // the foreground.
        topView.clearAnimation();
    }

    public void confirmDelete(){
        Display display = getWindowManager().getDefaultDisplay();

        ConfirmDialog dialog = new ConfirmDialog(this, display);
        dialog.setTitle("Delete Sydelio");
        dialog.setMessage("Are you sure?");
        dialog.setButtons("No", "Yes", null, new DeleteSydelioClickListener(this, dialog));
        dialog.show();
    }

    /**
     * Applies the same link rules as addLinks to a detached string and opens only the first link
     * found with ACTION_VIEW; text without a link does nothing.
     */
    public void openLink(String message){
        SpannableString s = new SpannableString(message);

        Linkify.addLinks(s, Linkify.ALL); //add link

        Linkify.addLinks(s, Pattern.compile("^[13][a-km-zA-HJ-NP-Z0-9]{26,35}$"), "bitcoin:"); //add link
        Linkify.addLinks(s, Pattern.compile("bitcoin:[13][a-km-zA-HJ-NP-Z0-9]{26,35}$"), ""); //add link

        URLSpan[] urls = s.getSpans(0, s.length(), URLSpan.class);

        if(urls.length != 0){
            Uri uri = Uri.parse(urls[0].getURL());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivityForResult(intent, 663);
        }
    }

    public void onEditOrClaim(){
        // A pending tag is claimed through submitSydelio. Any other tag goes to the editor, with
        // deletePending cleared so that a later cancel does not delete.
        if(sydelio.isPending()){
            submitSydelio();
        } else{
            deletePending = false;
            openEditor();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        menuPrepared = true;

        // While the navigation drawer is open both items are hidden, whatever the tag's state.
        if(isNavDrawerOpen()){
            deleteMenuItem.setVisible(false);
            editMenuItem.setVisible(false);
        } else{
            updateMenuItems();
        }

        return true;
    }

    @Override
    public void onResume(){
        super.onResume();
    }
}
