/*
 * Drives the order tab of HomeActivity under Robolectric against the shared test server. setUp
 * logs in, switches the push flag off, opens the activity and clicks nav child 2. Helpers then
 * find the single OrderFragment, a child OrderListFragment by its "position" argument, and the
 * order ids that page shows. One test covers the tab titles, cursor paging and retrying a failed
 * load. The other covers when the notification banner shows.
 */
package com.raltedex.platform.ui.fragment

import android.app.NotificationManager
import android.net.ConnectivityManager
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.igexin.sdk.PushManager
import com.raltedex.platform.idle
import com.raltedex.platform.login
import com.raltedex.platform.server
import com.raltedex.platform.store.SharedPrefs
import com.raltedex.platform.ui.HomeActivity
import com.raltedex.platform.utils.SystemUtils
import com.raltedex.platform.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** OrderFragment (home tab 2): status tabs over the server's orders, and the notification banner. */
@RunWith(RobolectricTestRunner::class)
class OrderFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<HomeActivity>

    @Before
    fun setUp() {
        // Evaluated only for its side effect, so the test server exists before login() and before
        // the activity's first requests.
        server
        login()
        PushManager.getInstance().pushOn = false
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Clicking navView child 2 selects the order tab. idle() then runs the posted fragment
        // work and the first list request.
        controller.get().bindingView.navView.getChildAt(2).performClick()
        idle()
    }

    /**
     * single() fails the test if the manager holds no OrderFragment or more than one.
     */
    private fun order() = controller.get().supportFragmentManager.fragments.filterIsInstance<OrderFragment>().single()

    /**
     * Pages are matched by their "position" argument, not by list order. The result is null while
     * a page is not yet created, as tab 1 is before it is clicked.
     */
    private fun page(p: Int) = order().childFragmentManager.fragments.filterIsInstance<OrderListFragment>()
        .firstOrNull { it.requireArguments().getInt("position") == p }

    /**
     * Gives null while the page or its adapter is missing, so waitUntil keeps polling instead of
     * throwing.
     */
    private fun ids(p: Int) = page(p)?.adapter?.data?.map { it.id }

    /**
     * Collects every TextView under v depth-first, in child order. A view that is neither a
     * TextView nor a ViewGroup adds nothing.
     */
    private fun texts(v: View): List<TextView> =
        if (v is TextView) listOf(v) else (0 until ((v as? ViewGroup)?.childCount ?: 0)).flatMap { texts((v as ViewGroup).getChildAt(it)) }

    @Test
    fun tabsListOrdersByStatusAndPageByCursor() {
        val titles = texts(order().bindingView.magicIndicator)
        assertEquals(listOf("全部", "待付款", "进行中", "待评价", "取消/售后"), titles.map { it.text.toString() })
        val all = (1..12).map { "o$it" }
        // The first page holds 10 of the 12 orders, o1 to o10, and its nextUrl cursor is "10".
        waitUntil { ids(0) == all.take(10) }
        assertEquals("10", page(0)!!.nextUrl)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val net = cm.activeNetworkInfo
        // With no active network the load-more request fails. Restoring the saved info lets the
        // retry fetch o11 and o12, which makes all 12.
        shadowOf(cm).setActiveNetworkInfo(null)
        page(0)!!.adapter.loadMoreModule.loadMoreToLoading()
        waitUntil { page(0)!!.adapter.loadMoreModule.loadMoreStatus == LoadMoreStatus.Fail }
        shadowOf(cm).setActiveNetworkInfo(net)
        page(0)!!.adapter.loadMoreModule.loadMoreToLoading()
        waitUntil { ids(0) == all }

        titles[1].performClick()
        // Clicking tab 1 creates its page. The longer wait covers that first load, which must show
        // only o1, o4 and o8.
        waitUntil(20_000) { ids(1) == listOf("o1", "o4", "o8") }
        assertEquals(1, order().bindingView.vpOrder.currentItem)
    }

    @Test
    fun bannerShowsWhenNotifyOrPushOffUnlessDismissedToday() {
        val banner = order().bindingView.rlOpenNotify
        val text = order().bindingView.tvOpenNotify
        fun tap() = (text.text as Spanned).let { s -> s.getSpans(0, s.length, ClickableSpan::class.java).single().onClick(text) }
        fun resume() = controller.pause().resume().also { idle() }
        assertEquals(View.VISIBLE, banner.visibility)
        tap()
        assertTrue(PushManager.getInstance().isPushTurnedOn(app))
        assertEquals(View.GONE, banner.visibility)

        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        resume()
        assertEquals(View.VISIBLE, banner.visibility)
        tap()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).nextStartedActivity.action)
        assertEquals(View.VISIBLE, banner.visibility)

        SharedPrefs.instance.todayDate = SystemUtils.getNow()
        resume()
        assertEquals(View.GONE, banner.visibility)
    }
}
