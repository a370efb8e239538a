package com.raltedex.platform.ui.web

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.igexin.sdk.PushManager
import com.raltedex.platform.XQuApplication
import com.raltedex.platform.constants.Constants
import com.raltedex.platform.idle
import com.raltedex.platform.store.SharedPrefs
import com.tencent.bugly.library.Bugly
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowDialog

/** The splash with its consent dialog, the app:// deep-link filter and the bundled web build. */
@RunWith(RobolectricTestRunner::class)
class WebSplashActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

    @Before
    fun reset() {
        // These singletons survive between tests. The consent tests rely on them being null until
        // the user agrees.
        XQuApplication.isColdStart = true
        XQuApplication.jumpUrl = ""
        PushManager.getInstance().clientId = null
        Bugly.builder = null
        DeviceIdentifier.application = null
    }

    private fun splash(taskRoot: Boolean = true): WebSplashActivity {
        val c = Robolectric.buildActivity(WebSplashActivity::class.java, launcher)
        // The task-root flag is set before setup, so onCreate already sees it.
        shadowOf(c.get()).setIsTaskRoot(taskRoot)
        return c.setup().get()
    }

    private fun consent() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Advances the clock to 1499 ms after start and checks that nothing has opened. It then
     * advances 500 ms more, so home must open after 1499 and by 1999 ms.
     */
    private fun assertOpensHome(splash: WebSplashActivity, start: Long) {
        idleFor(start + 1499 - SystemClock.uptimeMillis())
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(splash.isFinishing)
        idleFor(500)
        val next = shadowOf(app).nextStartedActivity
        assertEquals(ConsumerWebActivity::class.java.name, next.component?.className)
        assertEquals("https://app-web.example", next.getStringExtra("url"))
        assertEquals("https://app-web.example", SharedPrefs.instance.webUrl)
        assertFalse(XQuApplication.isColdStart)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun agreeStartsSdksAndOpensHomeAfterSplash() {
        val splash = splash()
        assertNull(PushManager.getInstance().clientId)
        // start is read just before agreeing, so the delay is measured from consent.
        val start = SystemClock.uptimeMillis()
        consent()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(SharedPrefs.instance.allowProtocol)
        assertTrue(PushManager.getInstance().clientId != null && Bugly.builder != null)
        assertEquals(app, DeviceIdentifier.application)
        assertOpensHome(splash, start)
    }

    @Test
    fun consentLinksOpenPagesAndDisagreeOpensNothing() {
        splash()
        val dialog = consent()!!
        val text = dialog.findViewById<TextView>(android.R.id.message)!!
        // Each clickable span opens a page whose url extra is collected. The two spans must reach
        // layUrl and privacyUrl, in either order.
        val spans = (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)
        val opened = spans.map {
            it.onClick(text)
            shadowOf(app).nextStartedActivity.getStringExtra("url")
        }
        assertEquals(setOf(Constants.layUrl, Constants.privacyUrl), opened.toSet())
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Five seconds is well past the splash delay, so this shows that disagreeing schedules no
        // home screen.
        idleFor(5000)
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(SharedPrefs.instance.allowProtocol)
        assertNull(PushManager.getInstance().clientId)
        assertNull(Bugly.builder)
    }

    @Test
    fun laterStartSkipsDialogAndLauncherStartOverRunningAppFinishes() {
        SharedPrefs.instance.allowProtocol = true
        val start = SystemClock.uptimeMillis()
        val splash = splash()
        assertNull(consent())
        assertOpensHome(splash, start)

        // A launcher start while the activity is not the task root finishes at once and starts
        // nothing.
        assertTrue(splash(taskRoot = false).isFinishing)
        idleFor(5000)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    private fun filter(url: String): Boolean {
        val a = Robolectric.buildActivity(WebSchemeFilterActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get()
        return a.isFinishing
    }

    @Test
    fun deepLinkStoresJumpUrlAndColdOpensSplash() {
        // On a cold start the url parameter is stored as jumpUrl and the splash is opened.
        assertTrue(filter("app://web?url=https://app-web.example/order"))
        val next = shadowOf(app).nextStartedActivity
        assertEquals(WebSplashActivity::class.java.name, next.component?.className)
        assertEquals("https://app-web.example/order", XQuApplication.jumpUrl)

        XQuApplication.isColdStart = false
        // Once warm, only jumpUrl changes. Everything after url= is kept, including &a=b, which
        // Uri would otherwise parse as a separate outer parameter.
        assertTrue(filter("app://web?url=https://app-web.example/order?id=1&a=b"))
        assertEquals("https://app-web.example/order?id=1&a=b", XQuApplication.jumpUrl)
        XQuApplication.jumpUrl = ""
        // A link without url leaves jumpUrl as it was. Neither warm link starts an activity.
        assertTrue(filter("app://web"))
        assertEquals("", XQuApplication.jumpUrl)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun unzipAssetsZipExtractsBundledBuild() = runBlocking {
        val splash = splash()
        // The bundled zip extracts under filesDir/80/dist, and 80 is also stored as webAppVersion.
        // A missing asset name returns null.
        val path = splash.unzipAssetsZip(splash)
        assertEquals(File(app.filesDir, "80/dist/index.html").absolutePath, path)
        assertTrue(File(path!!).readText().contains("Raltedex"))
        assertEquals(80, SharedPrefs.instance.webAppVersion)
        assertNull(splash.unzipAssetsZip(splash, "missing.zip"))
    }
}
