/*
 * Tests ConsumerWebActivity under Robolectric. open() resets the static jump and intercept state
 * and the next one-click-login result. It then starts the screen through openUrl from a plain
 * activity and captures the WebView's shadow and its "android" JavaScript interface. Tests drive
 * the shadow's WebViewClient and WebChromeClient directly and call the bridge methods as page
 * script would. They check the loaded or evaluated script, files written under filesDir, and the
 * values handed to file-chooser callbacks.
 */
package com.raltedex.platform.ui.web

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.hjq.permissions.PermissionFragment
import com.raltedex.platform.XQuApplication
import com.raltedex.platform.idle
import com.raltedex.platform.server
import com.raltedex.platform.store.SharedPrefs
import com.umeng.umverify.UMVerifyHelper
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowWebView

/** The web screen: its URL, deep links and the "android" bridge's rules. */
@RunWith(RobolectricTestRunner::class)
class ConsumerWebActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<ConsumerWebActivity>
    private lateinit var activity: ConsumerWebActivity
    private lateinit var web: WebView
    private lateinit var shadow: ShadowWebView
    private lateinit var js: ConsumerWebActivity.WebJavaScript

    @Before
    fun open() {
        XQuApplication.jumpUrl = ""
        XQuApplication.shouldInterceptorUrls = null
        UMVerifyHelper.nextLoginCode = null
        // openUrl only starts an intent. That intent is taken from the application and rebuilt
        // into a controlled activity, so the test can drive its lifecycle.
        ConsumerWebActivity.openUrl(Robolectric.buildActivity(Activity::class.java).setup().get(), "https://app-web.example/page")
        controller = Robolectric.buildActivity(ConsumerWebActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        activity = controller.get()
        web = activity.bindingView.webview
        shadow = shadowOf(web)
        // The cast fails setup if no bridge named "android" was added.
        js = shadow.getJavascriptInterface("android") as ConsumerWebActivity.WebJavaScript
    }

    @Test
    fun loadsGivenUrlThenDeepLinkOnResume() {
        assertEquals("https://app-web.example/page", shadow.lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled && web.settings.domStorageEnabled)
        // A pending jumpUrl is loaded on resume and then cleared to "". A later resume therefore
        // keeps whatever page is current.
        XQuApplication.jumpUrl = "https://app-web.example/order?id=1"
        controller.pause().resume()
        assertEquals("https://app-web.example/order?id=1", shadow.lastLoadedUrl)
        assertEquals("", XQuApplication.jumpUrl)
        web.loadUrl("https://app-web.example/other")
        controller.pause().resume()
        assertEquals("https://app-web.example/other", shadow.lastLoadedUrl)
    }

    /**
     * Builds a main-frame GET request made with a gesture. The helper returns
     * shouldOverrideUrlLoading's answer, where true means the client took the navigation over.
     */
    private fun navigate(url: String) = shadow.webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    @Test
    fun jumpHomeUrlIsSentHome() {
        SharedPrefs.instance.webUrl = "https://app-web.example"
        // The first check comes before any list is synced, and the second uses a URL not on the
        // list; in both, navigation is left to the WebView and nothing reloads. The synced array
        // includes a null. A URL that starts with a listed entry, here sdk.example/back?x=1, is
        // caught, and the stored webUrl is loaded instead.
        assertFalse(navigate("https://pay.example/done"))
        js.syncJumpHomeUrls("[\"https://pay.example/done\", null, \"https://sdk.example/back\"]")
        assertFalse(navigate("https://pay.example/other"))
        assertEquals("https://app-web.example/page", shadow.lastLoadedUrl)
        assertTrue(navigate("https://sdk.example/back?x=1"))
        assertEquals("https://app-web.example", shadow.lastLoadedUrl)
    }

    @Test
    fun downloadThenUnzipLandsFiles() {
        // The archive is downloaded from the test server and then extracted under filesDir/web.
        assertTrue(js.downloadFile(server.baseUrl + "files/web.zip", "web.zip"))
        assertTrue(js.unzipFile("web.zip", "web"))
        assertTrue(File(activity.filesDir, "web/dist/index.html").readText().contains("web 1.1.0"))
        // A file the server does not have returns false and leaves no file behind. Unzipping a
        // file that is not there also returns false.
        assertFalse(js.downloadFile(server.baseUrl + "files/none.zip", "none.zip"))
        assertFalse(File(activity.filesDir, "none.zip").exists())
        assertFalse(js.unzipFile("none.zip", "none"))
    }

    @Test
    fun loginTokenReachesPageAndFailureAsCancel() {
        js.oneClickLogin()
        idle()
        // On success the page's onLoginSuccess receives a 36-character token made of hex digits
        // and dashes.
        assertTrue(shadow.lastEvaluatedJavascript.matches(Regex("onLoginSuccess\\(\\{\"token\":\"[0-9a-f-]{36}\"\\}\\)")))
        // The next result code from the helper is reported to the page as onLoginCancel with
        // cancelCode -2.
        UMVerifyHelper.nextLoginCode = "700009"
        js.oneClickLogin()
        idle()
        assertEquals("onLoginCancel({\"cancelCode\":-2})", shadow.lastEvaluatedJavascript)
    }

    @Test
    fun deniedOrCancelledFileChoiceHandsNull() {
        val got = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { got += it }
        val chrome = shadow.webChromeClient
        // Without the media permission, the chooser asks through the permission fragment.
        // Answering that request with a denial hands null to the callback.
        chrome.onShowFileChooser(web, callback, null)
        idle()
        val permission = Manifest.permission.READ_MEDIA_IMAGES
        (activity.supportFragmentManager.findFragmentByTag(PermissionFragment.TAG) as PermissionFragment)
            .onRequestPermissionsResult(1, arrayOf(permission), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(listOf(null), got)

        shadowOf(app).grantPermissions(permission)
        val picked = Uri.parse("content://media/1")
        // With the permission granted, each call starts a chooser and its result is fed back.
        // Cancel gives null and OK gives the picked uri, so got ends up as null, null, then
        // [picked]. uploadMessage is cleared once an answer has been handed over.
        for (result in listOf(Activity.RESULT_CANCELED, Activity.RESULT_OK)) {
            chrome.onShowFileChooser(web, callback, null)
            val chooser = shadowOf(activity).nextStartedActivity
            shadowOf(activity).receiveResult(chooser, result, Intent().setData(picked))
        }
        assertEquals(3, got.size)
        assertNull(got[1])
        assertArrayEquals(arrayOf(picked), got[2])
        assertNull(activity.uploadMessage)
    }
}
