/*
 * Holds the three text views of dialog_open_permission: tvContent, btnClose and openNotification.
 * Each is found by id once, when the binding is constructed.
 */
package com.raltedex.platform.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.raltedex.platform.R

class DialogOpenPermissionBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val tvContent: TextView = root.findViewById(R.id.tvContent)
    val btnClose: TextView = root.findViewById(R.id.btnClose)
    val openNotification: TextView = root.findViewById(R.id.openNotification)
}
