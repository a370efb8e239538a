// Stands in for MagicIndicator's UIUtil (net.lucode.hackware.magicindicator.buildins).
package net.lucode.hackware.magicindicator.buildins

import android.content.Context
import android.content.res.Resources

object UIUtil {
    /** [dpValue] dp in pixels, rounded; without a context the system density is used. */
    fun dip2px(context: Context?, dpValue: Double): Int =
        (dpValue * (context?.resources ?: Resources.getSystem()).displayMetrics.density + 0.5).toInt()
}
