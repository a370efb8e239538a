// Stands in for MagicIndicator's CommonNavigator (net.lucode.hackware.magicindicator.buildins.commonnavigator).
package net.lucode.hackware.magicindicator.buildins.commonnavigator

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * A row of the [adapter]'s title views over its indicator. In adjust mode the titles share the width by
 * their weights; otherwise they keep their own widths and the row scrolls so that the current title sits
 * at [scrollPivotX] of the width. Set [isAdjustMode] before [adapter], which builds the row.
 */
class CommonNavigator(context: Context) : HorizontalScrollView(context) {
    var isAdjustMode = false
    var scrollPivotX = 0.5f
    private val titles = ArrayList<View>()
    private var indicator: IPagerIndicator? = null
    private var current = 0

    var adapter: CommonNavigatorAdapter? = null
        set(value) {
            field = value
            removeAllViews()
            titles.clear()
            indicator = value?.getIndicator(context)
            value ?: return
            isFillViewport = isAdjustMode
            val frame = FrameLayout(context)
            (indicator as? View)?.let { frame.addView(it, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT) }
            val row = LinearLayout(context)
            for (i in 0 until value.getCount()) {
                val title = value.getTitleView(context, i) as View
                row.addView(title, if (isAdjustMode) {
                    LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, value.getTitleWeight(context, i))
                } else {
                    LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                })
                titles += title
            }
            frame.addView(row, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            addView(frame, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            onPageSelected(current)
            onPageScrolled(current, 0f)
        }

    /** Moves the indicator and, outside adjust mode, the row; [positionOffset] is the way to the next page. */
    fun onPageScrolled(position: Int, positionOffset: Float) {
        indicator?.onPageScrolled(position, positionOffset, titles)
        val a = titles.getOrNull(position) ?: return
        val b = titles.getOrElse(position + 1) { a }
        val from = (a.left + a.right) / 2f
        val center = from + ((b.left + b.right) / 2f - from) * positionOffset
        scrollTo((center - width * scrollPivotX).toInt(), 0)
    }

    /** Selects the title at [position] and deselects the others. */
    fun onPageSelected(position: Int) {
        current = position
        titles.forEachIndexed { i, title ->
            (title as IPagerTitleView).run { if (i == position) onSelected(i, titles.size) else onDeselected(i, titles.size) }
        }
    }

    /** When the pager comes to rest, the indicator settles on the current page. */
    fun onPageScrollStateChanged(state: Int) {
        if (state == ViewPager2.SCROLL_STATE_IDLE) onPageScrolled(current, 0f)
    }
}
