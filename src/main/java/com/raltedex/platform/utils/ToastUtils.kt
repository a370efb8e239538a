package com.raltedex.platform.utils

import android.view.Gravity
import android.widget.Toast
import com.raltedex.platform.XQuApplication

object ToastUtils {
    fun show(message: String, duration: Int = Toast.LENGTH_SHORT, center: Boolean = false) {
        val toast = Toast.makeText(XQuApplication.application, message, duration)
        if (center) toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
