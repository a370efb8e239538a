package com.raltedex.platform.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A TextView whose background colour (or a light grey) is drawn with rounded corners. */
class CornerTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    init {
        val color = (background as? ColorDrawable)?.color ?: Color.parseColor("#EEEEEE")
        background = GradientDrawable().apply {
            cornerRadius = 8 * resources.displayMetrics.density
            setColor(color)
        }
    }
}
