// Stands in for XPopup (com.lxj.xpopup): the builder that configures a custom popup.
package com.lxj.xpopup

import android.content.Context
import android.view.View
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.interfaces.SimpleCallback

object XPopup {
    /** Collects options and applies them to the popup given to [asCustom]; the popup's own context is used. */
    class Builder(context: Context) {
        private val options = ArrayList<BasePopupView.() -> Unit>()

        private fun option(o: BasePopupView.() -> Unit) = apply { options += o }

        /** Places the popup below [view] and dims only what lies below it. */
        fun atView(view: View) = option { atView = view }

        /** Dark status bar icons while the popup shows. */
        fun isLightStatusBar(light: Boolean) = option { lightStatusBar = light }

        fun setPopupCallback(callback: SimpleCallback) = option { popupCallback = callback }

        /** Drops the inflated layout on dismiss, so a later show inflates it and calls onCreate again. */
        fun isDestroyOnDismiss(destroy: Boolean) = option { destroyOnDismiss = destroy }

        fun dismissOnBackPressed(enabled: Boolean) = option { dismissOnBackPressed = enabled }

        fun dismissOnTouchOutside(enabled: Boolean) = option { dismissOnTouchOutside = enabled }

        fun popupAnimation(animation: PopupAnimation) = option { popupAnimation = animation }

        /** False makes [BasePopupView.delayDismiss] do nothing. */
        fun autoDismiss(auto: Boolean) = option { autoDismiss = auto }

        fun asCustom(popup: BasePopupView): BasePopupView = popup.apply { options.forEach { it() } }
    }
}
