package com.raltedex.platform.utils

import android.content.Context
import android.net.ConnectivityManager

object NetUtil {
    /** 0 offline, 1 wifi, 2 mobile, 3 another kind of network. */
    @Suppress("DEPRECATION")
    fun getConnectivityStatus(context: Context): Int {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        if (info == null || !info.isConnected) return 0
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> 1
            ConnectivityManager.TYPE_MOBILE -> 2
            else -> 3
        }
    }
}
