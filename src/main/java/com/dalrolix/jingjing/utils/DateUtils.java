package com.dalrolix.jingjing.utils;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server gives them ("yyyy-MM-dd HH:mm:ss") and the app shows them.
 */
public class DateUtils {
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA);
    }

    /** The time in milliseconds, or 0 when the text is no date. */
    public static long getStringToDate(String time) {
        try {
            return format("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** How long ago: 刚刚, N分钟前, N小时前, N天前, or the date after a month. */
    public static String getNewUpdateTime(String addTime) {
        long then = getStringToDate(addTime);
        if (then == 0) {
            return addTime;
        }
        long minutes = (System.currentTimeMillis() - then) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return format("yyyy-MM-dd").format(new Date(then));
    }

    /** Full years since a birthday "yyyy-M-d"; 0 when the text is no date. */
    public static int getAge(String birthday) {
        Calendar born = Calendar.getInstance();
        try {
            born.setTime(format("yyyy-M-d").parse(birthday));
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return Math.max(age, 0);
    }

    /** A stamp of this moment for file names, such as 20161201093015. */
    public static String getCharacterAndNumber() {
        return format("yyyyMMddHHmmss").format(new Date());
    }

    public static String getRandomString(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
        }
        return text.toString();
    }
}
