package com.sydelio.sydelio.network;

import android.content.Context;

import org.json.JSONObject;

/**
 * Interface object receives the result of an API request
 */
public interface ResultListener {
    public Context getApplicationContext();

    /**
     * arrayQuery is the string-array resource id the ApiTask was built with, so one listener can
     * tell its requests apart.
     */
    public void onResult(int arrayQuery, JSONObject result);
}
