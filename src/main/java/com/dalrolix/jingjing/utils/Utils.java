package com.dalrolix.jingjing.utils;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

    /** A coin amount as the screens show it, with two decimals: "12.5" gives "12.50"; no number gives "0.00". */
    public static String formatMycoin(String coin) {
        double value;
        try {
            value = Double.parseDouble(coin.trim());
        } catch (NumberFormatException e) {
            value = 0;
        }
        return String.format(Locale.US, "%.2f", value);
    }

    /** True when the device's shared storage is mounted. */
    public static boolean GetSDState() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** The app's folder on the shared storage (type 0) or in its own files (other types), made if missing. */
    public static String getFileAddress(int type, String appName, Context context) {
        File dir = type == 0 ? new File(context.getExternalFilesDir(null), appName) : new File(context.getFilesDir(), appName);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
