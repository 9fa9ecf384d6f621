/*
 * Stores each chat partner as a JSON string holding nick and avatar, in a private preferences file
 * keyed by user name. getContact rebuilds an EaseUser from that string, and saving the same user
 * name again overwrites the earlier entry.
 */
package com.hyphenate.chatuidemo.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.easeui.domain.EaseUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Chat partners' nick and avatar, kept on the device so the chat rows can show them.
 */
public class UserDao {
    private final SharedPreferences store;

    public UserDao(Context context) {
        store = context.getSharedPreferences("contacts", Context.MODE_PRIVATE);
    }

    public void saveContact(EaseUser user) {
        try {
            // apply writes in the background, so a getContact right after still reads the new
            // value from the in-memory preferences.
            store.edit().putString(user.getUsername(),
                    new JSONObject().put("nick", user.getNick()).put("avatar", user.getAvatar()).toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void saveContactList(List<EaseUser> users) {
        for (EaseUser user : users) {
            saveContact(user);
        }
    }

    /** The stored contact, or one with the user name alone. */
    public EaseUser getContact(String username) {
        EaseUser user = new EaseUser(username);
        try {
            // An unknown name reads as "{}", so the nick falls back to the user name and the
            // avatar to an empty string; for user "amy" with nothing stored, the nick is "amy".
            JSONObject stored = new JSONObject(store.getString(username, "{}"));
            user.setNick(stored.optString("nick", username));
            user.setAvatar(stored.optString("avatar", ""));
        } catch (JSONException e) {
            // Stored text that is not valid JSON still yields a contact named by its user name,
            // with no avatar set.
            user.setNick(username);
        }
        return user;
    }
}
