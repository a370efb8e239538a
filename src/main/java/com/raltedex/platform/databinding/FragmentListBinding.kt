/*
 * Binding for fragment_list; it exposes no views.
 */
package com.raltedex.platform.databinding

import android.view.View
import androidx.databinding.DataBindingComponent

class FragmentListBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root)
