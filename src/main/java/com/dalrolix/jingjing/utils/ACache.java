package com.dalrolix.jingjing.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A cache of strings and serializable objects in files of the app's cache folder, one file a key,
 * each with an optional time to live.
 */
public class ACache {
    private static final long FOREVER = Long.MAX_VALUE;
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    private File file(String key) {
        return new File(dir, String.valueOf(key.hashCode()));
    }

    private void write(String key, Serializable value, long expiresAt) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeLong(expiresAt);
            out.writeObject(value);
        } catch (IOException e) {
            file(key).delete();
        }
    }

    public void put(String key, Serializable value) {
        write(key, value, FOREVER);
    }

    /** Keeps value for saveTimeSeconds. */
    public void put(String key, String value, int saveTimeSeconds) {
        write(key, value, System.currentTimeMillis() + saveTimeSeconds * 1000L);
    }

    /** The object stored under key, or null when there is none or it has expired. */
    public Object getAsObject(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            if (in.readLong() < System.currentTimeMillis()) {
                file.delete();
                return null;
            }
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public String getAsString(String key) {
        Object value = getAsObject(key);
        return value instanceof String ? (String) value : null;
    }

    public boolean remove(String key) {
        return file(key).delete();
    }
}
