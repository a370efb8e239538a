/*
 * An AppCompatTextView with no added behaviour; @JvmOverloads supplies the (Context, AttributeSet)
 * constructor that XML inflation needs.
 */
package com.raltedex.platform.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class CenterButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs)
