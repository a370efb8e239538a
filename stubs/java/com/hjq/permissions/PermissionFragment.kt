// Part of the XXPermissions stand-in (com.hjq.permissions).
package com.hjq.permissions

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Headless fragment, added under the tag [TAG], that asks Android for [permissions] when created. Its
 * [onRequestPermissionsResult] reports the granted ones to onGranted and the denied ones to onDenied
 * (either or both), then removes the fragment.
 */
@Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
class PermissionFragment : Fragment() {
    internal var permissions = emptyArray<String>()
    internal var callback: OnPermissionCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated from saved state, it has no callback to answer.
        if (callback == null) remove() else requestPermissions(permissions, 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val granted = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED }
        val denied = this.permissions.filter { it !in granted }
        callback?.run {
            if (granted.isNotEmpty()) onGranted(granted, denied.isEmpty())
            if (denied.isNotEmpty()) onDenied(denied, denied.any { !shouldShowRequestPermissionRationale(it) })
        }
        remove()
    }

    private fun remove() = parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()

    companion object {
        const val TAG = "com.hjq.permissions.PermissionFragment"
    }
}
