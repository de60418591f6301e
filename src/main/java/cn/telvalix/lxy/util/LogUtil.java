/*
 * Static logging helper whose tag and on/off flag are shared by every caller. The e, d and i
 * families forward to Log.e, Log.d and Log.i, and each primitive overload turns its value into a
 * string and calls the String form.
 */
package cn.telvalix.lxy.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {
    /**
     * Starts on; App.onCreate replaces it with BuildConfig.DEBUG, so a build with DEBUG false logs
     * nothing.
     */
    private static boolean debug = true;
    private static String tag = "Log";

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        LogUtil.debug = debug;
    }

    public static String getTag() {
        return tag;
    }

    public static void setTag(String tag) {
        LogUtil.tag = tag;
    }

    public static void e(String msg) {
        // Drops the message when logging is off or the text is null or empty. The numeric and
        // boolean overloads never produce empty text, so for them only the flag matters; for
        // example, e(0) logs "0".
        if (debug && !TextUtils.isEmpty(msg)) {
            Log.e(tag, msg);
        }
    }

    public static void e(int msg) {
        e(Integer.toString(msg));
    }

    public static void e(long msg) {
        e(Long.toString(msg));
    }

    public static void e(boolean msg) {
        e(Boolean.toString(msg));
    }

    public static void e(float msg) {
        e(Float.toString(msg));
    }

    public static void e(double msg) {
        e(Double.toString(msg));
    }

    public static void d(String msg) {
        if (debug && !TextUtils.isEmpty(msg)) {
            Log.d(tag, msg);
        }
    }

    public static void d(int msg) {
        d(Integer.toString(msg));
    }

    public static void d(long msg) {
        d(Long.toString(msg));
    }

    public static void d(boolean msg) {
        d(Boolean.toString(msg));
    }

    public static void d(float msg) {
        d(Float.toString(msg));
    }

    public static void d(double msg) {
        d(Double.toString(msg));
    }

    public static void i(String msg) {
        if (debug && !TextUtils.isEmpty(msg)) {
            Log.i(tag, msg);
        }
    }

    public static void i(int msg) {
        i(Integer.toString(msg));
    }

    public static void i(long msg) {
        i(Long.toString(msg));
    }

    public static void i(boolean msg) {
        i(Boolean.toString(msg));
    }

    public static void i(float msg) {
        i(Float.toString(msg));
    }

    public static void i(double msg) {
        i(Double.toString(msg));
    }
}
