// Stands in for MagicIndicator's SimplePagerTitleView (net.lucode.hackware.magicindicator.buildins.commonnavigator.titles).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/** A centred one-line title, in [selectedColor] while its page is current and in the normal colour otherwise. */
class SimplePagerTitleView(context: Context) : TextView(context), IPagerTitleView {
    var selectedColor = 0
    private var normalColor = 0

    init {
        gravity = Gravity.CENTER
        setSingleLine()
    }

    fun setNormalColor(color: Int) {
        normalColor = color
    }

    override fun onSelected(index: Int, totalCount: Int) = setTextColor(selectedColor)

    override fun onDeselected(index: Int, totalCount: Int) = setTextColor(normalColor)
}
