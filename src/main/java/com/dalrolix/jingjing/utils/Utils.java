package com.dalrolix.jingjing.utils;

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
}
