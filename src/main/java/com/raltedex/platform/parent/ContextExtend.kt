/*
 * Starts the given activity class from any Context with a plain explicit intent.
 */
package com.raltedex.platform.parent

import android.app.Activity
import android.content.Context
import android.content.Intent

fun Context.startActivity(clz: Class<out Activity>) {
    startActivity(Intent(this, clz))
}
