/*
 * Starts location initialisation with the default second argument, unlike
 * FetchAndUpdateLocationTask, logging and swallowing any exception.
 */
package com.raltedex.platform.ui.web

import android.util.Log
import com.raltedex.platform.viewmodel.LocationViewModel

/**
 * 渲染 UI 时初始化定位
 */
class RenderUiLocationTask(private val activity: ConsumerWebActivity) {
  operator fun invoke() {
    try {
      LocationViewModel.initLocation(activity)
    } catch (e: Exception) {
      Log.e("=====", "Location error: ${e.message}")
    }
  }
}
