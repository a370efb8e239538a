/*
 * Holds the wvContent web view and the tvBuy text view of activity_service_detail, each found by
 * id at construction.
 */
package com.raltedex.platform.databinding

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.raltedex.platform.R

class ActivityServiceDetailBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val wvContent: WebView = root.findViewById(R.id.wvContent)
    val tvBuy: TextView = root.findViewById(R.id.tvBuy)
}
