@file:JvmName("Log")
@file:JvmMultifileClass

package obvalin.utility

import android.util.Log

/**
 * Log a verbose message
 *
 * @param tag Used to identify the source of a log message.  It usually identifies
 * the class or activity where the log call occurs.
 * @param msg The message you would like logged.
 */
fun logVerbose(tag: String, msg: String) {
    Log.v(tag, msg)
}

/**
 * Log a debug message
 *
 * @param tag Used to identify the source of a log message.  It usually identifies
 * the class or activity where the log call occurs.
 * @param msg The message you would like logged.
 */
fun logDebug(tag: String, msg: String) {
    Log.d(tag, msg)
}

/**
 * Log a info message
 *
 * @param tag Used to identify the source of a log message.  It usually identifies
 * the class or activity where the log call occurs.
 * @param msg The message you would like logged.
 */
fun logInfo(tag: String, msg: String) {
    Log.i(tag, msg)
}

/**
 * Log a warning message
 *
 * @param tag Used to identify the source of a log message.  It usually identifies
 * the class or activity where the log call occurs.
 * @param msg The message you would like logged.
 */
fun logWarning(tag: String, msg: String) {
    Log.w(tag, msg)
}

/**
 * Logs at error level. The boot receiver also uses it for plain progress messages. Java callers
 * reach these functions as static methods of the shared Log class.
 */
fun logError(tag : String, msg : String) {
    Log.e(tag, msg)
}

fun d(tag: String, msg: String) = logDebug(tag, msg)

fun debug(tag: String, msg: String) = logDebug(tag, msg)

fun info(tag: String, msg: String) = logInfo(tag, msg)

fun e(tag: String, msg: String) = logError(tag, msg)
