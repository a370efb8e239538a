/*
 * Crash handler that first passes each uncaught exception to the default handler that was
 * installed earlier, then prepares the main looper.
 */
package com.raltedex.platform.exception

import android.os.Looper

/***
 * Describe: 全局崩溃异常捕获
 */
class AppCrashHandler : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(t: Thread, e: Throwable) {
        defaultHandler?.uncaughtException(t, e)
        Looper.prepareMainLooper()
    }

    companion object {
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
    }
}
