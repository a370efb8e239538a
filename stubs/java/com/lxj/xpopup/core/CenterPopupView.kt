// Stands in for XPopup's CenterPopupView (com.lxj.xpopup.core).
package com.lxj.xpopup.core

import android.content.Context
import android.view.Gravity

/** A popup centred over a dimmed window. */
abstract class CenterPopupView(context: Context) : BasePopupView(context) {
    override val contentGravity = Gravity.CENTER
}
