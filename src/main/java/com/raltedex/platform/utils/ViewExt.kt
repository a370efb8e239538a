package com.raltedex.platform.utils

import android.os.SystemClock
import android.view.View

/** A click listener that ignores clicks coming within [interval] ms of the last one it passed on. */
fun View.setSingleClickListener(interval: Long = 500, onClick: (View) -> Unit) {
    var last = -interval
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= interval) {
            last = now
            onClick(it)
        }
    }
}
