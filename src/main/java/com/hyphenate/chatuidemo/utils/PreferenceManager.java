package com.hyphenate.chatuidemo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chat side's own preferences: the welcome-page version, the message settings and the current
 * user's nick and avatar. It is apart from the profile store, which each login clears.
 */
public class PreferenceManager {
    private static final String PREFERENCE_NAME = "saveInfo";
    private static final String KEY_LATER_VERSION = "later_version";
    private static final String KEY_CURRENTUSER_NICK = "SHARED_KEY_CURRENTUSER_NICK";
    private static final String KEY_CURRENTUSER_AVATAR = "SHARED_KEY_CURRENTUSER_AVATAR";
    private static PreferenceManager instance;
    private final SharedPreferences preferences;

    private PreferenceManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /** Called by the application on start. */
    public static synchronized void init(Context context) {
        instance = new PreferenceManager(context.getApplicationContext());
    }

    /** Call init first; App does so on start. */
    public static synchronized PreferenceManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("PreferenceManager.init was not called");
        }
        return instance;
    }

    /** The version whose welcome pages were seen, or null. */
    public String getLaterVersion() {
        return preferences.getString(KEY_LATER_VERSION, null);
    }

    public void setLaterVersion(String version) {
        preferences.edit().putString(KEY_LATER_VERSION, version).apply();
    }

    public boolean getSetting(String key) {
        return preferences.getBoolean(key, true);
    }

    public void setSetting(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getCurrentUserNick() {
        return preferences.getString(KEY_CURRENTUSER_NICK, null);
    }

    public void setCurrentUserNick(String nick) {
        preferences.edit().putString(KEY_CURRENTUSER_NICK, nick).apply();
    }

    public String getCurrentUserAvatar() {
        return preferences.getString(KEY_CURRENTUSER_AVATAR, null);
    }

    public void setCurrentUserAvatar(String avatar) {
        preferences.edit().putString(KEY_CURRENTUSER_AVATAR, avatar).apply();
    }
}
