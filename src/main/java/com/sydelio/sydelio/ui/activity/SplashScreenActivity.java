/*
 * Entry screen that decides on every resume where the app goes next. It first stores or clears the
 * shared item from the launching intent, then checks the stored account values. A missing value
 * sends the user to login, at once when sharing and after a delay otherwise. A complete account
 * either shows the share choice dialog or goes straight to the camera screen. launchNext starts
 * whatever nextIntent holds and closes the splash, so nextIntent must be set before it is called.
 */
package com.sydelio.sydelio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.ui.dialog.ConfirmDialog;
import com.sydelio.sydelio.ui.adapter.SharedItem;
import com.sydelio.sydelio.util.AccountPrefs;

public class SplashScreenActivity extends PurchaseActivity {

    private static int splashDelay = 1000;

    /**
     * Assigned in onResume on the login and camera paths, before launchNext starts it.
     */
    Intent nextIntent;

    final void launchNext() {

        startActivity(nextIntent);
        finish();
    }

    /**
     * Needs a stored shared item that is shareable. Otherwise it shows a toast, drops the shared item and
     * closes.
     */
    private void showShareDialog() {
        if(hasSharedItem() && getSharedItem().isShareable()){
            View shareDialogView = getLayoutInflater().inflate(R.layout.share_dialog, null);
            Button scanButton = (Button) shareDialogView.findViewById(R.id.scanButton);
            Button myTagsButton = (Button) shareDialogView.findViewById(R.id.listButton);

            scanButton.setOnClickListener(new CamLaunchClickListener(this));
            myTagsButton.setOnClickListener(new MyTagsLaunchClickListener(this));

            ConfirmDialog dialog = new ConfirmDialog(this, getWindowManager().getDefaultDisplay());
            dialog.setTitle("Share via Sydelio");
            dialog.setContentView(shareDialogView);
            dialog.setOnCancelListener(new FinishOnCancelListener(this));
            dialog.show();
        } else{
            Toast.makeText(this, "No text to share.", Toast.LENGTH_SHORT).show();
            clearSharedItem();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);
    }

    @Override
    protected void onResume() {
        super.onResume();

        String accountSecret = AccountPrefs.getAccountSecret(getSydelioApplication());
        String username = AccountPrefs.getDisplayName(getSydelioApplication());
        Long sydelioId = AccountPrefs.getSydelioId(getSydelioApplication());
        // The secret and the name are compared to this string to detect a missing setting.
        String notFound = getString(R.string.setting_not_found);

        // A share counts only for ACTION_SEND with a MIME type. Any other launch clears the stored
        // shared item, so hasSharedItem() below reflects this intent.
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if(Intent.ACTION_SEND.equals(action) && (type != null)){
            setSharedItem(new SharedItem(
                    getIntent().getStringExtra(Intent.EXTRA_SUBJECT),
                    getIntent().getStringExtra(Intent.EXTRA_TEXT)));
        } else{
            clearSharedItem();
        }

        // Any one of a zero id, a missing secret or a missing name counts as not configured.
        if(sydelioId == 0 || accountSecret.equals(notFound) || username.equals(notFound)){
            //not configured, go to login
            nextIntent = new Intent(this, LoginActivity.class);

            // A share goes to login at once. A plain launch posts SplashContinueRunnable after 750
            // ms, and the splash layout stays up in the meantime.
            if(hasSharedItem()){
                launchNext();
            } else{
                new Handler().postDelayed(new SplashContinueRunnable(this), 750L);
            }
        } else{
            if(hasSharedItem()){
                showShareDialog();
            } else{
                //configured, open the camera
                nextIntent = new Intent(this, CamActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings back an existing camera screen in the stack
                // instead of adding another one.
                nextIntent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                launchNext();
            }
        }
    }
}
