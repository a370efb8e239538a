/*
 * Drives the technician tab of HomeActivity under Robolectric against the test server, through its
 * location, filter popups, checkboxes and paging. start() logs in, opens the activity, selects tab
 * 1 and, unless told not to, posts a fixed location to LocationViewModel.locationCity, which
 * starts the list load. expect() then polls until the adapter's ids, with their "t" prefix dropped
 * and joined by commas, match. locationCity is reached through the class, so its value carries
 * over between tests; the GPS test resets it by reflection, and close() tears each activity down.
 * A last test checks the WGS-84 to GCJ-02 transform.
 */
package com.raltedex.platform.ui.fragment

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGARefreshLayout.RefreshStatus
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.lxj.xpopup.core.BasePopupView
import com.raltedex.platform.R
import com.raltedex.platform.entity.LocationInfo
import com.raltedex.platform.login
import com.raltedex.platform.server
import com.raltedex.platform.ui.HomeActivity
import com.raltedex.platform.ui.TechHomeActivity
import com.raltedex.platform.ui.view.HomeNavigationView
import com.raltedex.platform.utils.CoordinateTransform
import com.raltedex.platform.viewmodel.LocationViewModel
import com.raltedex.platform.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.LocalDate

/** TechFragment in HomeActivity's technician tab, against the API stand-in server. */
@RunWith(RobolectricTestRunner::class)
class TechFragmentTest {
    private lateinit var ctl: ActivityController<HomeActivity>
    private val act get() = ctl.get()
    /**
     * single() fails if the tab has not created exactly one TechFragment.
     */
    private val frag get() = act.supportFragmentManager.fragments.filterIsInstance<TechFragment>().single()
    /**
     * Searches the whole window, so it also finds views inside popups attached to the decor view.
     */
    private fun <T : View> v(id: Int): T = act.window.decorView.findViewById(id)
    private fun click(id: Int) = v<View>(id).performClick()
    /**
     * Popups are found as BasePopupView children of the decor view, and single() requires exactly
     * one to be showing. The tests click it to close it.
     */
    private fun popup() = (act.window.decorView as ViewGroup).let { d -> (0 until d.childCount).map(d::getChildAt) }
        .filterIsInstance<BasePopupView>().single()
    /**
     * findViewHolderForAdapterPosition is non-null only once the row is laid out, which is why
     * tests wait for it before calling row().
     */
    private fun row(rv: RecyclerView, i: Int): View = rv.findViewHolderForAdapterPosition(i)!!.itemView
    private fun pick(id: Int, i: Int) = v<ViewGroup>(id).getChildAt(i).performClick()
    /**
     * Server ids look like "t01", so [t01, t03, t11] compares as "01,03,11".
     */
    private fun expect(ids: String) = waitUntil { frag.adapter.data.joinToString(",") { it.id.removePrefix("t") } == ids }

    /**
     * wait=false lets a test inspect the state before the first page arrives. post=false leaves
     * the location to the device, as in the GPS test.
     */
    private fun start(wait: Boolean = true, post: Boolean = true) {
        server
        login()
        ctl = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Tab 1 is the technician tab; the first test checks that viewPager.currentItem becomes 1.
        v<HomeNavigationView>(R.id.navView).performTab(1)
        if (!post) return
        LocationViewModel.locationCity.postValue(LocationInfo(121.47, 31.23).apply { aoiName = "人民广场"; cityCode = "310100" })
        // The unfiltered first page is these five ids.
        if (wait) expect("01,02,03,04,05")
    }

    @After
    fun close() {
        // A test that fails before start() leaves ctl unset, so teardown checks that first.
        if (::ctl.isInitialized) ctl.pause().stop().destroy()
    }

    @Test
    fun locationLoadsListFilterNarrowsItRowOpensTechnician() {
        start()
        assertEquals(1, act.bindingView.viewPager.currentItem)
        assertEquals("人民广场", v<TextView>(R.id.tvLocation).text.toString())
        waitUntil { frag.recyclerView.findViewHolderForAdapterPosition(0) != null }
        // Row 0 is t01, and its name is what is checked.
        assertEquals("李娜", row(frag.recyclerView, 0).findViewById<TextView>(R.id.tvTechName).text.toString())

        click(R.id.rb_shai)
        click(R.id.rb_feman_tech)
        // Female technicians within distance progress 3 narrow the list to t01, t03 and t11.
        v<SeekBar>(R.id.skb_distance).progress = 3
        click(R.id.tv_submit_shai)
        expect("01,03,11")

        // Row 1 after filtering is t03, so the started intent must carry user_id "t03".
        row(frag.recyclerView, 1).performClick()
        val intent = shadowOf(act).nextStartedActivity
        assertEquals(TechHomeActivity::class.java.name, intent.component!!.className)
        assertEquals("t03", intent.getStringExtra("user_id"))
    }

    @Test
    fun tabStartsTheLocationAndTheFixLoadsTheList() {
        val live = LiveData::class.java
        fun field(name: String) = live.getDeclaredField(name).apply { isAccessible = true }
        // These lines put the shared LiveData back into its never-set state: NOT_SET data, NOT_SET
        // pending data and version -1. Its value then reads null until a real fix is delivered,
        // and no earlier value reaches new observers.
        val notSet = field("NOT_SET").get(null)
        field("mData").set(LocationViewModel.locationCity, notSet)
        field("mPendingData").set(LocationViewModel.locationCity, notSet)
        field("mVersion").setInt(LocationViewModel.locationCity, -1)
        val app = RuntimeEnvironment.getApplication()
        // The granted permission and the enabled GPS provider let the fragment's location request
        // register a listener.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        start(post = false)
        // The fix is simulated again on every poll, because the listener may not be registered yet
        // when polling begins.
        waitUntil {
            lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.207; longitude = 121.442 })
            LocationViewModel.locationCity.value != null
        }
        // GPS reports WGS-84 longitude 121.442. The stored 121.4466 is the GCJ-02 shift, about
        // 0.0046 east.
        assertEquals(121.4466, LocationViewModel.locationCity.value!!.longitude, 1e-4)
        expect("01,02,03,04,05")
    }

    @Test
    fun popupsAndCheckboxesSetTheRequestOnlyWhenChanged() {
        start()
        click(R.id.rb_pai)
        // Option 1 of the sort group shows "好评优先" and, once the popup closes, reorders the list to
        // 07,03,11,01,05. Picking the same option again shows "智能排序" and restores the default
        // order.
        pick(R.id.rg_report_type, 1)
        assertEquals("好评优先", v<TextView>(R.id.rb_pai).text.toString())
        popup().performClick()
        expect("07,03,11,01,05")
        click(R.id.rb_pai)
        pick(R.id.rg_report_type, 1)
        assertEquals("智能排序", v<TextView>(R.id.rb_pai).text.toString())
        popup().performClick()
        expect("01,02,03,04,05")

        click(R.id.rb_shai)
        // The male filter gives the even ids, and reset restores the default list.
        click(R.id.rb_man_tech)
        click(R.id.tv_submit_shai)
        expect("02,04,06,08,10")
        click(R.id.rb_shai)
        click(R.id.tv_reset_shai)
        expect("01,02,03,04,05")

        // Each checkbox toggles its own flag and triggers a new request. The sequence is coupon
        // alone, then both, then no-taxi alone, then neither.
        click(R.id.cbCoupon)
        expect("01,03,06,07,09")
        click(R.id.cbNotaxi)
        expect("03,07,12")
        click(R.id.cbCoupon)
        expect("02,03,05,07,10")
        click(R.id.cbNotaxi)
        expect("01,02,03,04,05")

        click(R.id.rb_time)
        click(R.id.rb_after_tomorrow)
        waitUntil { v<RecyclerView>(R.id.rv_time).findViewHolderForAdapterPosition(0) != null }
        row(v(R.id.rv_time), 0).performClick()
        click(R.id.tv_submit_time)
        // The expected ids depend on the weekday two days ahead, indexed by dayOfWeek 1 (Monday)
        // to 7 (Sunday). A Wednesday, for example, gives index 2 and so "01,04".
        val day = LocalDate.now().plusDays(2).dayOfWeek.value
        expect(listOf("01,04,10", "01,04,05", "01,04", "01,04,05,08", "01,04,08,10", "04,05,08", "04,08")[day - 1])
        click(R.id.rb_time)
        waitUntil { v<RecyclerView>(R.id.rv_time).findViewHolderForAdapterPosition(1) != null }
        // Slot 1 is selected but not submitted. Closing the popup then must leave the list without
        // a refresh.
        row(v(R.id.rv_time), 1).performClick()
        waitUntil { (0..1).map { row(v(R.id.rv_time), it).findViewById<View>(R.id.tvTime).isSelected } == listOf(false, true) }
        popup().performClick()
        assertNotEquals(RefreshStatus.REFRESHING, frag.refreshLayout.currentRefreshStatus)
    }

    @Test
    fun offlineAndFailedPagesKeepTheListThenPagingFollowsNextUrl() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val net = cm.activeNetworkInfo
        // With no network at start, the first load fails and the empty view shows the network
        // error text. Tapping that view after the network returns retries the load.
        shadowOf(cm).setActiveNetworkInfo(null)
        start(wait = false)
        waitUntil { frag.adapter.emptyLayout?.findViewById<TextView>(R.id.tv_empty)?.text == "网络连接失败\n请重试" }
        assertTrue(frag.adapter.hasEmptyView())
        shadowOf(cm).setActiveNetworkInfo(net)
        frag.adapter.emptyLayout!!.performClick()
        expect("01,02,03,04,05")
        val more = frag.adapter.loadMoreModule
        shadowOf(cm).setActiveNetworkInfo(null)
        // Scrolling to the end while offline fails the load-more request.
        frag.recyclerView.scrollToPosition(frag.adapter.itemCount - 1)
        waitUntil { more.loadMoreStatus == LoadMoreStatus.Fail }
        shadowOf(cm).setActiveNetworkInfo(net)
        // With api.baseUrl pointed at the server's "down/" path, the next page fails even though
        // the network is up, and the list must keep its first five rows.
        System.setProperty("api.baseUrl", server.baseUrl + "down/")
        more.loadMoreToLoading()
        waitUntil { more.loadMoreStatus == LoadMoreStatus.Fail }
        expect("01,02,03,04,05")
        System.setProperty("api.baseUrl", server.baseUrl)
        more.loadMoreToLoading()

        // Each scroll to the end loads another page. The expected strings are cut by character
        // count: 29 characters is ten ids, 01 to 10, and 35 is all twelve. Repeating 35 checks
        // that nothing more is appended before loading reports End.
        val all = "01,02,03,04,05,06,07,08,09,10,11,12"
        for (n in listOf(29, 35, 35)) {
            frag.recyclerView.scrollToPosition(frag.adapter.itemCount - 1)
            expect(all.take(n))
        }
        waitUntil { frag.adapter.loadMoreModule.loadMoreStatus == LoadMoreStatus.End }
    }

    @Test
    fun wgs84ToGcj02ShiftsInsideChinaOnly() {
        // The Shanghai point moves about 0.0019 south and 0.0045 east. The Paris point lies
        // outside China and comes back unchanged as the same (lat, lng) pair.
        val (lat, lng) = CoordinateTransform.wgs84ToGcj02(31.23, 121.47)
        assertEquals(31.228067, lat, 1e-6)
        assertEquals(121.474535, lng, 1e-6)
        assertEquals(48.8566 to 2.3522, CoordinateTransform.wgs84ToGcj02(48.8566, 2.3522))
    }
}
