package com.sydelio.sydelio.ui.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.sydelio.sydelio.SydelioApplication;
import com.sydelio.sydelio.R;
import com.sydelio.sydelio.util.AccountPrefs;

/**
 * A login screen that offers Google sign-in.
 */
public class LoginActivity extends SignInActivity {

    SignInButton signInButton;

    View loginForm;
    View progressView;
    View signOutButtons;

    View.OnClickListener signInTaskClickListener = new SignInTaskClickListener(this);
    View.OnClickListener signInClickListener = new SignInClickListener(this);

    /**
     * Check if we're good to build a Google API Client
     *
     * @return boolean
     */
    private boolean canBuildApiClient() {
        // Sign-in is set up only when Google Play services is available.
        return (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgressView(final boolean showProgress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // On API 13 and later, fade between the login form and the progress view.

            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility switches before the fade starts; the fade itself only changes alpha.
            loginForm.setVisibility(showProgress ? View.GONE : View.VISIBLE);

            loginForm.animate().setDuration(shortAnimTime).alpha(
                    showProgress ? 0 : 1).setListener(new LoginFormAnimatorListener(this, showProgress));

            progressView.setVisibility(showProgress ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    showProgress ? 1 : 0).setListener(new ProgressViewAnimatorListener(this, showProgress));

        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressView.setVisibility(showProgress ? View.VISIBLE : View.GONE);
            loginForm.setVisibility(showProgress ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void showProgress(final boolean show) {
        // Progress from the base sign-in flow is shown by swapping the login form for the progress
        // view.
        showProgressView(show);
    }

    @Override
    protected void onSignInComplete() {
    }

    @Override
    protected void onAccessRevoked() {
        // Once access is revoked, the stored account is cleared and the sign-in state returns to
        // idle.
        AccountPrefs.clearAccount((SydelioApplication) getApplication());
        signInState = STATE_IDLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Show some useful info
        String message = getIntent().getStringExtra("message");
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }

        signInButton = (SignInButton) findViewById(R.id.plus_sign_in_button);
        if (canBuildApiClient()) {
            // These views are looked up only when sign-in can be set up, and stay null otherwise.
            loginForm = findViewById(R.id.loginView);
            progressView = findViewById(R.id.login_progress);
            signOutButtons = findViewById(R.id.plus_sign_out_buttons);

            Button switchAccountButton = (Button) findViewById(R.id.switchAccountButton);
            switchAccountButton.setOnClickListener(new SignOutClickListener(this));

            Button disconnectPlusButton = (Button) findViewById(R.id.disconnectPlusButton);
            disconnectPlusButton.setOnClickListener(new RevokeAccessClickListener(this));

        } else {
            // Without sign-in support, the button is hidden and no click listeners are attached.
            signInButton.setVisibility(View.GONE);
        }

    }

    @Override
    protected void updateLoginMode() {
        boolean signedIn = getApiClient().isConnected();
        // Posted through the sign-out buttons' view, so the mode update runs on the UI thread.
        signOutButtons.post(new LoginModeUpdater(this, signedIn));
    }
}
