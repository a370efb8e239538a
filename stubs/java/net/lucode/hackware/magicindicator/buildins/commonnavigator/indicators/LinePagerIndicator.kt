// Stands in for MagicIndicator's LinePagerIndicator (net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import kotlin.math.roundToInt

/**
 * A line of [lineHeight] along the bottom, under the current title: as wide as the title
 * ([MODE_MATCH_EDGE]) or [lineWidth] wide and centred under it ([MODE_EXACTLY]). It slides between titles
 * as the pager scrolls; page i draws in colour i of [setColors], cycling.
 */
class LinePagerIndicator(context: Context?) : View(context), IPagerIndicator {
    var mode = MODE_MATCH_EDGE
    var lineWidth = 0f
    var lineHeight = 3 * resources.displayMetrics.density
    private var lineColors = intArrayOf(Color.BLACK)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var titles: List<View> = emptyList()
    private var position = 0
    private var offset = 0f

    fun setColors(vararg colors: Int) {
        lineColors = colors
        invalidate()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, titles: List<View>) {
        this.position = position
        offset = positionOffset
        this.titles = titles
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val a = titles.getOrNull(position) ?: return
        val b = titles.getOrElse(position + 1) { a }
        fun left(v: View) = if (mode == MODE_EXACTLY) (v.left + v.right - lineWidth) / 2 else v.left.toFloat()
        fun right(v: View) = if (mode == MODE_EXACTLY) left(v) + lineWidth else v.right.toFloat()
        paint.color = lineColors[(position + offset.roundToInt()) % lineColors.size]
        canvas.drawRect(
            left(a) + (left(b) - left(a)) * offset, height - lineHeight,
            right(a) + (right(b) - right(a)) * offset, height.toFloat(), paint
        )
    }

    companion object {
        const val MODE_MATCH_EDGE = 0
        const val MODE_EXACTLY = 1
    }
}
