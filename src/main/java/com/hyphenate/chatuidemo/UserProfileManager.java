package com.hyphenate.chatuidemo;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.utils.PreferenceManager;
import com.hyphenate.easeui.domain.EaseUser;

/**
 * The logged-in chat user's nick and avatar, kept in the chat preferences.
 */
public class UserProfileManager {

    public void setCurrentUserNick(String nick) {
        PreferenceManager.getInstance().setCurrentUserNick(nick);
    }

    public void setCurrentUserAvatar(String avatar) {
        PreferenceManager.getInstance().setCurrentUserAvatar(avatar);
    }

    /** The current user as the chat screens show it, from what was stored at login. */
    public EaseUser asyncGetCurrentUserInfo() {
        EaseUser user = new EaseUser(EMClient.getInstance().getCurrentUser());
        user.setNick(PreferenceManager.getInstance().getCurrentUserNick());
        user.setAvatar(PreferenceManager.getInstance().getCurrentUserAvatar());
        return user;
    }
}
