/*
 * Shows a notice popup that closes itself after 3500 ms, then requests fine and coarse location
 * permission; if both are granted the web page reloads, otherwise a refusal flag is stored in
 * shared preferences.
 */
package com.raltedex.platform.ui.web

import com.hjq.permissions.XXPermissions
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.raltedex.platform.store.SharedPrefs
import com.raltedex.platform.ui.dialog.NotificationMsgPopup

/**
 * 请求定位权限动作。
 *
 * 显示通知提示弹窗并请求定位权限，授权后刷新页面。
 */
class GoAppSettingAction(private val activity: ConsumerWebActivity) : () -> Unit {
  override fun invoke() {
    val noticePop = XPopup.Builder(activity)
      .isDestroyOnDismiss(true)
      .dismissOnBackPressed(true)
      .dismissOnTouchOutside(true)
      .popupAnimation(PopupAnimation.TranslateFromTop)
      .autoDismiss(true)
      .asCustom(NotificationMsgPopup(activity))
    noticePop.delayDismiss(3500)
    noticePop.show()
    XXPermissions.with(activity).permission(
      "android.permission.ACCESS_FINE_LOCATION",
      "android.permission.ACCESS_COARSE_LOCATION"
    ).request { _, all ->
      if (all) {
        activity.bindingView.webview.reload()
      } else {
        SharedPrefs.instance.refusePermission = true
      }
    }
  }
}
