/*
 * Holds the single time text view of one item_time row, found by id at construction.
 */
package com.raltedex.platform.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.raltedex.platform.R

class ItemTimeBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val tvTime: TextView = root.findViewById(R.id.tvTime)
}
