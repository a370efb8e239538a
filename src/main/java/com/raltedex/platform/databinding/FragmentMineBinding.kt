/*
 * Holds the name and phone text views of fragment_mine, which MineFragment fills from the stored
 * user.
 */
package com.raltedex.platform.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.raltedex.platform.R

class FragmentMineBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val tvName: TextView = root.findViewById(R.id.tvName)
    val tvPhone: TextView = root.findViewById(R.id.tvPhone)
}
