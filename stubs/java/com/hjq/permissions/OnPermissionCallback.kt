// Stands in for XXPermissions' OnPermissionCallback (com.hjq.permissions).
package com.hjq.permissions

fun interface OnPermissionCallback {
    /** [permissions] are the granted ones; [allGranted] when none was denied. */
    fun onGranted(permissions: List<String>, allGranted: Boolean)

    /** [permissions] are the denied ones; [doNotAskAgain] when Android will not ask for one of them again. */
    fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {}
}
