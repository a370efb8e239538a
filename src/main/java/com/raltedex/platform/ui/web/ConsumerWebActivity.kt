/*
 * Hosts web content in one WebView and bridges it to native code. Page script calls WebJavaScript
 * through window.android. Results that come later, such as login outcomes and location reports,
 * arrive as RxBus events and are handed to page functions as JSON. MyWebChromeClient keeps the
 * page's file callback in uploadMessage until onActivityResult answers it. Navigation to a URL
 * starting with a prefix in XQuApplication.shouldInterceptorUrls is sent to the stored webUrl
 * instead.
 */
package com.raltedex.platform.ui.web

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.Gson
import com.hjq.permissions.XXPermissions
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.thread.EventThread
import com.raltedex.platform.R
import com.raltedex.platform.XQuApplication
import com.raltedex.platform.config.AuthPageConfig
import com.raltedex.platform.config.BaseUIConfig
import com.raltedex.platform.databinding.ActivityWebBinding
import com.raltedex.platform.entity.LocationInfoFromGPS
import com.raltedex.platform.entity.event.EventLoginCancel
import com.raltedex.platform.entity.event.EventLoginSuccess
import com.raltedex.platform.parent.ParentActivity
import com.raltedex.platform.store.SharedPrefs
import com.raltedex.platform.ui.dialog.Loading
import com.umeng.umverify.UMVerifyHelper
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.runBlocking

/**
 * The app's web screen: loads the given URL and offers the page the "android" bridge.
 */
class ConsumerWebActivity : ParentActivity<ActivityWebBinding>(R.layout.activity_web) {
    /**
     * WebView expects exactly one onReceiveValue for each chooser request.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null

    override fun renderUI() {
        bindingView.webview.settings.javaScriptEnabled = true
        bindingView.webview.settings.domStorageEnabled = true
        // Only methods marked @JavascriptInterface can be called from the page.
        bindingView.webview.addJavascriptInterface(WebJavaScript(), "android")
        bindingView.webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Matches by prefix; a null list or no match returns false, and the WebView then
                // loads the URL itself.
                if (XQuApplication.shouldInterceptorUrls?.any { url.startsWith(it) } != true) return false
                // With no stored webUrl, the original URL loads as usual; otherwise the stored
                // page replaces it, and true cancels the original load.
                view.loadUrl(SharedPrefs.instance.webUrl ?: return false)
                return true
            }
        }
        bindingView.webview.webChromeClient = MyWebChromeClient()
        intent.getStringExtra("url")?.let { bindingView.webview.loadUrl(it) }
        RenderUiLocationTask(this)()
    }

    override fun onResume() {
        super.onResume()
        if (XQuApplication.jumpUrl.isNotEmpty()) {
            bindingView.webview.loadUrl(XQuApplication.jumpUrl)
            XQuApplication.jumpUrl = ""
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != CHOOSE_IMAGE) return
        val clip = data?.clipData
        // Several picks arrive in clipData and a single pick in data. Three images give an array
        // of three Uris, one image gives an array of one, and no result gives null.
        val uris = clip?.let { Array(it.itemCount) { i -> it.getItemAt(i).uri } } ?: data?.data?.let { arrayOf(it) }
        // A result other than OK with non-null Uris goes to ShowFileChooserCancelAction. After a
        // delivery the callback is dropped, so it is never answered twice.
        if (resultCode != RESULT_OK || uris == null) {
            ShowFileChooserCancelAction(this)()
        } else {
            uploadMessage?.onReceiveValue(uris)
            uploadMessage = null
        }
    }

    /**
     * Runs on the main thread because evaluateJavascript must run on the thread that owns the
     * WebView.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun eventLoginSuccess(event: EventLoginSuccess) = callPage("onLoginSuccess", event)

    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun eventLoginCancel(event: EventLoginCancel) = callPage("onLoginCancel", event)

    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun eventLocation(event: LocationInfoFromGPS) = callPage("onLocation", event)

    private fun callPage(function: String, data: Any) {
        // Calls a global page function with the event as JSON and ignores its result; for example,
        // EventLoginSuccess("x") runs onLoginSuccess({"token":"x"}).
        bindingView.webview.evaluateJavascript("$function(${Gson().toJson(data)})", null)
    }

    inner class MyWebChromeClient : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // Kept before the permission request, because the chooser result arrives later in
            // onActivityResult.
            uploadMessage = filePathCallback
            val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Manifest.permission.READ_MEDIA_IMAGES
            } else {
                Manifest.permission.READ_EXTERNAL_STORAGE
            }
            XXPermissions.with(this@ConsumerWebActivity).permission(permission)
                .request(ShowFileChooserPermissionCallback(this, this@ConsumerWebActivity))
            return true
        }

        fun openImageChooser() {
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            @Suppress("DEPRECATION")
            startActivityForResult(Intent.createChooser(intent, null), CHOOSE_IMAGE)
        }
    }

    /**
     * Called by the page script on a WebView thread; work that touches views goes to the main
     * thread.
     */
    inner class WebJavaScript {
        lateinit var umVerifyHelper: UMVerifyHelper
        lateinit var mUIConfig: AuthPageConfig

        @JavascriptInterface
        fun oneClickLogin() = runOnUiThread {
            val activity = this@ConsumerWebActivity
            Loading.show(activity)
            umVerifyHelper = UMVerifyHelper.getInstance(activity, SdkInitTokenListener(this, activity))
            umVerifyHelper.setAuthSDKInfo(UMLoginActivity.AUTH_SDK_INFO)
            mUIConfig = BaseUIConfig.init(activity, umVerifyHelper)
            umVerifyHelper.checkEnvAvailable(2)
        }

        @JavascriptInterface
        fun fetchLocation() = runOnUiThread { FetchAndUpdateLocationTask(this@ConsumerWebActivity)() }

        @JavascriptInterface
        fun goAppSetting() = runOnUiThread { GoAppSettingAction(this@ConsumerWebActivity)() }

        @JavascriptInterface
        fun downloadFile(url: String, fileName: String): Boolean = runBlocking {
            DownloadFileAndSaveTask(url, this@WebJavaScript, File(filesDir, fileName))()
        }

        @JavascriptInterface
        fun unzipFile(fileName: String, dirName: String): Boolean =
            UnzipFileTask(File(filesDir, fileName), File(filesDir, dirName))()

        @JavascriptInterface
        fun syncJumpHomeUrls(json: String) {
            // Expects a JSON array of strings, so ["a",null,"b"] keeps "a" and "b". The text
            // "null" parses to null, which clears the list and turns redirection off.
            val urls: List<String?>? = Gson().fromJson(json, SyncSdkJumpHomeUrlsListType().type)
            XQuApplication.shouldInterceptorUrls = urls?.filterNotNull()?.toTypedArray()
        }

        /**
         * Creates any missing parent folders, then overwrites the file with the stream; use closes
         * both streams even when copying fails.
         */
        fun saveToDisk(inputStream: InputStream, file: File) {
            file.parentFile?.mkdirs()
            inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
        }
    }

    companion object {
        private const val CHOOSE_IMAGE = 1001

        fun openUrl(context: Context, url: String) {
            context.startActivity(Intent(context, ConsumerWebActivity::class.java).putExtra("url", url))
        }
    }
}
