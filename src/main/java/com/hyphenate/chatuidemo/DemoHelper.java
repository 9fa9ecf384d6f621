package com.hyphenate.chatuidemo;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chatuidemo.utils.PreferenceManager;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's entry to the chat client: login state, the chat settings, the current user's profile
 * and the contacts (chat partners) known in memory.
 */
public class DemoHelper {
    private static DemoHelper instance;
    private final DemoModel model = new DemoModel();
    private final UserProfileManager userProfileManager = new UserProfileManager();
    private Map<String, EaseUser> contactList = new HashMap<>();
    private String username;

    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    public void init(Context context) {
        PreferenceManager.init(context);
        EMClient.getInstance().init(context, new EMOptions());
    }

    /** True after a chat login, across restarts, until logout. */
    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    public void setCurrentUserName(String username) {
        this.username = username;
    }

    /** Contacts and groups come from the app's own server, so the chat client has none to report. */
    public void registerGroupAndContactListener() {
    }

    public UserProfileManager getUserProfileManager() {
        return userProfileManager;
    }

    public Map<String, EaseUser> getContactList() {
        return contactList;
    }

    public void setContactList(Map<String, EaseUser> contactList) {
        this.contactList = contactList == null ? new HashMap<String, EaseUser>() : contactList;
    }

    public DemoModel getModel() {
        return model;
    }

    public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
        username = null;
        contactList = new HashMap<>();
        EMClient.getInstance().logout(unbindDeviceToken, callback);
    }
}
