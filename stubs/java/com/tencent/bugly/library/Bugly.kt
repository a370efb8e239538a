// Stands in for the Bugly crash reporter (com.tencent.bugly.library): nothing is reported, the settings are kept.
package com.tencent.bugly.library

import android.content.Context

object Bugly {
    var builder: BuglyBuilder? = null
    var userId: String? = null

    fun init(context: Context, builder: BuglyBuilder) {
        this.builder = builder
        userId = builder.userId
    }

    fun updateUserId(context: Context, userId: String?) {
        this.userId = userId
    }
}

class BuglyBuilder(val appId: String, val appKey: String) {
    var uniqueId: String? = null
    var userId: String? = null
    var deviceModel: String? = null
    var appVersion: String? = null
    var buildNumber: String? = null
    var appVersionType: String? = null
    var appChannel: String? = null
    var logLevel = BuglyLogLevel.LEVEL_DEBUG
    var enableAllThreadStackCrash = false
    var enableAllThreadStackAnr = false
    var enableCrashProtect = false
    var debugMode = false
}

enum class BuglyLogLevel { LEVEL_DEBUG }
