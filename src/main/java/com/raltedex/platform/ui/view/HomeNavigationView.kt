package com.raltedex.platform.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** The home bottom bar: four tabs, one selected; the mine tab carries an unread count. */
class HomeNavigationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val titles = listOf("首页", "技师", "订单", "我的")
    private var listener: ((Int) -> Unit)? = null
    private val tabs: List<TextView> = titles.mapIndexed { index, title ->
        TextView(context).apply {
            text = title
            textSize = 14f
            gravity = Gravity.CENTER
            val padding = (10 * resources.displayMetrics.density).toInt()
            setPadding(0, padding, 0, padding)
            setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                intArrayOf(Color.parseColor("#1E88E5"), Color.parseColor("#666666"))))
            setOnClickListener { performTab(index) }
            this@HomeNavigationView.addView(this, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }
    }

    init {
        orientation = HORIZONTAL
        setCurrent(0)
    }

    fun setOnItemSelectedListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    /** Selects the tab without notifying the listener. */
    fun setCurrent(index: Int) {
        tabs.forEachIndexed { i, tab -> tab.isSelected = i == index }
    }

    /** Selects the tab and notifies the listener. */
    fun performTab(index: Int) {
        setCurrent(index)
        listener?.invoke(index)
    }

    /** Shows the count in red after the mine tab's title; 0 hides it. */
    fun setPersonalUnread(count: Int) {
        tabs[3].text = if (count <= 0) titles[3] else SpannableStringBuilder(titles[3])
            .append(" ${if (count > 99) "99+" else count}", ForegroundColorSpan(Color.RED), 0)
    }
}
