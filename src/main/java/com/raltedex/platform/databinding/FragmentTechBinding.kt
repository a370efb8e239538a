/*
 * Holds the controls of fragment_tech by id: tvLocation, the rgT radio group, the rb_pai radio
 * button, and the cbCoupon and cbNotaxi check boxes. The Kotlin name rbPai differs from the XML id
 * rb_pai.
 */
package com.raltedex.platform.databinding

import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.raltedex.platform.R

class FragmentTechBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val tvLocation: TextView = root.findViewById(R.id.tvLocation)
    val rgT: RadioGroup = root.findViewById(R.id.rgT)
    val rbPai: RadioButton = root.findViewById(R.id.rb_pai)
    val cbCoupon: CheckBox = root.findViewById(R.id.cbCoupon)
    val cbNotaxi: CheckBox = root.findViewById(R.id.cbNotaxi)
}
