/*
 * Exercises the product screens against the server fixture. AllProductActivity lists services in
 * ProductListFragment, and tapping a row opens ServiceDetailActivity with that service's id. The
 * detail page fetches the service and renders it into a WebView; its buy button switches a running
 * HomeActivity to tab 1. An unknown id leaves the page empty. TechHomeActivity is also checked for
 * its title and the technician id it receives.
 */
package com.raltedex.platform.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.raltedex.platform.R
import com.raltedex.platform.idle
import com.raltedex.platform.login
import com.raltedex.platform.server
import com.raltedex.platform.ui.fragment.ProductListFragment
import com.raltedex.platform.waitUntil
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** All products, service detail and technician detail. */
@RunWith(RobolectricTestRunner::class)
class ProductsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server
    }

    /**
     * Launches the detail screen with the given service id in the id extra.
     */
    private fun detail(id: String) = Robolectric.buildActivity(ServiceDetailActivity::class.java,
        Intent(app, ServiceDetailActivity::class.java).putExtra("id", id)).setup().get()

    @Test
    fun productListRowOpensItsDetail() {
        val activity = Robolectric.buildActivity(AllProductActivity::class.java).setup().get()
        assertEquals("全部套餐", activity.supportActionBar!!.title)
        idle()
        // Returns the view's y position in the window.
        val top = { view: View -> IntArray(2).also { view.getLocationInWindow(it) }[1] }
        val content = activity.findViewById<View>(android.R.id.content)
        val bar = activity.findViewById<View>(R.id.action_bar_container)
        // The content area must begin at or below the bottom of a visible action bar, so the two
        // cannot overlap.
        assertTrue(bar.height > 0 && top(content) + content.paddingTop >= top(bar) + bar.height)
        val list = activity.supportFragmentManager.fragments.filterIsInstance<ProductListFragment>().single()
        // The list first waits for the server's rows, then for row 1 to be laid out before
        // clicking it.
        waitUntil { list.adapter.data.map { it.service_name } == listOf("全身推拿", "足底按摩", "肩颈调理") }
        waitUntil { list.recyclerView.findViewHolderForAdapterPosition(1) != null }
        list.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(ServiceDetailActivity::class.java.name, next.component!!.className)
        // The row at position 1 belongs to service id 2, which is passed on as the id extra.
        assertEquals("2", next.getStringExtra("id"))
    }

    @Test
    fun detailShowsFetchedServiceAndBuySelectsHomeTab1() {
        login()
        // A running HomeActivity gives the buy click's tab switch a pager to move.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val page = detail("2")
        val web = shadowOf(page.bindingView.wvContent)
        // The detail page renders the fetched service as HTML through loadDataWithBaseURL, and
        // that HTML holds the name and price.
        waitUntil { web.lastLoadDataWithBaseURL != null }
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("足底按摩"))
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("￥128 "))
        page.bindingView.tvBuy.performClick()
        idle()
        // Buy selects home tab 1 and finishes the detail page.
        assertEquals(1, home.bindingView.viewPager.currentItem)
        assertTrue(page.isFinishing)
    }

    @Test
    fun unknownServiceLeavesPageEmpty() {
        val page = detail("99")
        // The wait ends once the lifecycleScope has no child jobs left, meaning the fetch is over.
        // After that, nothing has been loaded into the WebView.
        waitUntil { page.lifecycleScope.coroutineContext.job.children.none() }
        assertNull(shadowOf(page.bindingView.wvContent).lastLoadDataWithBaseURL)
    }

    @Test
    fun techHomeShowsTitleAndKeepsId() {
        // The startActivity helper puts the id into the intent. That intent is taken from
        // nextStartedActivity to build the screen.
        TechHomeActivity.startActivity(Robolectric.buildActivity(Activity::class.java).get(), "t03")
        val tech = Robolectric.buildActivity(TechHomeActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("技师详情", tech.supportActionBar!!.title)
        assertEquals("t03", tech.user_id)
    }
}
