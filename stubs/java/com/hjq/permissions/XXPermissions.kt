// Stands in for XXPermissions (com.hjq.permissions): runtime permission checks and requests.
package com.hjq.permissions

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

object XXPermissions {
    /**
     * Every name is checked with checkSelfPermission. XXPermissions instead checks special
     * permissions such as SYSTEM_ALERT_WINDOW through their own settings.
     */
    fun isGranted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    fun with(activity: FragmentActivity) = Request(activity)

    class Request(private val activity: FragmentActivity) {
        private var permissions = emptyArray<String>()

        fun permission(vararg names: String) = apply { permissions += names }

        /** Answers at once when all are granted; otherwise asks Android through a [PermissionFragment]. */
        fun request(callback: OnPermissionCallback) {
            if (permissions.all { isGranted(activity, it) }) {
                callback.onGranted(permissions.toList(), true)
            } else {
                val fragment = PermissionFragment()
                fragment.permissions = permissions
                fragment.callback = callback
                activity.supportFragmentManager.beginTransaction().add(fragment, PermissionFragment.TAG).commit()
            }
        }
    }
}
