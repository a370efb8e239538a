/*
 * Holds the single web view of activity_web, which ConsumerWebActivity drives.
 */
package com.raltedex.platform.databinding

import android.view.View
import android.webkit.WebView
import androidx.databinding.DataBindingComponent
import com.raltedex.platform.R

class ActivityWebBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val webview: WebView = root.findViewById(R.id.webview)
}
