/*
 * Builds the one-click login page settings for the UMVerify helper. init always returns the
 * full-screen variant, whose configAuthPage sets helper.authUIConfig from the app name and
 * Color.WHITE. release puts that setting back to null, and onResume does nothing.
 */
package com.raltedex.platform.config

import android.app.Activity
import android.graphics.Color
import com.raltedex.platform.R
import com.umeng.umverify.UMVerifyHelper

/**
 * Auth page config bound to an activity and the SDK helper; [release] clears what [configAuthPage] set.
 */
abstract class BaseUIConfig(val activity: Activity, val helper: UMVerifyHelper) : AuthPageConfig {

    override fun release() {
        helper.authUIConfig = null
    }

    override fun onResume() {}

    private class FullScreenConfig(activity: Activity, helper: UMVerifyHelper) : BaseUIConfig(activity, helper) {
        override fun configAuthPage() {
            helper.authUIConfig = UMVerifyHelper.AuthUIConfig(activity.getString(R.string.app_name), Color.WHITE)
        }
    }

    companion object {
        fun init(activity: Activity, helper: UMVerifyHelper): AuthPageConfig = FullScreenConfig(activity, helper)
    }
}
