/*
 * Static wrappers over android.util.Log that take the message as loose parts and concatenate them,
 * so callers pass pieces instead of building strings. log() always uses the fixed tag "god" at
 * verbose level, while the others take the caller's tag.
 */
package god.utils;

import android.util.Log;

/**
 * Logs through android.util.Log, joining the message parts into one line.
 */
public class Logger {

    private static final String DEFAULT_TAG = "god";

    /**
     * Uses the simple name, e.g. "Logger" for god.utils.Logger, without the package.
     */
    public static String makeLogTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static void log(Object... messages) {
        Log.v(DEFAULT_TAG, join(messages));
    }

    public static void debug(String tag, Object... messages) {
        Log.d(tag, join(messages));
    }

    public static void info(String tag, Object... messages) {
        Log.i(tag, join(messages));
    }

    public static void warn(String tag, Object... messages) {
        Log.w(tag, join(messages));
    }

    public static void error(String tag, Throwable throwable, Object... messages) {
        Log.e(tag, join(messages), throwable);
    }

    /**
     * Appends the parts with no separator, as String.valueOf would: join("count=", 3, null) gives
     * "count=3null", and no parts give an empty string.
     */
    private static String join(Object... messages) {
        StringBuilder builder = new StringBuilder();
        for (Object message : messages) {
            builder.append(message);
        }
        return builder.toString();
    }
}
