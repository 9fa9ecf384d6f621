/*
 * Reads and writes three on/off chat message settings, sound, vibrate and speaker, each under its
 * own preference key through PreferenceManager. PreferenceManager.init must have run before any
 * getter or setter is called, since getInstance throws otherwise.
 */
package com.hyphenate.chatuidemo;

import com.hyphenate.chatuidemo.utils.PreferenceManager;

/**
 * The chat message settings (sound, vibrate, speaker), kept across restarts. All are on until the
 * user turns them off.
 */
public class DemoModel {
    /**
     * These key strings are what is stored on the device; a changed key no longer finds the saved
     * choice, and its getter falls back to on.
     */
    private static final String MSG_SOUND = "shared_key_setting_sound";
    private static final String MSG_VIBRATE = "shared_key_setting_vibrate";
    private static final String MSG_SPEAKER = "shared_key_setting_speaker";

    public boolean getSettingMsgSound() {
        return PreferenceManager.getInstance().getSetting(MSG_SOUND);
    }

    public void setSettingMsgSound(boolean on) {
        PreferenceManager.getInstance().setSetting(MSG_SOUND, on);
    }

    public boolean getSettingMsgVibrate() {
        return PreferenceManager.getInstance().getSetting(MSG_VIBRATE);
    }

    public void setSettingMsgVibrate(boolean on) {
        PreferenceManager.getInstance().setSetting(MSG_VIBRATE, on);
    }

    public boolean getSettingMsgSpeaker() {
        return PreferenceManager.getInstance().getSetting(MSG_SPEAKER);
    }

    public void setSettingMsgSpeaker(boolean on) {
        PreferenceManager.getInstance().setSetting(MSG_SPEAKER, on);
    }
}
