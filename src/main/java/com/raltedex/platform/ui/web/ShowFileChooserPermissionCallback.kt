/*
 * Handles the permission result for the file chooser. If it is granted, the web chrome client
 * opens the image chooser. If it is denied, the pending upload callback gets null and is cleared,
 * and a toast is shown.
 */
package com.raltedex.platform.ui.web

import com.hjq.permissions.OnPermissionCallback
import com.raltedex.platform.utils.ToastUtils

/**
 * 文件选择权限回调
 *
 * 设置回调，用于页面获取文件
 */
class ShowFileChooserPermissionCallback(
  private val client: ConsumerWebActivity.MyWebChromeClient,
  private val activity: ConsumerWebActivity
) : OnPermissionCallback {

  override fun onGranted(permissions: List<String>, allGranted: Boolean) {
    client.openImageChooser()
  }

  override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
    activity.uploadMessage?.onReceiveValue(null)
    activity.uploadMessage = null
    // doNotAskAgain chooses the message that tells the user to grant gallery permission by hand.
    if (doNotAskAgain) {
      ToastUtils.show("被拒绝授权，请手动授予相册权限")
    } else {
      ToastUtils.show("获取相册权限失败")
    }
  }
}
