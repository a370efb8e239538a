/*
 * Shows products as a paged list on top of ListFragment, with row spacing from MarginDecoration
 * and load-more turned on. getApi supplies the items and buildEmptyView sets the empty state.
 */
package com.raltedex.platform.ui.fragment

import android.view.View

import androidx.databinding.ViewDataBinding

import com.chad.library.adapter.base.BaseQuickAdapter
import com.raltedex.platform.R
import com.raltedex.platform.api.Api
import com.raltedex.platform.entity.ProductEntity
import com.raltedex.platform.parent.ListFragment
import com.raltedex.platform.ui.adapter.ProductListAdapter
import com.raltedex.platform.ui.decoration.MarginDecoration

import io.reactivex.rxjava3.core.Observable

class ProductListFragment  : ListFragment<ProductEntity, ViewDataBinding>() {
    override fun renderUI() {
        super.renderUI()
        recyclerView.addItemDecoration(
            MarginDecoration(
                0, 30
            )
        )
        setLoadMoreEnable(true)
    }

    override fun createAdapter(): BaseQuickAdapter<ProductEntity, *> = ProductListAdapter()
    /**
     * Takes the data list from the serviceSearch response without passing a cursor or page, and
     * stores no next-page URL.
     */
    override fun getApi(): Observable<List<ProductEntity>> {
       return Api.instance.serviceSearch().map {
            it.data
        }
    }

    override fun buildEmptyView(
        resId: Int,
        emptyText: CharSequence?,
        btnText: CharSequence?,
        listener: View.OnClickListener?
    ) {
        // Always uses the default empty image and the "no packages" message, whatever values the
        // caller passes in.
        super.buildEmptyView(R.mipmap.def_empty, "暂无套餐", null, listener)
    }
}
