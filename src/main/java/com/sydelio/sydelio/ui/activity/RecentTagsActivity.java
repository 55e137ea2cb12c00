/*
 * Shows details for the hashes the application keeps as recent. loadItems reads those hashes,
 * keeps them in a field and sends one pair per hash to the get_meshtags_details API. A reply with
 * tags goes with the stored hashes to SortTagsTask; with no hashes, no request is sent and the
 * empty view shows.
 */
package com.sydelio.sydelio.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.network.ApiTask;
import com.sydelio.sydelio.network.ResultListener;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecentTagsActivity extends BaseListActivity implements ResultListener {

    /**
     * Filled on each loadItems and read in onResult, so the sort uses the list sent with the
     * latest request.
     */
    private List hashes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    // Called to light up the menu bar icons
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;   //true tells app to draw menu bar
    }

    protected void populateList(List hashes, JSONArray sydelioList) {
        SortTagsTask sortTagsTask = new SortTagsTask(this, sydelioList, hashes);
        sortTagsTask.execute();
    }

    @Override
    protected void loadItems(boolean isNew) {

        // Get list of recent hashes as an array
        hashes = getSydelioApplication().getRecentHashes();

        // With no recent hashes there is no request; the empty view shows and refreshing stops.
        if (hashes.size() > 0) {
            NameValuePair[] hashNvps = new NameValuePair[hashes.size()];

            for (int i = 0; i < hashes.size(); i++) {
                // Every pair uses the same repeated "hash0s[]" name, e.g. three hashes give three
                // pairs with that one key.
                hashNvps[i] = new BasicNameValuePair("hash0s[]", (String) hashes.get(i));
            }

            ApiTask getTagsTask = new ApiTask(this, R.array.get_meshtags_details);

            // A new load shows the progress bar; a refresh through reload passes false and keeps
            // it hidden.
            if (isNew) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
            }

            // The array is passed as the varargs of execute.
            getTagsTask.execute(hashNvps);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            setRefreshing(false);
        }
    }

    @Override
    protected void reload() {
        loadItems(false);
    }

    @Override
    public int currentNavIndex() {
        // Index 1 of the navigation; MyTagsActivity uses 2.
        return 1;
    }

    @Override
    public void onResult(int actionId, JSONObject result) {
        // Hidden first, so it is off for every reply, including failures.
        progressBar.setVisibility(View.INVISIBLE);
        // A reply without "success" reads as 0 and takes the failure path.
        int success = result.optInt("success", 0);
        if (success == 1) {
            if (actionId == R.array.get_meshtags_details) {
                JSONArray tags = result.optJSONArray("meshtags");

                if (tags != null) {
                    // A non-empty reply goes, together with the stored hashes, to SortTagsTask.
                    // An empty or missing list shows the empty view.
                    if (tags.length() > 0) {
                        emptyView.setVisibility(View.INVISIBLE);
                        populateList(hashes, tags); // the hashes were stored when the request was made
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        setRefreshing(false);
                    }
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    setRefreshing(false);
                }
            }
        } else {
            // Failure stops refreshing; -2 sends the user to sign in, and any other code shows the
            // server message or the default one.
            setRefreshing(false);
            String defaultMessage = getString(R.string.default_error_message);
            String message = result.optString("message", defaultMessage);
            if (success == -2) {
                // Bad credentials
                redirectToLogin("Error. Please sign in again.");
            } else {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
