/*
 * Listens for changes anywhere under the SMS provider and, on each notice, reads only the newest
 * inbox message. That message is passed on when its id differs from the last one passed and
 * SmsFilter accepts it. Call register before messages are expected and unRegister when done;
 * destory only drops the observer, so unRegister after it does nothing.
 */
package com.dalrolix.jingjing.manager;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.dalrolix.jingjing.entity.SmsInfo;

/**
 * Watches the SMS inbox. When a new message arrives from the code sender (SmsFilter), it is handed
 * to the registered IProcessObser as an SmsInfo.
 */
public class MySmsManager {
    private static final Uri SMS = Uri.parse("content://sms/");
    private static final Uri INBOX = Uri.parse("content://sms/inbox");
    private final Context context;
    private ContentObserver observer;
    /**
     * Id of the last message passed on, so repeated notices while it stays newest pass nothing.
     */
    private String lastId;

    public MySmsManager(Handler handler, Context context) {
        // The application context is kept so the manager does not hold on to a screen.
        this.context = context.getApplicationContext();
    }

    public void register(Handler handler, final IProcessObser obser) {
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                SmsInfo info = latest();
                if (info != null && !info._id.equals(lastId) && SmsFilter.isFilter(info)) {
                    lastId = info._id;
                    obser.onProcessSms(info);
                }
            }
        };
        // true also watches child URIs such as the inbox, whose changes arrive here.
        context.getContentResolver().registerContentObserver(SMS, true, observer);
    }

    /** The newest message of the inbox, or null. */
    private SmsInfo latest() {
        // Sorting by date descending puts the newest message first; the finally below closes the
        // cursor on every path.
        Cursor cursor = context.getContentResolver().query(INBOX,
                new String[]{"_id", "address", "date", "body"}, null, null, "date desc");
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            SmsInfo info = new SmsInfo();
            // Column indexes follow the order of the projection above.
            info._id = cursor.getString(0);
            info.address = cursor.getString(1);
            info.date = cursor.getString(2);
            info.body = cursor.getString(3);
            return info;
        } finally {
            cursor.close();
        }
    }

    public void unRegister() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    public void destory() {
        observer = null;
    }
}
