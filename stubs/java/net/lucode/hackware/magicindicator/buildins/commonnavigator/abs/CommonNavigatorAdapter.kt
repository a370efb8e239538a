// Stands in for MagicIndicator's CommonNavigatorAdapter (net.lucode.hackware.magicindicator.buildins.commonnavigator.abs).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import android.content.Context

/** Gives a CommonNavigator its titles, one per page, and its indicator (null for none). */
abstract class CommonNavigatorAdapter {
    abstract fun getCount(): Int

    /** The returned object must be a View. */
    abstract fun getTitleView(context: Context?, index: Int): IPagerTitleView

    /** The returned object, when not null, must be a View. */
    abstract fun getIndicator(context: Context?): IPagerIndicator?

    /** Share of the width the title takes in adjust mode. */
    open fun getTitleWeight(context: Context?, index: Int): Float = 1f
}
