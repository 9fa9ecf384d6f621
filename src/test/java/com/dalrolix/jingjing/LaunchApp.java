package com.dalrolix.jingjing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalrolix.jingjing.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The README's start command: launches the manifest's launcher activity as Android would, with the
 * stand-in server running, lets the splash run to its end, prints the visible texts and saves a
 * screenshot to target/screen.png. With -Daccount=NAME it then closes the welcome pages and logs in
 * through QQ as NAME, and shows the screen that opens; -Dtab=TEXT then taps the tab named TEXT.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        String account = System.getProperty("account", "");
        if (!account.isEmpty()) {
            StartTest.closeWelcomePages((SplashActivity) activity);
            Intent next = StartTest.login((SplashActivity) activity, "QQ", account);
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            String tab = System.getProperty("tab", "");
            if (!tab.isEmpty()) {
                StartTest.clickText(activity.getWindow().getDecorView(), tab);
            }
            long loaded = System.currentTimeMillis() + 2000;   // lets the screen's first requests come back
            TestSupport.waitUntil(() -> System.currentTimeMillis() > loaded);
        }
        System.out.println("screen: " + activity.getClass().getSimpleName());
        for (String text : TestSupport.visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        File file = new File("target/screen.png");
        TestSupport.screenshot(activity, file);
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
