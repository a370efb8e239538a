/*
 * Runs Api's request methods against the server fixture, and checks three things: filtering,
 * sorting and paging for technician search; the status filter for order lists; and how
 * ApiExtend.doInBackground delivers results. Two tests block on the call with runBlocking or
 * blockingFirst. The other two subscribe and then poll with waitUntil, because doInBackground
 * delivers its result to the main looper later. A not-ok answer is never caught by the test. It is
 * only seen through the toast that the app's error handler shows.
 */
package com.raltedex.platform.api

import android.os.Looper
import com.raltedex.platform.entity.RequestUserList
import com.raltedex.platform.server
import com.raltedex.platform.waitUntil
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The app's Api against the stand-in server, and ApiExtend.doInBackground. */
@RunWith(RobolectricTestRunner::class)
class ApiTest {
    @Before
    fun startServer() {
        // Touching server starts it, and Api needs it running before any request is made.
        server
    }

    @Test
    fun techniciansFilteredSortedAndPaged() = runBlocking {
        val request = RequestUserList(age_max = 30, sort_type = 2)
        // A null url requests the first page. The second call passes back meta.next_url, and on
        // the last page next_url comes back empty.
        val first = Api.instance.techSearch(request, null)
        assertEquals(listOf("t08", "t01", "t05", "t12", "t09"), first.data.users.map { it.id })
        val second = Api.instance.techSearch(request, first.meta.next_url)
        assertEquals(listOf("t06", "t03"), second.data.users.map { it.id })
        assertEquals("", second.meta.next_url)
    }

    @Test
    fun ordersByStatusArriveOnMain() {
        var ids: List<String>? = null
        var thread: Thread? = null
        ApiExtend.doInBackground(Api.instance.orderList(0, 10, null))
            .subscribe { ids = it.data.orders.map { o -> o.id }; thread = Thread.currentThread() }
        // subscribe returns at once, so this spins until the main-looper callback has written ids.
        waitUntil { ids != null }
        assertEquals(listOf("o1", "o4", "o8"), ids)
        assertSame(Looper.getMainLooper().thread, thread)
        // A null status with a size of 20 fits all 12 orders into one page.
        assertEquals(12, Api.instance.orderList(null, 20, null).blockingFirst().data.orders.size)
    }

    @Test
    fun notOkAnswerReachesAppHandler() {
        ApiExtend.doInBackground(Observable.fromCallable { runBlocking { Api.instance.serviceDetail("99") } }).subscribe()
        // There is no assertion beyond this wait. The test passes only once the latest toast shows
        // the server's message, which proves the error reached the app's handler.
        waitUntil { ShadowToast.getTextOfLatestToast() == "服务不存在" }
    }
}
