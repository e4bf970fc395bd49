/*
 * Application object giving static access to itself, to two settings read from the default shared
 * preferences, and to an in-memory back-press flag that BaseActivity checks.
 */
package com.melvolor.vmsReview;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class NextivaApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before the application is created.
     */
    private static NextivaApplication instance;
    private boolean shouldIgnoreBack = false;

    public static NextivaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    private SharedPreferences getSettings() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public boolean isDemoMode() {
        // Read on every call, so a value written before a screen starts takes effect; absent keys
        // give false and the localhost address.
        return getSettings().getBoolean("demo_mode", false);
    }

    public String getServerUrl() {
        return getSettings().getString("server_url", "http://localhost:8090");
    }

    public boolean getShouldIgnoreBack() {
        return shouldIgnoreBack;
    }

    public void setShouldIgnoreBack(boolean shouldIgnoreBack) {
        this.shouldIgnoreBack = shouldIgnoreBack;
    }
}
