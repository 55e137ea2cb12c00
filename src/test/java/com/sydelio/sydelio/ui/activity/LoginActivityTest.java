/*
 * Exercises LoginActivity's sign-in paths against the HTTP server held by ServerRule, with device
 * accounts added through the shadow AccountManager. The helpers open the activity and pump the
 * main looper in 500 ms steps while background work runs on real threads. They also act as the
 * user answering the system account chooser. The tests cover signing in with an existing account,
 * and cancelling the chooser and then adding an account, which carries a pending share forward.
 * They also cover disconnecting, switching accounts, and the three messages shown when the server
 * refuses, fails, or the network is gone.
 */
package com.sydelio.sydelio.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.sydelio.sydelio.R;
import com.sydelio.sydelio.ServerRule;
import com.sydelio.sydelio.SydelioApplication;
import com.sydelio.sydelio.ui.adapter.SharedItem;
import com.sydelio.sydelio.util.AccountPrefs;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();
    /**
     * The application object the tests and the activity share; the preferences and shared item set
     * through it are what the activity reads.
     */
    private final SydelioApplication app = ServerRule.app();
    private ActivityController<LoginActivity> controller;
    private LoginActivity login;

    /**
     * Moves the main looper's clock ahead by half a second, running every message due within that
     * time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void addAccount(String name) {
        // Adds the account as type "com.google" through the shadow, so the device appears to hold
        // it.
        shadowOf(AccountManager.get(app)).addAccount(new Account(name, "com.google"));
    }

    private void open() {
        // setup() runs create, start, postCreate, resume and visible; the idle then runs whatever
        // the activity posted along the way.
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
        idle();
    }

    // Lets the background token fetch and request finish: until a next screen starts or a toast shows.
    private Intent awaitNext() throws InterruptedException {
        // Polls up to 300 times, each a 500 ms looper advance plus 20 ms of real sleep for the
        // worker threads. It stops once an activity start or a toast appears. peek leaves the
        // start queued so that it can be taken below.
        for (int i = 0; i < 300 && shadowOf(login).peekNextStartedActivity() == null
                && ShadowToast.getLatestToast() == null; i++) {
            idle();
            Thread.sleep(20);
        }
        // Null when only a toast appeared or the wait ran out.
        Intent next = shadowOf(login).getNextStartedActivity();
        // Drops any further queued starts, so the next wait begins with an empty queue.
        shadowOf(login).clearNextStartedActivities();
        return next;
    }

    // The account chooser that signing in asked for, answered by the user.
    private void answerChooser(int result) {
        idle();
        // Takes the for-result start and then removes the same start from the plain queue, so
        // awaitNext does not mistake the chooser for the next screen.
        ShadowActivity.IntentForResult chooser = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity();
        assertEquals(49404, chooser.requestCode);
        // ChooseTypeAndAccountActivity is the platform's account picker; the result below is
        // delivered against this same intent.
        assertTrue(chooser.intent.getComponent().getClassName().endsWith("ChooseTypeAndAccountActivity"));
        // Pausing, stopping and restarting before the result, then resuming after it, repeats the
        // lifecycle a real activity goes through while the chooser is in front.
        controller.pause().stop().restart();
        shadowOf(login).receiveResult(chooser.intent, result, new Intent());
        controller.resume();
        idle();
    }

    @Test
    public void signInWithDeviceAccountStoresAccountAndOpensCamera() throws Exception {
        addAccount("ann@gmail.com");
        open();
        // With a device account present, the sign-out buttons start visible.
        assertEquals(View.VISIBLE, login.signOutButtons.getVisibility());
        login.signInButton.performClick();
        assertEquals(View.VISIBLE, login.progressView.getVisibility());
        assertEquals(CamActivity.class.getName(), awaitNext().getComponent().getClassName());
        assertTrue(login.isFinishing());

        // Repeats the token exchange to read back the account the server assigns to this token.
        // The activity must have stored the same id and secret in the preference file.
        JSONObject account = ServerRule.post(R.array.send_token, "access_token", "standin-token:ann@gmail.com");
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        assertEquals(account.getLong("sydelio_id"), prefs.getLong(app.getString(R.string.sydelio_id), 0));
        assertEquals(account.getString("sydelio_account_secret"), prefs.getString(app.getString(R.string.sydelio_account_secret), ""));
        assertEquals("ann", prefs.getString(app.getString(R.string.display_name), ""));
    }

    @Test
    public void withoutAccountTheButtonAsksForOneThenSignsInWithTheShare() throws Exception {
        // Sets a pending share before the login opens; on success it must be forwarded to
        // SplashScreenActivity as an ACTION_SEND text intent.
        app.setSharedItem(new SharedItem("Subject", "http://example.org"));
        open();
        assertEquals(View.GONE, login.signOutButtons.getVisibility());
        login.signInButton.performClick();
        // Cancelling the chooser returns to the form with no progress view and nothing started.
        answerChooser(Activity.RESULT_CANCELED);
        assertEquals(View.VISIBLE, login.loginForm.getVisibility());
        assertEquals(View.GONE, login.progressView.getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());

        login.signInButton.performClick();
        // The account is added between the tap and the answer, as if the user created it inside
        // the chooser.
        addAccount("ann@gmail.com");
        answerChooser(Activity.RESULT_OK);
        Intent next = awaitNext();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, next.getAction());
        assertEquals("text/plain", next.getType());
        assertEquals("http://example.org", next.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Subject", next.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(1, AccountPrefs.getSydelioId(app));
    }

    @Test
    public void switchAccountAndDisconnect() throws Exception {
        addAccount("ann@gmail.com");
        // Signs in beforehand so the stored id is non-zero, which the disconnect wait below relies
        // on.
        ServerRule.signIn("ann@gmail.com");
        open();
        login.findViewById(R.id.disconnectPlusButton).performClick();
        // Disconnecting clears the stored id off the main thread, so this polls with real sleeps
        // (at most 300 × 20 ms) before idling for the UI change.
        for (int i = 0; i < 300 && AccountPrefs.getSydelioId(app) != 0; i++) {
            Thread.sleep(20);
        }
        idle();
        assertEquals(0, AccountPrefs.getSydelioId(app));
        assertFalse(login.getApiClient().isConnected());
        assertEquals(View.GONE, login.signOutButtons.getVisibility());
        login.signInButton.performClick();
        answerChooser(Activity.RESULT_OK);
        assertEquals(CamActivity.class.getName(), awaitNext().getComponent().getClassName());

        // A second instance, opened after the first finished; switching accounts drops the client
        // connection and returns to the sign-in form.
        open();
        login.findViewById(R.id.switchAccountButton).performClick();
        idle();
        assertFalse(login.getApiClient().isConnected());
        assertEquals(View.GONE, login.signOutButtons.getVisibility());
        login.signInButton.performClick();
        answerChooser(Activity.RESULT_OK);
        assertEquals(CamActivity.class.getName(), awaitNext().getComponent().getClassName());
    }

    @Test
    public void refusedTokenShowsTheServersMessage() throws Exception {
        addAccount("ann@gmail.com");
        rule.server.stop();
        // Replaces the rule's server with one on the same port, read from the httpsdomain string,
        // which answers every path with success 0 and a message.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                URI.create(app.getString(R.string.httpsdomain)).getPort()), 0);
        refusing.createContext("/", ex -> {
            byte[] reply = "{\"success\":0,\"message\":\"Invalid access token.\"}".getBytes();
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        refusing.start();
        open();
        // Three rounds with different causes. The first shows the refusing server's own message.
        // The server is stopped at the end of that round, so the second gets the generic server
        // error. The active network is then removed, so the third gets the no-network message.
        String[] messages = {"Invalid access token.", "Server error.", "No network connection."};
        for (String message : messages) {
            login.signInButton.performClick();
            // Each failure starts no activity and leaves the form showing, with no stored account.
            assertNull(awaitNext());
            assertEquals(message, ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, login.loginForm.getVisibility());
            assertEquals(View.GONE, login.progressView.getVisibility());
            assertEquals(0, AccountPrefs.getSydelioId(app));
            ShadowToast.reset();
            refusing.stop(0);
            if (message.startsWith("Server")) {
                // Only after the server-error round is the active network set to null, so the last
                // tap fails before any request.
                shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            }
        }
    }
}
