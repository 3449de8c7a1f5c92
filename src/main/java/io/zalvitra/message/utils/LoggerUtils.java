/*
 * Wraps android.util.Log so that every call passes through one shared static threshold, and builds
 * "Zalvitra-" tags from class names.
 */
package io.zalvitra.message.utils;

import android.util.Log;

public class LoggerUtils {
    /**
     * A call logs only when this value is at or below its own level; otherwise it returns 0
     * instead of Log's result. The default INFO suppresses debug and verbose.
     */
    public static int logLevel = Log.INFO;

    public static int debug(String tag, String msg) {
        return logLevel <= Log.DEBUG ? Log.d(tag, msg) : 0;
    }

    public static int error(String tag, String msg) {
        return logLevel <= Log.ERROR ? Log.e(tag, msg) : 0;
    }

    public static int info(String tag, String msg) {
        return logLevel <= Log.INFO ? Log.i(tag, msg) : 0;
    }

    public static int verbose(String tag, String msg) {
        return logLevel <= Log.VERBOSE ? Log.v(tag, msg) : 0;
    }

    public static int warning(String tag, String msg) {
        return logLevel <= Log.WARN ? Log.w(tag, msg) : 0;
    }

    public static int error(String tag, String msg, Throwable tr) {
        return logLevel <= Log.ERROR ? Log.e(tag, msg, tr) : 0;
    }

    public static int warning(String tag, String msg, Throwable tr) {
        return logLevel <= Log.WARN ? Log.w(tag, msg, tr) : 0;
    }

    public static String getTag(Class<?> clazz) {
        // Strips the package prefix, so a nested class keeps its "Outer$Inner" form.
        String tag = clazz.getName().replace(clazz.getPackage().getName() + ".", "");
        if (tag.length() <= 72) {
            return "Zalvitra-" + tag;
        } else {
            // substring(72) keeps the characters from index 72 onward, so an 80-character name
            // contributes only its last 8.
            return "Zalvitra-" + tag.substring(72);
        }
    }

    public static void setLogLevel(int logLevel) {
        LoggerUtils.logLevel = logLevel;
    }
}
