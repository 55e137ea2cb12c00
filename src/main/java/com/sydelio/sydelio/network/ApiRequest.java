/*
 * Sends one HTTP request with Basic authorization, reads the whole response body as UTF-8 text and
 * parses it as a JSON object. POST sends the parameters as a form body, GET appends them as a
 * query string, and any other method string sends nothing. Each stage catches and logs its own
 * failures. A failed connection leaves the stream null, so the read fails, the body stays empty,
 * parsing fails, and a fresh instance returns null.
 */
package com.sydelio.sydelio.network;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {
    private InputStream stream = null;
    private JSONObject result = null;
    private String response = "";

    public ApiRequest() {
    }

    /**
     * The method must match POST or GET exactly, case included.
     */
    public JSONObject execute(String url, String method, List<NameValuePair> params) {
        try {
            // Encode Username and Password
            String userCredentials = Base64.encodeToString("API_USER:API_KEY".getBytes(), Base64.NO_WRAP);

            if (method.compareTo("POST") == 0) {
                // Set up the HTTP objects needed to make the request.
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                httpPost.setHeader("Authorization", "Basic " + userCredentials);
                httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));

                // Send HTTP POST request
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity responseEntity = response.getEntity();
                stream = responseEntity.getContent();
            } else if (method.compareTo("GET") == 0) {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                String paramString = URLEncodedUtils.format(params, "utf-8");
                // Example: url /a with params x=1 and y=2 becomes /a?x=1&y=2. With no params, only
                // the question mark is added.
                url += "?" + paramString;
                HttpGet httpGet = new HttpGet(url);
                httpGet.setHeader("Authorization", "Basic " + userCredentials);

                // Send HTTP GET request
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity responseEntity = response.getEntity();
                stream = responseEntity.getContent();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // Read the response body
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf-8"), 8);

            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            stream.close();
            response = sb.toString();
        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }

        //Parse JSON data
        try {
            // An empty or non-JSON body fails here, and result then keeps its earlier value, which
            // is null for a new instance.
            result = new JSONObject(response);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }
        return result;
    }
}
