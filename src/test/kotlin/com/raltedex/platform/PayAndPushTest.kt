package com.raltedex.platform

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.igexin.sdk.message.GTTransmitMessage
import com.raltedex.platform.constants.Action
import com.raltedex.platform.service.MaskPushIntentService
import com.raltedex.platform.store.SharedPrefs
import com.raltedex.platform.viewmodel.PayViewModel
import com.raltedex.platform.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.tencent.mm.opensdk.channel.a.b as WxChecksum

/** WeChat pay result (WXPayEntryActivity through the real open SDK) and Getui push notifications. */
@RunWith(RobolectricTestRunner::class)
class PayAndPushTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun wechatIntent(errCode: Int): Intent {
        val b = Bundle()
        PayResp().apply { this.errCode = errCode }.toBundle(b)
        val content = "weixin://sendresp"
        val ver = 638067200
        return Intent(app, WXPayEntryActivity::class.java).putExtras(b)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", ver)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", WxChecksum.a(content, ver, "com.tencent.mm"))
    }

    @Test fun payResultBroadcasts() {
        server
        PayViewModel.wxApi = null
        app.sendBroadcast(Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
        idle()
        assertNotNull(PayViewModel.wxApi)
        val sent = mutableListOf<String>()
        val filter = IntentFilter("com.xq.app.wepay").apply {
            addAction(Action.CLOSE_PAY)
            addAction("com.xq.app.payFiled")
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { sent += i.action!! }
        }, filter)
        val failed = listOf(Action.CLOSE_PAY, "com.xq.app.payFiled")
        for ((code, expected) in listOf(0 to listOf("com.xq.app.wepay"), -2 to failed, -1 to failed)) {
            sent.clear()
            ShadowToast.reset()
            val a = Robolectric.buildActivity(WXPayEntryActivity::class.java, wechatIntent(code)).setup().get()
            idle()
            assertEquals("$code", expected, sent)
            assertEquals("$code", if (code == -2) "支付取消" else null, ShadowToast.getTextOfLatestToast())
            assertTrue("$code", a.isFinishing)
        }
    }

    private fun push(service: MaskPushIntentService, payload: String?) =
        service.onReceiveMessageData(service, GTTransmitMessage().apply { payload?.let { this.payload = it.toByteArray() } })

    @Test fun pushPayloadsBecomeNotifications() {
        val service = Robolectric.buildService(MaskPushIntentService::class.java).create().get()
        push(service, """{"title":"新订单","content":"您有一笔新订单"}""")
        push(service, """{"title":"提醒","content":"技师已出发"}""")
        push(service, "not json")
        push(service, null)
        val nm = app.getSystemService(NotificationManager::class.java)
        assertNotNull(nm.getNotificationChannel("com.raltedex.platform.message"))
        val shown = shadowOf(nm).allNotifications
        assertEquals(setOf("新订单" to "您有一笔新订单", "提醒" to "技师已出发"), shown.map {
            it.extras.getString(Notification.EXTRA_TITLE) to it.extras.getString(Notification.EXTRA_TEXT)
        }.toSet())
        assertEquals(2, shown.size)
        assertTrue(shown.all { it.channelId == "com.raltedex.platform.message" })

        service.onReceiveClientId(service, "cid-42")
        assertEquals("cid-42", SharedPrefs.instance.clientId)
        service.onReceiveClientId(service, null)
        assertEquals("", SharedPrefs.instance.clientId)
    }
}
