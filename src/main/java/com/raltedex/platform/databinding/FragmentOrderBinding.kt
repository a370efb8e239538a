/*
 * Holds the views of fragment_order: the rlOpenNotify row with its tvOpenNotify text, the
 * MagicIndicator and the vpOrder pager. Each is looked up by id once, when the binding is
 * constructed.
 */
package com.raltedex.platform.databinding

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.viewpager2.widget.ViewPager2
import com.raltedex.platform.R
import net.lucode.hackware.magicindicator.MagicIndicator

class FragmentOrderBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val rlOpenNotify: RelativeLayout = root.findViewById(R.id.rlOpenNotify)
    val tvOpenNotify: TextView = root.findViewById(R.id.tvOpenNotify)
    val magicIndicator: MagicIndicator = root.findViewById(R.id.magicIndicator)
    val vpOrder: ViewPager2 = root.findViewById(R.id.vpOrder)
}
