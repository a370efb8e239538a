/*
 * Supplies the MagicIndicator common navigator with one tab title per string in data, tied to the
 * given ViewPager2. Tapping an unselected tab scrolls the pager there with animation. Tapping the
 * tab already on screen calls the listener set through setOnReSelectedListener instead. The
 * indicator line has a size but is fully transparent.
 */
package com.raltedex.platform.ui.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import androidx.viewpager2.widget.ViewPager2
import com.raltedex.platform.utils.setSingleClickListener
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class VisitTabNavigatorAdapter(
    private var data: List<String>,
    private var pager: ViewPager2
) : CommonNavigatorAdapter() {

    /**
     * This stays null until setOnReSelectedListener runs, and re-selecting a tab before then does
     * nothing.
     */
    private var listener:((Int) -> Unit)? = null

    override fun getCount(): Int {
        return data.size
    }

    override fun getTitleView(context: Context?, index: Int): IPagerTitleView {

        // The !! throws if the navigator passes a null context.
        val simplePagerTitleView = SimplePagerTitleView(context!!)
        simplePagerTitleView.setPadding(0,0,0, 5)
        simplePagerTitleView.setNormalColor(Color.parseColor("#606060"))
        simplePagerTitleView.selectedColor = Color.parseColor("#000000")
        simplePagerTitleView.text = data[index]
        simplePagerTitleView.textSize = 14f
        simplePagerTitleView.typeface = Typeface.DEFAULT
        simplePagerTitleView.setSingleClickListener {
            // This checks the pager's current page at click time. With page 2 showing, tapping
            // index 2 fires the listener, while tapping index 1 animates the pager to page 1.
            if (pager.currentItem == index){
                //已经选中则执行回调
                listener?.invoke(index)
            }else{
                pager.setCurrentItem(index, true)
            }

        }
        return simplePagerTitleView
    }

    override fun getIndicator(context: Context?): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        indicator.mode = LinePagerIndicator.MODE_EXACTLY
        // The only color is transparent, so the 36dp by 4dp line takes space but never shows.
        indicator.setColors(Color.TRANSPARENT)
        indicator.lineWidth = UIUtil.dip2px(context, 36.0).toFloat()
        indicator.lineHeight = UIUtil.dip2px(context, 4.0).toFloat()
        return indicator
    }

    fun setOnReSelectedListener(listener:((Int) -> Unit)){
        this.listener = listener
    }

    /**
     * Every index returns the same weight of 1, so no tab is weighted above another.
     */
    override fun getTitleWeight(context: Context?, index: Int): Float {
        return 1f
    }
}
