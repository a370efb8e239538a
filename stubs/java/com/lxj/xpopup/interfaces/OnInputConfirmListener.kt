// Stands in for XPopup's OnInputConfirmListener (com.lxj.xpopup.interfaces).
package com.lxj.xpopup.interfaces

fun interface OnInputConfirmListener {
    fun onConfirm(text: String?)
}
