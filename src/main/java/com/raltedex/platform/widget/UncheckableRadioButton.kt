package com.raltedex.platform.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton

/** A RadioButton that a tap on it while checked unchecks, so PaiPop can clear the chosen sort. */
class UncheckableRadioButton(context: Context, attrs: AttributeSet?) : AppCompatRadioButton(context, attrs) {
    override fun toggle() {
        isChecked = !isChecked
    }
}
