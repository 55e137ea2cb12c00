/*
 * Lists the signed-in account's own tags and lets the user delete several at once. loadItems sends
 * the stored id and secret to the get_my_tags API, and onResult passes a non-empty reply to
 * LoadTagsTask through populateList. setItems switches the list to modal multiple choice, whose
 * selection listener holds the activity. Deletion runs through confirmDelete, then a confirm
 * listener, then deleteMeshtags, which sends every chosen hash in one JSON field. onResult tells
 * the two requests apart by actionId, and after a delete, success or failure, it reloads the list
 * with the progress bar shown.
 */
package com.sydelio.sydelio.ui.activity;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.model.BitmapSydelio;
import com.sydelio.sydelio.network.ApiTask;
import com.sydelio.sydelio.network.ResultListener;
import com.sydelio.sydelio.ui.dialog.ConfirmDialog;
import com.sydelio.sydelio.util.AccountPrefs;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTagsActivity extends BaseListActivity implements ResultListener {

    /**
     * Checked for null and finished after a successful delete, which closes the selection mode.
     */
    ActionMode actionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * An empty selection shows no dialog and deletes nothing.
     */
    void confirmDelete(List<BitmapSydelio> toDelete) {
        if (toDelete.size() > 0) {
            Display display = getWindowManager().getDefaultDisplay();
            ConfirmDialog dialog = new ConfirmDialog(this, display);

            String tagText = " Sydelio";
            // Pluralises the title, e.g. "Delete 1 Sydelio" and "Delete 3 Sydelios".
            if (toDelete.size() > 1) tagText += "s";

            dialog.setTitle("Delete " + toDelete.size() + tagText);
            dialog.setMessage("Are you sure?");
            // "Yes" hands the same list to DeleteConfirmClickListener, so the hashes sent are
            // those counted in the title.
            dialog.setButtons("No", "Yes", null, new DeleteConfirmClickListener(this, dialog, toDelete));
            dialog.show();
        }

    }

    /**
     * All hashes travel in one field as a JSON string, e.g. two tags give {"hash0s":["a","b"]},
     * next to the account id and secret.
     */
    void deleteMeshtags(List<BitmapSydelio> toDelete) {
        final long sydelioId = AccountPrefs.getSydelioId(getSydelioApplication());
        final String secret = AccountPrefs.getAccountSecret(getSydelioApplication());
        JSONArray hashes = new JSONArray();

        // Order follows the selection list; duplicate entries would put the same hash in twice.
        for (int i = 0; i < toDelete.size(); i++) {
            hashes.put(toDelete.get(i).getHashValue());
        }

        JSONObject hashesJSON = new JSONObject();
        try {
            hashesJSON.put("hash0s", hashes);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        NameValuePair sydelioIdNvps = new BasicNameValuePair("id", String.valueOf(sydelioId));
        NameValuePair secretNvps = new BasicNameValuePair("secret", secret);
        NameValuePair hashNvps = new BasicNameValuePair("hash0JSON", hashesJSON.toString());

        // Send the name value pairs to the API as a task with Delete_Meshtags case
        progressBar.setVisibility(View.VISIBLE);
        ApiTask deleteTask = new ApiTask(this, R.array.delete_meshtags);
        deleteTask.execute(sydelioIdNvps, secretNvps, hashNvps);
    }


    // Called to light up the menu bar icons
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;   //true tells app to draw menu bar
    }

    @Override
    protected void setItems(final List items) {
        super.setItems(items);

        // Set on every setItems call, so each new list keeps multi-select with
        // TagSelectionModeListener.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new TagSelectionModeListener(this));

    }

    protected void populateList(JSONArray tags) {
        // A non-empty array goes to LoadTagsTask with this activity; the empty view has already
        // been hidden by onResult.
        LoadTagsTask loadTagsTask = new LoadTagsTask(this, tags);
        loadTagsTask.execute();
    }

    @Override
    protected void loadItems(boolean isNew) {

        String secret = AccountPrefs.getAccountSecret(getSydelioApplication());
        Long userId = AccountPrefs.getSydelioId(getSydelioApplication());

        NameValuePair uidNvp = new BasicNameValuePair("id", String.valueOf(userId));
        NameValuePair secretNvp = new BasicNameValuePair("secret", secret);

        ApiTask getTagsTask = new ApiTask(this, R.array.get_my_tags);

        // A new load shows the progress bar; a refresh through reload passes false and keeps it
        // hidden.
        if (isNew) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }

        getTagsTask.execute(uidNvp, secretNvp);
    }

    @Override
    protected void reload() {
        loadItems(false);
    }

    @Override
    public int currentNavIndex() {
        // Index 2 of the navigation; RecentTagsActivity uses 1.
        return 2;
    }

    @Override
    public void onResult(int actionId, JSONObject result) {
        // A reply without "success" reads as 0 and takes the failure path.
        int success = result.optInt("success", 0);

        if (success == 1) {
            // The list reply and the delete reply both pass through here and are told apart by
            // actionId.
            if (actionId == R.array.get_my_tags) {
                // Tag list
                JSONArray meshtags = result.optJSONArray("meshtags");
                // A missing or empty list clears the items, stops refreshing and shows the empty
                // view. A non-empty list goes to populateList with the progress bar left as is.
                if (meshtags != null) {
                    if (meshtags.length() > 0) {
                        emptyView.setVisibility(View.INVISIBLE);
                        populateList(meshtags);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        setRefreshing(false);
                        progressBar.setVisibility(View.INVISIBLE);
                        setItems(new ArrayList<BitmapSydelio>());
                    }
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    setRefreshing(false);
                    progressBar.setVisibility(View.INVISIBLE);
                    setItems(new ArrayList<BitmapSydelio>());
                }
            }

            // After a successful delete the list is fetched again, with the progress bar shown.
            if (actionId == R.array.delete_meshtags) {
                if (actionMode != null)
                    actionMode.finish();
                loadItems(true);
            }

        } else {
            // Any failure stops both progress indicators before the message is shown.
            progressBar.setVisibility(View.INVISIBLE);
            setRefreshing(false);
            String defaultMessage = getString(R.string.default_error_message);
            String message = result.optString("message", defaultMessage);
            // For -2 a fixed sign-in text goes to redirectToLogin instead of the server's message.
            if (success == -2) {
                // Bad credentials
                redirectToLogin("Error. Please sign in again.");
            } else {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
            // A failed delete still reloads the list so it shows what the server holds.
            if (actionId == R.array.delete_meshtags) {
                loadItems(true);
            }
        }
    }
}
