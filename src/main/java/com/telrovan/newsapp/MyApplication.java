/*
 * Sets up the Parse client once per process and keeps the current installation's push settings in
 * step with the user's preferences. setupInstall is meant to be called again whenever those
 * preferences may have changed.
 */
package com.telrovan.newsapp;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.parse.Parse;
import com.parse.ParseConfig;
import com.parse.ParseInstallation;

public class MyApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();

        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        // Starts a background fetch of remote config without waiting for it.
        ParseConfig.getInBackground();

        // Save the current Installation to Parse.
        ParseInstallation.getCurrentInstallation().saveInBackground();


    }

    public void setupInstall() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        Log.d("PREFERENCES", "UPDATING PREFERENCES");
        // Both push flags default to true when they have never been set.
        boolean push_state = sp.getBoolean("prefs_storage_push_enabled", true);
        boolean push_breaking = sp.getBoolean("prefs_storage_push_breaking",true);
        String push_filters_raw = sp.getString("prefs_storage_push_classes","");
        // With no classes chosen, "defaultx" is stored instead of an empty string.
        if (TextUtils.isEmpty(push_filters_raw))
            push_filters_raw="defaultx";
        ParseInstallation.getCurrentInstallation().put("push_enabled", push_state);
        ParseInstallation.getCurrentInstallation().put("push_breaking",push_breaking);
        // The filter is uppercased and trimmed, so a stored value like " sport,tech " becomes
        // "SPORT,TECH".
        ParseInstallation.getCurrentInstallation().put("push_filters", push_filters_raw.toUpperCase().trim());
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }


}
