/*
 * Shows one order tab as a paged, pull-to-refresh list on top of ListFragment. The tab index
 * arrives through the arguments that newInstance sets; getApi turns it into a request, and the
 * empty view text is chosen by it. Paging state lives in the inherited nextUrl, which each
 * response updates.
 */
package com.raltedex.platform.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.databinding.ViewDataBinding

import com.chad.library.adapter.base.BaseQuickAdapter
import com.raltedex.platform.R
import com.raltedex.platform.api.Api
import com.raltedex.platform.entity.OrderListEntity
import com.raltedex.platform.entity.SimpleOrderListEntity
import com.raltedex.platform.parent.ListFragment
import com.raltedex.platform.ui.adapter.OrderListAdapter
import com.raltedex.platform.ui.decoration.MarginDecoration

import io.reactivex.rxjava3.core.Observable

class OrderListFragment: ListFragment<OrderListEntity, ViewDataBinding>() {
    override fun renderUI() {
        super.renderUI()
        recyclerView.addItemDecoration(MarginDecoration(0, 20))
        setLoadMoreEnable(true)
    }

    override fun createAdapter(): BaseQuickAdapter<OrderListEntity, *> = OrderListAdapter(this)

    /**
     * Read lazily from the arguments; a fragment built without newInstance falls back to 0, the
     * all-orders tab.
     */
    private val position by lazy { requireArguments().getInt("position", 0) }

    companion object {
        fun newInstance(i: Int): OrderListFragment {
            val bundle = Bundle()
            bundle.putInt("position", i)
            val fragment = OrderListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Tab 0 sends null as the first argument with page size 10; any other tab sends position minus
     * 1 with page size 20, so tab 1 sends 0 and tab 4 sends 3. Each response stores meta.next_url
     * in nextUrl as the cursor for the next load, and the payload is cast to SimpleOrderListEntity
     * to take its orders.
     */
    override fun getApi(): Observable<List<OrderListEntity>> {
       return when (position) {
           0 -> Api.instance.orderList(null, 10, cursor = nextUrl).map {
               nextUrl = it.meta.next_url
               (it.data as SimpleOrderListEntity).orders
           }
           else ->
               Api.instance.orderList(position - 1, 20, cursor = nextUrl).map {
                   nextUrl = it.meta.next_url
                   (it.data as SimpleOrderListEntity).orders
               }
        }
    }

    /**
     * Ignores the passed image, text and button text and uses the default empty image with a
     * message per tab; a position above 4 gets an empty message.
     */
    override fun buildEmptyView(
        resId: Int,
        emptyText: CharSequence?,
        btnText: CharSequence?,
        listener: View.OnClickListener?
    ) {
        super.buildEmptyView(
            R.mipmap.def_empty, when(position) {
                0-> "暂无订单～"
                1-> "暂无待付款订单～"
                2-> "暂无进行中订单～"
                3-> "暂无待评价订单～"
                4-> "暂无售后订单～"
                else->""
            },
            null,
            listener
        )
    }

    override fun onResume() {
        super.onResume()
        // Starts a refresh on every resume, so a tab reloads each time it comes back into view.
        refreshLayout.beginRefreshing()
    }
}
