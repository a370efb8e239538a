/*
 * Cancels a pending file chooser by answering the WebView callback with null and then clearing it
 * so it cannot be answered twice.
 */
package com.raltedex.platform.ui.web

/**
 * 文件选择取消操作
 */
class ShowFileChooserCancelAction(private val activity: ConsumerWebActivity) : () -> Unit {
  override fun invoke() {
    // 取消时将回调置空，通知 WebView 用户取消操作
    activity.uploadMessage?.onReceiveValue(null)
    activity.uploadMessage = null
  }
}
