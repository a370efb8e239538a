// Stands in for XPopup's SimpleCallback (com.lxj.xpopup.interfaces).
package com.lxj.xpopup.interfaces

import com.lxj.xpopup.core.BasePopupView

open class SimpleCallback {
    /** Called once each time the popup is dismissed. */
    open fun onDismiss(popupView: BasePopupView?) {}
}
