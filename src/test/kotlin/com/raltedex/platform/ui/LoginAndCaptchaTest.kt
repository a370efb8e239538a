/*
 * Tests the one-click login screen UMLoginActivity and the captcha WebView screen. Results from
 * UMVerifyHelper are chosen through nextLoginCode before each create. The outcome is read from the
 * EventLoginSuccess or EventLoginCancel that a Bus subscriber on RxBus collects. CaptchaActivity
 * is driven by calling its JavaScript bridge object directly, and its result is passed back
 * through RxActivity to a subscriber in the caller.
 */
package com.raltedex.platform.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.raltedex.platform.entity.event.EventLoginCancel
import com.raltedex.platform.entity.event.EventLoginSuccess
import com.raltedex.platform.helper.RxActivity
import com.raltedex.platform.idle
import com.raltedex.platform.server
import com.raltedex.platform.ui.dialog.Loading
import com.raltedex.platform.ui.web.UMLoginActivity
import com.raltedex.platform.waitUntil
import com.umeng.umverify.UMVerifyHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** One-click login (UMLoginActivity over the UMVerify stand-in) and the captcha screen through RxActivity. */
@RunWith(RobolectricTestRunner::class)
class LoginAndCaptchaTest {
    /**
     * Collects login events in the order they are posted. It is registered in setUp and
     * unregistered in tearDown, so no test sees another test's events.
     */
    class Bus {
        val events = mutableListOf<Any>()
        @Subscribe fun ok(e: EventLoginSuccess) { events += e }
        @Subscribe fun cancel(e: EventLoginCancel) { events += e }
    }

    private val bus = Bus()

    @Before fun setUp() {
        server
        // A null code makes the login page succeed unless a test chooses otherwise.
        UMVerifyHelper.nextLoginCode = null
        RxBus.get().register(bus)
    }

    @After fun tearDown() = RxBus.get().unregister(bus)

    /**
     * Sets the code before the activity is created. Only create runs, so each test decides how far
     * the lifecycle goes.
     */
    private fun login(code: String?): ActivityController<UMLoginActivity> {
        UMVerifyHelper.nextLoginCode = code
        return Robolectric.buildActivity(UMLoginActivity::class.java).create()
    }

    /**
     * A Loading dialog only counts while it is still showing.
     */
    private fun loadingShown() = ShadowDialog.getShownDialogs().any { it is Loading && it.isShowing }

    @Test fun tokenSuccessPostsLoginAndFinishes() {
        val c = login(null)
        // The loading dialog is already up after create alone.
        assertTrue(loadingShown())
        val a = c.start().resume().visible().get()
        // Success posts exactly one EventLoginSuccess with a token, hides the loading dialog,
        // finishes, closes the login page and clears its UI config.
        waitUntil { bus.events.isNotEmpty() }
        val token = (bus.events.single() as EventLoginSuccess).token
        assertTrue(token.isNotBlank())
        assertFalse(loadingShown())
        assertTrue(a.isFinishing)
        assertFalse(a.umVerifyHelper.loginPageShown)
        assertEquals(null, a.umVerifyHelper.authUIConfig)
    }

    @Test fun failuresAndBackPostCancel() {
        // Each failure code must post a single cancel event with the listed value: 700000 and
        // 700001 give -1, and 600011 gives -2. The code doubles as the assertion message so a
        // failing case can be identified.
        for ((code, first) in listOf("700000" to -1, "600011" to -2, "700001" to -1)) {
            bus.events.clear()
            val a = login(code).get()
            waitUntil { bus.events.isNotEmpty() }
            assertEquals(code, listOf(EventLoginCancel(first)), bus.events)
            assertTrue(code, a.isFinishing)
        }
        bus.events.clear()
        val a = login(null).get()
        // Back finishes the page and posts EventLoginCancel(-1). Only the first event is checked.
        a.onBackPressed()
        assertTrue(a.isFinishing)
        waitUntil { bus.events.isNotEmpty() }
        assertEquals(EventLoginCancel(-1), bus.events.first())
    }

    private fun captcha(intent: Intent? = null) =
        Robolectric.buildActivity(CaptchaActivity::class.java, intent).setup().get()

    /**
     * Fetches the object that the activity registered on its WebView under the name android for
     * page scripts.
     */
    private fun bridge(a: CaptchaActivity) =
        shadowOf(a.bindingView.webview).getJavascriptInterface("android") as CaptchaActivity.WebJavaScript

    @Test fun captchaResultReachesRxActivitySubscriber() {
        val caller = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val results = mutableListOf<RxActivity.Result>()
        // RxActivity starts CaptchaActivity for a result and emits that result to this subscriber.
        RxActivity.with(caller).startActivity(CaptchaActivity::class.java).subscribe { results += it }
        idle()
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals(CaptchaActivity::class.java.name, started.intent.component?.className)
        val a = captcha(started.intent)
        bridge(a).getCaptchaData("rs1", "tk1")
        assertTrue(a.isFinishing)
        // Robolectric does not route the result by itself, so the captcha's result code and intent
        // are handed back to the caller by hand.
        shadowOf(caller).receiveResult(started.intent, shadowOf(a).resultCode, shadowOf(a).resultIntent)
        idle()
        val r = results.single()
        assertTrue(r.isOk)
        // The bridge's two arguments come back as the randstr and ticket extras.
        assertEquals("rs1", r.data.getStringExtra("randstr"))
        assertEquals("tk1", r.data.getStringExtra("ticket"))
    }

    @Test fun captchaRules() {
        var a = captcha()
        // v1Login finishes the screen with result code 99.
        bridge(a).v1Login()
        assertTrue(a.isFinishing)
        assertEquals(99, shadowOf(a).resultCode)

        a = captcha()
        bridge(a).cancelCaptcha()
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).resultCode)

        a = captcha()
        val web = a.bindingView.webview
        // With two pages in history, the first back press steps the WebView back. Only when no
        // history is left does back finish the activity.
        shadowOf(web).pushEntryToHistory("https://h5.platform-web.example/captcha2.html")
        shadowOf(web).pushEntryToHistory("https://h5.platform-web.example/step2.html")
        a.onBackPressed()
        assertFalse(a.isFinishing)
        assertEquals("https://h5.platform-web.example/captcha2.html", web.url)
        a.onBackPressed()
        assertTrue(a.isFinishing)

        a = captcha()
        val chrome = shadowOf(a.bindingView.webview).webChromeClient
        // Progress below 100 shows the bar, and 100 hides it.
        chrome.onProgressChanged(a.bindingView.webview, 60)
        assertEquals(View.VISIBLE, a.bindingView.progress.visibility)
        chrome.onProgressChanged(a.bindingView.webview, 100)
        assertEquals(View.GONE, a.bindingView.progress.visibility)
    }
}
