package com.raltedex.platform.ui.dialog

import android.app.Activity
import com.lxj.xpopup.core.CenterPopupView
import com.raltedex.platform.R

/** Tells the user why the location permission is asked. */
class NotificationMsgPopup(activity: Activity) : CenterPopupView(activity) {
    override fun getImplLayoutId(): Int = R.layout.pop_notification_msg
}
