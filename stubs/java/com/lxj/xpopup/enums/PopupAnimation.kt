// Stands in for XPopup's PopupAnimation (com.lxj.xpopup.enums).
package com.lxj.xpopup.enums

enum class PopupAnimation {
    /** The content slides down into place from above its own height. */
    TranslateFromTop
}
