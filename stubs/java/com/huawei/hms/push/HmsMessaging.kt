// Stands in for Huawei push (HMS Core): only the auto-init switch.
package com.huawei.hms.push

import android.content.Context

class HmsMessaging private constructor() {
    var isAutoInitEnabled = false

    companion object {
        private val instance = HmsMessaging()
        fun getInstance(context: Context): HmsMessaging = instance
    }
}
