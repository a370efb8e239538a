/*
 * Drives HomeActivity through Robolectric. Without a login it starts UMLoginActivity and finishes;
 * after login() it hosts four fragments in a pager with swiping off. The pager moves on bottom-nav
 * clicks and on EventSelectHomeTab posted to RxBus, and the push client id is sent to the server.
 * The second test covers one hotfix query per launch, the crash reporter's user id, the
 * MineFragment profile, tab restore after recreate, and the double back press to exit. idle drains
 * the main looper, and waitUntil polls for asynchronous work.
 */
package com.raltedex.platform.ui

import com.hwangjr.rxbus.RxBus
import com.igexin.sdk.PushManager
import com.raltedex.platform.entity.event.EventSelectHomeTab
import com.raltedex.platform.idle
import com.raltedex.platform.login
import com.raltedex.platform.server
import com.raltedex.platform.store.SharedPrefs
import com.raltedex.platform.ui.fragment.MineFragment
import com.raltedex.platform.ui.fragment.OrderFragment
import com.raltedex.platform.ui.fragment.OrdersFragment
import com.raltedex.platform.ui.fragment.TechFragment
import com.raltedex.platform.ui.web.UMLoginActivity
import com.raltedex.platform.waitUntil
import com.taobao.sophix.SophixManager
import com.tencent.bugly.library.Bugly
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** HomeActivity: login gate, tabs, tab events, CID upload, back, restore, hotfix, Bugly, mine tab. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    @Before
    fun setUp() {
        server
    }

    @Test
    fun opensLoginOrShowsTabsThatFollowNavAndEventsAndSendsCid() {
        val app = RuntimeEnvironment.getApplication()
        // The client id is cleared before the logged-out launch. The id read after initialize
        // below is the one expected to reach the server.
        PushManager.getInstance().clientId = null
        val out = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // When not logged in, the activity starts the login screen and finishes itself.
        assertEquals(UMLoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(out.isFinishing)

        login()
        PushManager.getInstance().initialize(app)
        val cid = PushManager.getInstance().getClientid(app)!!
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        assertFalse(home.isFinishing)
        val pager = home.bindingView.viewPager
        // Swiping is off, so only nav clicks and bus events change the page.
        assertFalse(pager.isUserInputEnabled)
        val kinds = listOf(OrdersFragment::class, TechFragment::class, OrderFragment::class, MineFragment::class)
        assertEquals(kinds, (pager.adapter as HomeActivity.ViewPagerAdapter).fragments.map { it::class })
        // Nav child 2 maps to pager index 2, which holds the OrderFragment that must end up
        // resumed.
        home.bindingView.navView.getChildAt(2).performClick()
        idle()
        assertEquals(2, pager.currentItem)
        assertTrue(home.supportFragmentManager.fragments.any { it is OrderFragment && it.isResumed })
        // The bus event moves the pager and also marks the matching nav item as selected.
        RxBus.get().post(EventSelectHomeTab(3))
        idle()
        assertEquals(3, pager.currentItem)
        assertTrue(home.bindingView.navView.getChildAt(3).isSelected)
        // The client id upload is asynchronous, so this polls the server's record of received ids.
        waitUntil { cid in server.receivedCids }
    }

    @Test
    fun backTwiceExitsRestoresTabHotfixOnceBuglyAndMine() {
        login()
        // With the hotfix flag set, a launch queries for patches once and clears the flag.
        SharedPrefs.instance.isHotfixNeed = true
        SophixManager.getInstance().patchQueries = 0
        Bugly.userId = null
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertEquals(1, SophixManager.getInstance().patchQueries)
        assertFalse(SharedPrefs.instance.isHotfixNeed)
        // pause and resume must not query again, because the flag is already cleared.
        controller.pause().resume()
        assertEquals(1, SophixManager.getInstance().patchQueries)
        // The crash reporter's user id comes from the logged-in user's data.
        assertEquals("xiaomi-u1", Bugly.userId)
        controller.get().bindingView.navView.getChildAt(3).performClick()
        idle()
        val mine = controller.get().supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
        // MineFragment shows the name and phone of the user that login() set up.
        assertEquals("测试用户", mine.bindingView.tvName.text.toString())
        assertEquals("13800000000", mine.bindingView.tvPhone.text.toString())

        // After recreate, the restored activity must come back on tab 3 with its nav item
        // selected.
        controller.recreate()
        idle()
        val home = controller.get()
        assertEquals(3, home.bindingView.viewPager.currentItem)
        assertTrue(home.bindingView.navView.getChildAt(3).isSelected)

        // Letting more than 600 ms pass first keeps the coming press from counting as the second
        // of a pair. The press right after it does count as the second and finishes the activity.
        val start = System.currentTimeMillis()
        waitUntil { System.currentTimeMillis() - start > 600 }
        home.onBackPressed()
        assertEquals("双击退出", ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }
}
