/*
 * UploadImg and UploadFile differ only in the content type they pass to upload, which starts a new
 * thread per call and streams the local file as the body of one PUT request. The listener's
 * methods run on that thread, not the main thread, so UI work in them needs posting back.
 * getStringNow builds keys from the current time and a process-wide counter.
 */
package com.dalrolix.jingjing.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Uploads files to the file store: each file is PUT under its key at the store's root, on a thread
 * of its own, and the listener hears the progress and the end there.
 */
public class OSSFileUtils {
    private static final String ROOT = "http://cdn.sample-host.example/";
    private static final AtomicInteger SEQUENCE = new AtomicInteger();
    private static OSSFileUtils instance;

    public static synchronized OSSFileUtils getInstance(Context context) {
        if (instance == null) {
            instance = new OSSFileUtils();
        }
        return instance;
    }

    /** A key part unique to this moment, such as 20161201093015123_7. */
    public static String getStringNow() {
        // The counter makes two calls in the same millisecond differ; it starts again from zero
        // when the process restarts.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + "_" + SEQUENCE.incrementAndGet();
    }

    public void UploadImg(String localPath, String objectKey, OSSFileUnitlsListener listener) {
        upload(localPath, objectKey, "image/jpeg", listener);
    }

    public void UploadFile(String localPath, String objectKey, OSSFileUnitlsListener listener) {
        upload(localPath, objectKey, "application/octet-stream", listener);
    }

    private void upload(final String localPath, final String objectKey, final String type,
                        final OSSFileUnitlsListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(localPath);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(ROOT + objectKey).openConnection();
                    connection.setRequestMethod("PUT");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", type);
                    // A fixed length lets the body stream without being buffered whole in memory.
                    connection.setFixedLengthStreamingMode(file.length());
                    int total = (int) file.length();
                    int sent = 0;
                    try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                        byte[] buffer = new byte[8192];
                        // Progress fires after each chunk of at most 8192 bytes: a 20000-byte file
                        // reports 8192, 16384 and 20000.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            sent += n;
                            listener.onProgressFileUpload(objectKey, sent, total);
                        }
                    }
                    // Read after the try block has closed the streams, once the whole body is
                    // sent.
                    int status = connection.getResponseCode();
                    connection.disconnect();
                    // Only 200 counts as success; any other status, such as 201, is reported as
                    // HTTP followed by the code.
                    if (status == 200) {
                        listener.onSuccessFileUpload(objectKey);
                    } else {
                        listener.onFailureFileUpload(objectKey, "HTTP " + status);
                    }
                } catch (Exception e) {
                    // A missing file or a network error lands here with the exception's text.
                    listener.onFailureFileUpload(objectKey, e.toString());
                }
            }
        }).start();
    }

    public interface OSSFileUnitlsListener {
        void onSuccessFileUpload(String objectKey);

        void onProgressFileUpload(String objectKey, int currentBytes, int totalBytes);

        void onFailureFileUpload(String objectKey, String ossException);
    }
}
