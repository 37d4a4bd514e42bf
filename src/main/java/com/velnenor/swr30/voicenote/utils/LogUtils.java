package com.velnenor.swr30.voicenote.utils;

import android.util.Log;

/**
 *
 * This class represents a generic utility for logging methods.
 */
public final class LogUtils {

    /**
     * Not read by the methods of this class; every call below logs whatever this value is.
     */
    public static final boolean DEBUG = true;

    /**
     * Prefix strings for log message.
     * sApplicationTag: Log class tag.
     * LOG_FORMAT: Format to create a log message.
     */
    private static final String LOG_FORMAT = "[%s] %s";
    /**
     * Not final, so setApplicationTag can replace it. Being static, a change applies to all later
     * calls in the process.
     */
    private static String sApplicationTag = "CompanionLibrary";

    /**
     * Private constructor, the class only has static methods.
     */
    private LogUtils() {

    }

    /**
     * Returns the Application tag.
     * @return Application tag.
     */
    public static String getApplicationTag() {
        return sApplicationTag;
    }

    /**
     * Set the Application tag.
     * @param appTag The new  Application tag.
     */
    public static void setApplicationTag(final String appTag) {
        // Stored as given, with no null or length check.
        sApplicationTag = appTag;
    }

    /**
     * Set the Application verbose log.
     * @param msg Message to be logged
     * @param tag Class logged tag where the log was invoked.
     */
    public static void v(final String tag, final String msg) {
        // The caller's tag goes into the text, not the Android tag: v("Recorder", "start") logs
        // "[Recorder] start" under sApplicationTag. Tag and msg are format arguments, not the
        // pattern, so a % inside them prints as is.
        Log.v(sApplicationTag, String.format(LOG_FORMAT, tag, msg));

    }

    /**
     * Set the Application error log.
     * @param msg Message to be logged
     * @param tag Class logged tag where the log was invoked.
     */
    public static void e(final String tag, final String msg) {
        Log.e(sApplicationTag, String.format(LOG_FORMAT, tag, msg));

    }

    /**
     * Set the Application error log.
     * @param msg Message to be logged
     * @param tag Class logged tag where the log was invoked.
     * @param throwable throwable of the exception
     */
    public static void e(final String tag, final String msg, final Throwable throwable) {
        Log.e(sApplicationTag, String.format(LOG_FORMAT, tag, msg), throwable);

    }

    /**
     * Set the Application error log.
     * @param tag Class logged tag where the log was invoked.
     * @param t throwable of the exception
     */
    public static void e(final String tag, final Throwable t) {
        // With an empty message the text is just the bracketed tag, followed by the stack trace.
        e(tag, "", t);
    }

    /**
     * Set the Application Waring log.
     * @param msg Message to be logged
     * @param tag Class logged tag where the log was invoked.
     */
    public static void w(final String tag, final String msg) {
        Log.w(sApplicationTag, String.format(LOG_FORMAT, tag, msg));

    }

    /**
     * Set the Application Waring log with throwable.
     * @param msg Message to be logged
     * @param tag Class logged tag where the log was invoked.
     */
    public static void w(final String tag, final String msg, final Throwable t) {
        Log.w(sApplicationTag, String.format(LOG_FORMAT, tag, msg), t);

    }
    /**
     * Set the Application Waring log with throwable
     * 
     * @param tag Class logged tag where the log was invoked.
     * @param t throwable of the exception
     */
    public static void w(final String tag, final Throwable t) {
        w(tag, "", t);
    }

    /**
     * Set the Application debug log.
     * @param msg Message to be logged
     * @param tag Class logged tag where the log was invoked.
     */
    public static void d(final String tag, final String msg) {
        Log.d(sApplicationTag, String.format(LOG_FORMAT, tag, msg));
    }
}
