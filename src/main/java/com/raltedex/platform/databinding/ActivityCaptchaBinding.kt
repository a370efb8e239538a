/*
 * Holds the web view and progress bar of activity_captcha, each found by id once when the binding
 * is built.
 */
package com.raltedex.platform.databinding

import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.databinding.DataBindingComponent
import com.raltedex.platform.R

class ActivityCaptchaBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val webview: WebView = root.findViewById(R.id.webview)
    val progress: ProgressBar = root.findViewById(R.id.progress)
}
