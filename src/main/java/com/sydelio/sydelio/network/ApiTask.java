/*
 * Runs one API call on an AsyncTask background thread and hands the parsed JSON to a
 * ResultListener on the UI thread. The result is tagged with the string-array resource id that
 * described the call. That array supplies the path appended to the domain string, the HTTP method
 * and a third value. When no JSON comes back, a reply is built locally with success -4 and a
 * message that tells a missing network apart from a server error.
 */
package com.sydelio.sydelio.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.sydelio.sydelio.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiTask extends AsyncTask<NameValuePair, Void, JSONObject> {
    private final Context context;
    private final ResultListener listener;
    private final ApiRequest request;
    private final String method, url, extra;
    private final int arrayId;

    /**
     * The listener both receives onResult and supplies the application context used for resources
     * and the connectivity check.
     */
    public ApiTask(ResultListener application, int array) {
        context = application.getApplicationContext();
        listener = application;
        arrayId = array;
        request = new ApiRequest();

        String[] query = context.getResources().getStringArray(arrayId);
        url = context.getResources().getString(R.string.httpsdomain) + query[0];
        method = query[1];
        extra = query[2];
    }

    protected JSONObject sendRequest(NameValuePair... params) {
        // Parameters arrive as AsyncTask varargs and are copied into a list for ApiRequest.
        ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>(Arrays.asList(params));

        return request.execute(url, method, paramList);
    }

    protected void deliverResult(JSONObject result) {
        if (result == null) // Check if connection was made to the server
        {
            result = new JSONObject();
            try {
                result.put("success", -4);

                ConnectivityManager connManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

                // A network that is still connecting counts as connected, so in that state the
                // message reads as a server error.
                boolean connected = activeNetwork != null
                        && activeNetwork.isConnectedOrConnecting();

                if (!connected) {
                    result.put("message", "No network connection.");
                } else {
                    result.put("message", "Server error.");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // arrayId goes back with the result so one listener can tell which request finished.
        listener.onResult(arrayId, result);
    }

    @Override
    protected JSONObject doInBackground(NameValuePair... params) {
        return sendRequest(params);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        deliverResult(result);
    }
}
