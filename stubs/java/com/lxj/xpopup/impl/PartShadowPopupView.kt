// Stands in for XPopup's PartShadowPopupView (com.lxj.xpopup.impl).
package com.lxj.xpopup.impl

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.lxj.xpopup.core.BasePopupView

/** A full-width popup hanging under the builder's atView, dimming the part of the window below it. */
abstract class PartShadowPopupView(context: Context) : BasePopupView(context) {
    override val contentGravity = Gravity.TOP

    override fun getPopupWidth() = ViewGroup.LayoutParams.MATCH_PARENT
}
