/*
 * Base activity that signs the user in with Google through a GoogleApiClient and then registers
 * with the app's server. Connecting in onStart leads to onConnected or onConnectionFailed; a
 * failure that has a resolution is stored and launched once the user calls signIn, and its outcome
 * returns through onActivityResult. A connect that follows a failure starts FetchTokenTask, which
 * sends the OAuth token to the server, and the server's reply arrives in onResult. Subclasses
 * supply the progress display, login-mode updates and the completion and revoke hooks.
 */
package com.sydelio.sydelio.ui.activity;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.sydelio.sydelio.R;
import com.sydelio.sydelio.network.ApiTask;
import com.sydelio.sydelio.network.ResultListener;
import com.sydelio.sydelio.ui.adapter.SharedItem;
import com.sydelio.sydelio.util.AccountPrefs;

import java.io.IOException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class SignInActivity extends PurchaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultListener {
    private static final String TAG = SignInActivity.class.getSimpleName();

    /**
     * STATE_IDLE is set after any connection failure, and onConnected starts the server sign-in
     * only in that state.
     */
    protected static int STATE_IDLE = 0;
    protected static int STATE_RESOLVING = 1;

    /**
     * True while a sign-in the user asked for is waiting on a resolution; startResolution clears
     * it.
     */
    private boolean signInRequested;
    /**
     * The last failure that had a resolution; null until one arrives, and reset to null if
     * launching it fails.
     */
    private ConnectionResult connectionResult;
    /**
     * Starting as RESOLVING means a silent connect in onStart that succeeds does not start the
     * server sign-in.
     */
    protected int signInState = STATE_RESOLVING;
    public boolean signingIn = false;

    /**
     * Package-private so RevokeAccessTask can swap in a new client.
     */
    GoogleApiClient apiClient;

    private void connectApiClient() {
        // Skipping connect during a connection in progress avoids starting a second attempt.
        if (!apiClient.isConnected() && !apiClient.isConnecting()) {
            apiClient.connect();
        }
    }

    private void disconnectApiClient() {
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    private void startResolution() {
        try {
            // Cleared before launching, so a later failure does not relaunch a resolution unless
            // signIn is called again.
            signInRequested = false;
            // 49404 is the request code checked in onActivityResult
            connectionResult.startResolutionForResult(this, 49404);
        } catch (IntentSender.SendIntentException e) {
            // If the resolution intent cannot be sent, the stored result is dropped and a plain
            // connect is tried, which may report a new failure.
            connectionResult = null;
            connectApiClient();
        }
    }

    GoogleApiClient buildApiClient() {
        // Asks for the Plus API with profile and email scopes, and routes both connection
        // callbacks and failures to this activity.
        return new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(new Scope("profile"))
                .addScope(new Scope("email"))
                .build();
    }

    private void setSigningIn(boolean signingIn) {
        this.signingIn = signingIn;
        showProgress(signingIn);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects as soon as the connection is suspended.
        apiClient.connect();
    }

    @Override
    public void onResult(int result, JSONObject json) {
        // The spinner is hidden for every reply; on failure, setSigningIn below also clears the
        // signingIn flag.
        showProgress(false);

        // A reply with no success field counts as a failure, because the default is 0.
        if (json.optInt("success", 0) == 1) {
            // The account id, secret and display name are read from keys whose names come from
            // string resources.
            AccountPrefs.saveAccount(getSydelioApplication(),
                    json.optLong(getString(R.string.sydelio_id)),
                    json.optString(getString(R.string.sydelio_account_secret)),
                    json.optString(getString(R.string.display_name)));

            // navigate to next
            Intent intent;
            // With a pending shared item, the splash screen is reopened as an ACTION_SEND
            // text/plain intent that carries the item's text and subject.
            if (hasSharedItem()) {
                intent = new Intent(this, SplashScreenActivity.class);
                intent.setAction(Intent.ACTION_SEND);
                SharedItem sharedItem = getSharedItem();
                intent.putExtra(Intent.EXTRA_TEXT, sharedItem.getText());
                intent.putExtra(Intent.EXTRA_SUBJECT, sharedItem.getSubject());
                intent.setType("text/plain");
            } else {
                intent = new Intent(this, CamActivity.class);
            }
            startActivity(intent);
            // finish removes the sign-in screen, so back does not return to it.
            finish();
        } else {
            setSigningIn(false);
            Toast.makeText(this, json.optString("message", getString(R.string.default_error_message)), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        updateLoginMode();
        setSigningIn(false);
        onSignInComplete();
        // Only a connect that follows a failure starts the server sign-in; the state goes back to
        // RESOLVING first, so a later plain reconnect does not start it again.
        if (signInState == STATE_IDLE) {
            signInState = STATE_RESOLVING;
            startSignInTask();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        updateLoginMode();
        // Every failure sets IDLE, so the next successful connect runs startSignInTask.
        signInState = STATE_IDLE;
        // A failure without a resolution is not stored, so signIn will simply try connecting
        // again.
        if (result.hasResolution()) {
            connectionResult = result;
            // The resolution is launched now only if the user has already asked to sign in;
            // otherwise signIn launches it later.
            if (signInRequested) {
                startResolution();
            }
        }
    }

    protected abstract void showProgress(boolean show);

    protected abstract void onSignInComplete();

    protected abstract void updateLoginMode();

    protected abstract void onAccessRevoked();

    /**
     * Uses a stored resolution if there is one, else connects. When already connected it only
     * updates the login mode.
     */
    public void signIn() {
        if (!apiClient.isConnected()) {
            setSigningIn(true);
            signInRequested = true;
            // A stored resolution takes priority, because connecting again would only repeat the
            // same failure.
            if (connectionResult != null) {
                startResolution();
            } else {
                connectApiClient();
            }
        }
        updateLoginMode();
    }

    public void signOut() {
        if (apiClient.isConnected()) {
            // Clearing the default account before disconnecting makes the next connect ask which
            // account to use.
            Plus.AccountApi.clearDefaultAccount(apiClient);
            disconnectApiClient();
            Log.v(TAG, "Sign out successful!");
        }
        updateLoginMode();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        updateLoginMode();
        // A successful resolution sets signInRequested again, so if the reconnect fails once more,
        // its resolution launches right away.
        if (requestCode == 49404 && responseCode == RESULT_OK) {
            signInRequested = true;
            connectApiClient();
        } else if (requestCode == 49404 && responseCode != RESULT_OK) {
            // A cancelled or failed resolution only stops the progress; the stored connection
            // result stays for the next signIn.
            setSigningIn(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate so the client exists before onStart connects it.
        apiClient = buildApiClient();
    }

    @Override
    protected void onStart() {
        super.onStart();
        connectApiClient();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The connection follows the visible lifetime: connected in onStart and disconnected in
        // onStop.
        disconnectApiClient();
    }

    public void revokeAccess() {
        // Does nothing unless connected; the revoke itself runs in RevokeAccessTask, off the UI
        // thread.
        if (apiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(apiClient);
            new RevokeAccessTask(this).execute();
        }
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    protected void startSignInTask() {
        setSigningIn(true);
        // fetchAuthToken blocks, so it runs on FetchTokenTask's worker thread.
        new FetchTokenTask(this).execute();
    }

    protected int fetchAuthToken() {
        // The code is 0 on success and -1 for IO, user-recoverable or other auth failures; any
        // other exception is rethrown unchecked.
        int errorCode = 0;
        String token = null;

        try {
            String scope = "oauth2: https://www.googleapis.com/auth/userinfo.profile email";
            token = GoogleAuthUtil.getToken(this, Plus.AccountApi.getAccountName(apiClient), scope);
        } catch (IOException transientEx) {
            errorCode = -1;
        } catch (UserRecoverableAuthException e) {
            errorCode = -1;
        } catch (GoogleAuthException authEx) {
            errorCode = -1;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // A request is sent only when a token was obtained; with -1, nothing is sent.
        if (token != null) {
            BasicNameValuePair accessToken = new BasicNameValuePair("access_token", token);
            // ApiTask receives this activity, which implements ResultListener.
            ApiTask task = new ApiTask(SignInActivity.this, R.array.send_token);
            executeRequest(task, new NameValuePair[]{accessToken}, false);
        }
        return errorCode;
    }
}
