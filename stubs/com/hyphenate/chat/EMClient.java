/*
 * Stand-in for the Hyphenate chat SDK's client (the SDK can't be had). It logs in against the
 * stand-in chat server at http://im.sample-host.example/ (the app's JVM reaches it as its HTTP
 * proxy), and, like the SDK's auto-login, remembers the logged-in user and its session across
 * restarts.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.EMCallBack;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class EMClient {
    static final String SERVER = "http://im.sample-host.example/";
    private static final EMClient instance = new EMClient();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMChatManager chatManager = new EMChatManager();
    private EMOptions options;
    private SharedPreferences store;

    public static EMClient getInstance() {
        return instance;
    }

    public void init(Context context, EMOptions options) {
        this.options = options;
        store = context.getSharedPreferences("em_client", Context.MODE_PRIVATE);
        chatManager.reset();
    }

    public EMOptions getOptions() {
        return options;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public String getCurrentUser() {
        return store.getString("user", null);
    }

    /** The chat server's session token of the logged-in user, or null. */
    String token() {
        return store.getString("token", null);
    }

    public boolean isLoggedInBefore() {
        return getCurrentUser() != null;
    }

    /** Logs in on a background thread; the callback comes on that thread, as in the SDK. */
    public void login(final String user, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject reply = call("login", "user=" + encode(user) + "&password=" + encode(password));
                    if (reply.getInt("errcode") == 200) {
                        chatManager.reset();
                        store.edit().putString("user", user).putString("token", reply.getString("token"))
                                .putString("nick", "").apply();
                        callback.onSuccess();
                    } else {
                        callback.onError(reply.getInt("errcode"), reply.optString("errmsg"));
                    }
                } catch (Exception e) {
                    callback.onError(2, e.toString());
                }
            }
        }).start();
    }

    public void logout(boolean unbindToken, final EMCallBack callback) {
        store.edit().clear().apply();
        chatManager.reset();
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        }).start();
    }

    /** Stores the nick that push notices show; true once stored. */
    public boolean updateCurrentUserNick(String nick) {
        if (!isLoggedInBefore()) {
            return false;
        }
        store.edit().putString("nick", nick).apply();
        return true;
    }

    static String encode(String value) throws java.io.UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    /** One request to the chat server: the query string in, its JSON reply out. */
    static JSONObject call(String path, String query) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path + "?" + query).openConnection();
        try {
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
