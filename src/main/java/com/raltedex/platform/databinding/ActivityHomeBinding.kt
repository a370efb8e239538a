/*
 * Holds the ViewPager2 and the HomeNavigationView of activity_home, each looked up by id once when
 * the binding is constructed.
 */
package com.raltedex.platform.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.viewpager2.widget.ViewPager2
import com.raltedex.platform.R
import com.raltedex.platform.ui.view.HomeNavigationView

class ActivityHomeBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val viewPager: ViewPager2 = root.findViewById(R.id.viewPager)
    val navView: HomeNavigationView = root.findViewById(R.id.navView)
}
