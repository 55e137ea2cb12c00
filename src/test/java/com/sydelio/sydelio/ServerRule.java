/*
 * JUnit rule that starts ApiServer before each test and stops it after, plus static helpers that
 * tests use to reach the application, post form requests and sign in.
 */
package com.sydelio.sydelio;

import com.sydelio.server.ApiServer;
import com.sydelio.sydelio.util.AccountPrefs;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/** Starts a fresh API server replacement on the port of R.string.httpsdomain for each test. */
public class ServerRule extends ExternalResource {
    public ApiServer server;

    @Override
    protected void before() {
        // The port comes from the same R.string.httpsdomain URI the app uses, so the app's own
        // requests reach this server.
        server = ApiServer.start(URI.create(app().getString(R.string.httpsdomain)).getPort());
    }

    @Override
    protected void after() {
        server.stop();
    }

    public static SydelioApplication app() {
        return (SydelioApplication) RuntimeEnvironment.getApplication();
    }

    /** Posts form parameters (name, value, ...) to an endpoint array's path and returns the reply. */
    public static JSONObject post(int array, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        // Parameters are read in name and value pairs; for example ("a", "1", "b", "2") gives the
        // body a=1&b=2. An odd count throws on params[i + 1].
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // Only the first entry of the endpoint's string array is used as the path.
        String path = app().getResources().getStringArray(array)[0];
        HttpURLConnection connection = (HttpURLConnection) new URL(app().getString(R.string.httpsdomain) + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the Scanner return the whole body as one token; an empty body
            // makes next throw.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Makes the server's account of a Google account and stores it as the app's signed-in account. */
    public static JSONObject signIn(String googleAccount) throws Exception {
        // The reply's id, secret and display name are looked up under keys taken from string
        // resources, then saved as the signed-in account.
        JSONObject account = post(R.array.send_token, "access_token", "standin-token:" + googleAccount);
        AccountPrefs.saveAccount(app(), account.getLong(app().getString(R.string.sydelio_id)),
                account.getString(app().getString(R.string.sydelio_account_secret)),
                account.getString(app().getString(R.string.display_name)));
        return account;
    }
}
