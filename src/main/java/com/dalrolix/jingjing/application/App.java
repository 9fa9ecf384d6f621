package com.dalrolix.jingjing.application;

import android.app.Application;
import android.util.DisplayMetrics;

import com.hyphenate.chatuidemo.Constant;
import com.hyphenate.chatuidemo.DemoHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up the chat helper (and with it the chat preferences) and the image loader,
 * and records the screen size that the dialogs are sized by.
 */
public class App extends Application {
    /** The nick that the chat login sends; never null. */
    public static String currentUserNick = "";

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Constant.SCEENWITH = metrics.widthPixels;
        Constant.SCEENHEIGHT = metrics.heightPixels;
        DemoHelper.getInstance().init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
