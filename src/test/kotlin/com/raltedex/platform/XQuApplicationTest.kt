package com.raltedex.platform

import com.raltedex.platform.exception.ApiException
import com.raltedex.platform.exception.AppCrashHandler
import com.raltedex.platform.exception.BusinessException
import com.raltedex.platform.ui.web.WebSplashActivity
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import retrofit2.Response
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.EmptyCoroutineContext

/** The app start's error handlers, activity tracking and crash hand-on. */
@RunWith(RobolectricTestRunner::class)
class XQuApplicationTest {
    @Test
    fun startHandlesErrorsTracksActivitiesAndHandsOnCrashes() {
        server
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, XQuApplication.application)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val splash = Robolectric.buildActivity(WebSplashActivity::class.java, launch).setup().get()

        Observable.error<Unit>(BusinessException(7, "余额不足")).subscribe()
        idle()
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast())
        CoroutineScope(Dispatchers.IO + XQuApplication.globalExceptionHandler).launch { throw UnknownHostException() }
        waitUntil { ShadowToast.getTextOfLatestToast() == "网络连接异常" }

        XQuApplication.finishAllActivity()
        assertTrue(splash.isFinishing)

        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is AppCrashHandler)
        val before = Thread.getDefaultUncaughtExceptionHandler()
        val got = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> got += e }
        try {
            val name = AppCrashHandler::class.java.name
            val loader = object : ClassLoader(AppCrashHandler::class.java.classLoader) {
                override fun loadClass(n: String, resolve: Boolean): Class<*> = if (!n.startsWith(name)) super.loadClass(n, resolve)
                else findLoadedClass(n) ?: parent.getResourceAsStream(n.replace('.', '/') + ".class")!!.readBytes().let { defineClass(n, it, 0, it.size) }
            }
            Thread.setDefaultUncaughtExceptionHandler(loader.loadClass(name).getConstructor().newInstance() as Thread.UncaughtExceptionHandler)
            val crash = IllegalStateException("crash")
            Thread { throw crash }.apply { start(); join() }
            assertEquals(listOf(crash), got)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }

    @Test
    fun handlersToastEachKindOfError() {
        fun toasts(e: Throwable): List<String?> = listOf(true, false).map { rx ->
            ShadowToast.reset()
            if (rx) Observable.error<Unit>(e).subscribe() else XQuApplication.globalExceptionHandler.handleException(EmptyCoroutineContext, e)
            idle()
            if (ShadowToast.shownToastCount() == 0) null else ShadowToast.getTextOfLatestToast()
        }
        fun http(code: Int) = HttpException(Response.error<Unit>(code, ResponseBody.create(null, "")))
        assertEquals(listOf("库存不足", "库存不足"), toasts(BusinessException(3, "库存不足")))
        assertEquals(listOf("签名错误", "签名错误"), toasts(ApiException("E1", "签名错误")))
        assertEquals(listOf(null, ""), toasts(BusinessException(3, "")))
        assertEquals(listOf(null, null), toasts(BusinessException(-1, "静默")))
        assertEquals(listOf("未登录", "未登录"), toasts(ApiException("-1", "未登录")))
        for (code in listOf(404, 500, 502)) assertEquals(listOf("网络异常", "网络异常"), toasts(http(code)))
        assertEquals(listOf(null, null), toasts(http(401)))
        assertEquals(listOf("网络连接异常", "网络连接异常"), toasts(UnknownHostException()))
        assertEquals(listOf("网络连接超时", "网络连接超时"), toasts(SocketTimeoutException()))
        assertEquals(listOf(null, null), toasts(IllegalStateException("其他")))
    }
}
