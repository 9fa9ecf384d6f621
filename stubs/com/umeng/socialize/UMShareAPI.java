/*
 * Stand-in for the Umeng social SDK's sign-in (QQ, WeChat and Weibo can't be reached here).
 * doOauthVerify shows a small dialog that asks for the account name: OK authorises that account
 * (action 0), cancel calls onCancel. getPlatformInfo then answers (action 2) with a profile made
 * from the name, in the keys each platform gives. The same name always gives the same openid.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    public static final int ACTION_AUTHORIZE = 0;
    public static final int ACTION_GET_PROFILE = 2;
    /**
     * Every profile gets this one fixed avatar address, where the real SDK returns the account's
     * own picture.
     */
    private static final String AVATAR = "http://cdn.sample-host.example/head/default.jpg";
    private static UMShareAPI instance;
    private final Map<SHARE_MEDIA, String> accounts = new EnumMap<>(SHARE_MEDIA.class);

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final EditText name = new EditText(activity);
        name.setId(android.R.id.edit);
        name.setHint("账号");
        new AlertDialog.Builder(activity)
                .setTitle(platform.name())
                .setView(name)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String account = name.getText().toString().trim();
                        if (account.isEmpty()) {
                            listener.onError(platform, ACTION_AUTHORIZE, new IllegalArgumentException("empty account"));
                            return;
                        }
                        accounts.put(platform, account);
                        Map<String, String> data = new HashMap<>();
                        data.put("uid", openid(platform, account));
                        data.put("access_token", UUID.randomUUID().toString());
                        listener.onComplete(platform, ACTION_AUTHORIZE, data);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel(platform, ACTION_AUTHORIZE);
                    }
                })
                .show();
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String account = accounts.get(platform);
        if (account == null) {
            listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("not authorised"));
            return;
        }
        String openid = openid(platform, account);
        Map<String, String> data = new HashMap<>();
        switch (platform) {
            case QQ:
                data.put("profile_image_url", AVATAR);
                data.put("screen_name", account);
                // Gender is fixed for every account, unlike the real SDK, which reports the
                // account's own profile.
                data.put("gender", "男");
                data.put("openid", openid);
                break;
            case WEIXIN:
                data.put("headimgurl", AVATAR);
                data.put("nickname", account);
                data.put("sex", "1");
                data.put("openid", openid);
                // unionid repeats openid here, whereas WeChat gives a separate unionid shared
                // across one developer's apps.
                data.put("unionid", openid);
                break;
            default:
                try {
                    data.put("result", new JSONObject().put("avatar_large", AVATAR).put("screen_name", account)
                            .put("gender", "m").put("id", openid).toString());
                } catch (JSONException e) {
                    listener.onError(platform, ACTION_GET_PROFILE, e);
                    return;
                }
        }
        listener.onComplete(platform, ACTION_GET_PROFILE, data);
    }

    /** Results come from the dialog, so there is nothing to take from an activity result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static String openid(SHARE_MEDIA platform, String account) {
        // The platform name is in the seed, so one account name gives a different 32-character id
        // per platform.
        return UUID.nameUUIDFromBytes((platform.name() + ":" + account).getBytes()).toString().replace("-", "");
    }
}
