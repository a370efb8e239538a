package com.raltedex.platform

import android.os.Looper
import com.google.gson.Gson
import com.raltedex.platform.entity.UserEntity
import com.raltedex.platform.stubserver.ApiStubServer
import com.raltedex.platform.store.SharedPrefs
import org.robolectric.Shadows.shadowOf

/** The API stand-in server; Api.instance follows it through the "api.baseUrl" setting. */
val server: ApiStubServer get() = ApiStubServer.shared

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Idles the main looper until [done] holds, for work that comes back from io threads. */
fun waitUntil(millis: Long = 5000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (true) {
        idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

fun login(user: UserEntity = UserEntity("u1", "测试用户", null, "13800000000")) {
    SharedPrefs.instance.user = Gson().toJson(user)
}
