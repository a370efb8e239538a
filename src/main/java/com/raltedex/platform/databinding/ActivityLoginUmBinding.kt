/*
 * Binding for activity_login_um; it exposes no views.
 */
package com.raltedex.platform.databinding

import android.view.View
import androidx.databinding.DataBindingComponent

class ActivityLoginUmBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root)
