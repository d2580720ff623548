/*
 * Wraps one SLF4J logger named NicelightAsyncLoader, prefixing each message with [Nicelight]
 * before passing it on at info, warn, error or debug level.
 */
package com.daldania.nicelight.asyncloader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RuntimeLog {
    private static final Logger LOGGER = LoggerFactory.getLogger("NicelightAsyncLoader");

    private RuntimeLog() {}

    public static void milestone(String message) {
        // Called without arguments, so SLF4J prints any {} in the message as plain text.
        LOGGER.info("[Nicelight] " + message);
    }

    public static void perf(String message) {
        // Not formatted, like milestone: the stats line is passed whole.
        LOGGER.info("[Nicelight] " + message);
    }

    public static void info(String message, Object... args) {
        LOGGER.info("[Nicelight] " + message, args);
    }

    public static void warn(String message, Object... args) {
        LOGGER.warn("[Nicelight] " + message, args);
    }

    /**
     * The throwable goes in as the last argument, so SLF4J logs its stack trace with the message.
     */
    public static void error(String message, Throwable throwable) {
        LOGGER.error("[Nicelight] " + message, throwable);
    }

    public static void debug(String message, Object... args) {
        LOGGER.debug("[Nicelight] " + message, args);
    }
}
