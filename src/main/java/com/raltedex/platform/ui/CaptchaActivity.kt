/*
 * Hosts a captcha web page in a WebView and receives its outcome through a JavaScript bridge named
 * android. When the page calls getCaptchaData, the activity finishes with RESULT_OK and the
 * randstr and ticket extras. When it calls v1Login, it finishes with Action.CLOSE_CAPTCHA. When it
 * calls cancelCaptcha, it finishes with no result set. The Back button moves through the WebView's
 * page history before it leaves the screen.
 */
package com.raltedex.platform.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.raltedex.platform.R
import com.raltedex.platform.constants.Action
import com.raltedex.platform.databinding.ActivityCaptchaBinding
import com.raltedex.platform.parent.ParentActivity

class CaptchaActivity : ParentActivity<ActivityCaptchaBinding>(R.layout.activity_captcha) {

    companion object {

        /**
         * Starts the screen with plain startActivity, so the results set by the bridge methods
         * below are not delivered to this caller.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, CaptchaActivity::class.java))
        }

    }


    override fun renderUI() {
        bindingView.webview.setBackgroundColor(Color.TRANSPARENT)
        bindingView.webview.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        bindingView.webview.settings.javaScriptEnabled = true
        bindingView.webview.settings.setSupportZoom(false)
        bindingView.webview.settings.builtInZoomControls = false
        bindingView.webview.settings.useWideViewPort = true
        bindingView.webview.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        bindingView.webview.settings.loadWithOverviewMode = true
        bindingView.webview.settings.domStorageEnabled = true
        // Exposes WebJavaScript to page scripts as window.android. Only its methods annotated with
        // JavascriptInterface can be called.
        bindingView.webview.addJavascriptInterface(WebJavaScript(), "android")
        bindingView.webview.webViewClient = MyWebViewClient()
        bindingView.webview.webChromeClient = MyWebChromeClient()
        bindingView.webview.settings.databaseEnabled = true
        //设置不开启缓存
        bindingView.webview.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Loading starts only after the settings, clients and bridge above are in place, so the
        // first page load already uses them.
        bindingView.webview.loadUrl("https://h5.platform-web.example/captcha2.html")
    }

    inner class MyWebViewClient : WebViewClient() {

        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {

            return super.shouldInterceptRequest(view, request)
        }

        /**
         * Every navigation loads inside this same WebView instead of handing the URL to another
         * app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

    }

    inner class MyWebChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            // The progress bar hides once loading reaches 100, and nothing here makes it visible
            // again for later navigations.
            if (newProgress == 100) {
                bindingView.progress.visibility = View.GONE
            }
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
        }

        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            // Prints the alert text to standard output, then lets the default handling show the
            // dialog.
            println(message ?: "")
            return super.onJsAlert(view, url, message, result)
        }

    }

    inner class WebJavaScript {

        /**
         * The page calls this from JavaScript on a WebView background thread. It returns RESULT_OK
         * with both strings as extras and then closes the screen.
         */
        @JavascriptInterface
        fun getCaptchaData(randstr: String, ticket: String) {

            val intent = Intent()
            intent.putExtra("randstr", randstr)
            intent.putExtra("ticket", ticket)
            setResult(RESULT_OK, intent)
            finish()
        }

        @JavascriptInterface
        fun v1Login() {
            // Result code CLOSE_CAPTCHA is returned with no data.
            setResult(Action.CLOSE_CAPTCHA)
            finish()
        }

        @JavascriptInterface
        fun cancelCaptcha() {
            // Finishing without setResult hands the caller RESULT_CANCELED with no data.
            finish()
        }
    }

    override fun onBackPressed() {
        // Back walks the page history first, and the activity closes only when the WebView has no
        // earlier page left.
        if (bindingView.webview.canGoBack()) {
            bindingView.webview.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
