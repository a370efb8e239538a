// Stands in for MagicIndicator's IPagerIndicator (net.lucode.hackware.magicindicator.buildins.commonnavigator.abs).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import android.view.View

interface IPagerIndicator {
    /**
     * The pager is [positionOffset] of the way from page [position] to the next; [titles] are the title
     * views, laid out in the indicator's own coordinates (read them when drawing, they may not be laid out yet).
     */
    fun onPageScrolled(position: Int, positionOffset: Float, titles: List<View>)
}
