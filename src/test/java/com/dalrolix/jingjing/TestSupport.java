package com.dalrolix.jingjing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test helpers: the stand-in server (started once per JVM, its output kept), waiting for the app's
 * requests while the main looper runs, and what a screen shows.
 */
public final class TestSupport {
    public static final int PORT = Integer.getInteger("server.port", 18765);
    private static final List<String> OUTPUT = new ArrayList<>();
    private static Thread clock;

    private TestSupport() {
    }

    /** Starts the stand-in server unless one already answers on the port. */
    public static synchronized void startServer() throws Exception {
        startClock();
        if (answers()) {
            return;
        }
        final Process process = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(PORT))
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    System.out.println("[server] " + line);
                    synchronized (OUTPUT) {
                        OUTPUT.add(line);
                    }
                }
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        for (int i = 0; i < 100 && !answers(); i++) {
            Thread.sleep(50);
        }
    }

    private static boolean answers() {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The server's output lines so far. */
    public static List<String> serverOutput() {
        synchronized (OUTPUT) {
            return new ArrayList<>(OUTPUT);
        }
    }

    /** A request to the stand-in backend from outside the app: its JSON reply. */
    public static org.json.JSONObject api(String group, String query) throws Exception {
        startServer();
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(
                "http://app.sample-host.example/api/v3/" + group + "/?" + query).openConnection();
        try (java.io.InputStream in = connection.getInputStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Lets the main looper's clock move on as the real one does, on a thread of its own, so that
     * a view that posts itself until an animation's time is up (a pull-to-refresh header) comes to
     * an end wherever the looper runs.
     */
    private static synchronized void startClock() {
        if (clock != null) {
            return;
        }
        clock = new Thread(() -> {
            while (true) {
                org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(10));
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        clock.setDaemon(true);
        clock.start();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        startClock();
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The root view of the window shown last, such as a popup's. */
    public static View latestWindow() {
        java.util.List<View> views = org.robolectric.util.ReflectionHelpers.getField(
                android.view.WindowManagerGlobal.getInstance(), "mViews");
        return views.get(views.size() - 1);
    }

    /** The texts of the visible TextViews under view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Takes the device's network away (true), as NetUtils sees it, or gives it back (false). */
    public static void offline(boolean off) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        if (off) {
            network = manager.getActiveNetworkInfo();
            shadowOf(manager).setActiveNetworkInfo(null);
        } else {
            shadowOf(manager).setActiveNetworkInfo(network);
        }
    }

    private static android.net.NetworkInfo network;

    /**
     * A pull that comes while a load-more is out, and a pull while offline, ask the server for
     * nothing; the refresh header must close all the same.
     */
    public static void pullsEndWhileBusyAndOffline(in.srain.cube.views.ptr.PtrFrameLayout frame,
                                                   com.dalrolix.jingjing.jjui.LoadListView list) throws Exception {
        loadMore(list);
        frame.autoRefresh(true);
        waitUntil(() -> list.getFooter().getVisibility() == View.GONE && atRest(frame));
        offline(true);
        try {
            frame.autoRefresh(true);
            waitUntil(() -> atRest(frame));
        } finally {
            offline(false);
        }
    }

    /**
     * Starts a load-more on list, then destroys its screen before the reply comes: the reply must
     * find nothing to break.
     */
    public static void loadOutThenGone(org.robolectric.android.controller.ActivityController<?> screen,
                                       com.dalrolix.jingjing.jjui.LoadListView list) throws Exception {
        loadMore(list);
        screen.pause().stop().destroy();
        letLoadsIn();
    }

    /** Scrolls list to its end and lets it come to rest there: its load-more goes out. */
    public static void loadMore(com.dalrolix.jingjing.jjui.LoadListView list) {
        for (int i = 0; i < 20; i++) {
            list.scrollListBy(list.getHeight());
        }
        list.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(View.VISIBLE, list.getFooter().getVisibility());
    }

    /** Whether the header is back at rest, ready for the next pull. */
    public static boolean atRest(in.srain.cube.views.ptr.PtrFrameLayout frame) {
        return (byte) org.robolectric.util.ReflectionHelpers.getField(frame, "mStatus") == 1;
    }

    /** The stand-in file store's head image, dropped from the image cache so that it loads anew. */
    public static String freshHead() {
        com.squareup.picasso.Picasso.with(org.robolectric.RuntimeEnvironment.getApplication()).invalidate(HEAD);
        return HEAD;
    }

    public static final String HEAD = "http://cdn.sample-host.example/head/default.jpg";

    /**
     * Lets the image loads under way come in (1.5 s), then tells what view shows: the id of the
     * drawable resource, -1 for a loaded picture, 0 for nothing.
     */
    public static int shownImage(android.widget.ImageView view) throws Exception {
        letLoadsIn();
        android.graphics.drawable.Drawable drawable = view.getDrawable();
        if (drawable == null) {
            return 0;
        }
        Bitmap bitmap = drawable instanceof com.makeramen.roundedimageview.RoundedDrawable
                ? ((com.makeramen.roundedimageview.RoundedDrawable) drawable).getSourceBitmap()
                : ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap();
        return shadowOf(bitmap).getCreatedFromResId();
    }

    private static void letLoadsIn() throws Exception {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Binds a row of adapter to the item at first, then to the item at second, as a scrolling
     * list reuses a row: once the first item's images are in (loaded), or at once; returns the row.
     */
    public static View reusedRow(android.widget.Adapter adapter, int first, int second, boolean loaded) throws Exception {
        ViewGroup parent = new android.widget.FrameLayout(org.robolectric.RuntimeEnvironment.getApplication());
        View row = adapter.getView(first, null, parent);
        if (loaded) {
            letLoadsIn();
        }
        assertEquals(row, adapter.getView(second, row, parent));
        return row;
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
