// Stands in for the OAID device identifier library: no vendor id service here, it only remembers the app.
package com.github.gzuliyujiang.oaid

import android.app.Application

object DeviceIdentifier {
    var application: Application? = null

    fun register(application: Application) {
        this.application = application
    }
}
