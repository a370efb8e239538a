/*
 * Holds the views of pop_call: the ivClose image, the etPhoneNum field, and the tvEditPhone and
 * tvCall text views. Each is found by id once, when the binding is built.
 */
package com.raltedex.platform.databinding

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.raltedex.platform.R

class PopCallBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val ivClose: ImageView = root.findViewById(R.id.ivClose)
    val etPhoneNum: EditText = root.findViewById(R.id.etPhoneNum)
    val tvEditPhone: TextView = root.findViewById(R.id.tvEditPhone)
    val tvCall: TextView = root.findViewById(R.id.tvCall)
}
