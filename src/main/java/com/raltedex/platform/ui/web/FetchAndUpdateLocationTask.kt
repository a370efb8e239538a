/*
 * Starts location initialisation with the extra true argument, logging and swallowing any
 * exception so callers never see a failure.
 */
package com.raltedex.platform.ui.web

import android.util.Log
import com.raltedex.platform.viewmodel.LocationViewModel

/**
 * 获取并更新位置信息
 */
class FetchAndUpdateLocationTask(private val activity: ConsumerWebActivity) {
  operator fun invoke() {
    try {
      LocationViewModel.initLocation(activity, true)
    } catch (e: Exception) {
      Log.e("=====", "Location error: ${e.message}")
    }
  }
}
