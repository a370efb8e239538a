/*
 * Holds the avatar image and the name text of one item_tech_index row, each looked up by id when
 * the binding is constructed.
 */
package com.raltedex.platform.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.raltedex.platform.R

class ItemTechIndexBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val ivTechAvatar: ImageView = root.findViewById(R.id.ivTechAvatar)
    val tvTechName: TextView = root.findViewById(R.id.tvTechName)
}
