/*
 * Fills an item_order row from each OrderListEntity for BaseQuickAdapter; LoadMoreModule adds
 * load-more paging to the list.
 */
package com.raltedex.platform.ui.adapter

import androidx.fragment.app.Fragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.raltedex.platform.R
import com.raltedex.platform.entity.OrderListEntity
import java.util.Locale

class OrderListAdapter(fragment: Fragment) : BaseQuickAdapter<OrderListEntity, BaseViewHolder>(R.layout.item_order),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: OrderListEntity) {
        // Price is in cents, so 12345 shows as "￥123.45"; Locale.US keeps the dot as the decimal
        // separator on every device.
        holder.setText(R.id.tv_service_name, item.service_name)
            .setText(R.id.tv_status, item.status_text)
            .setText(R.id.tv_price, String.format(Locale.US, "￥%.2f", item.price / 100.0))
            .setText(R.id.tv_tech_name, item.tech_name)
            .setText(R.id.tv_created_at, item.created_at)
    }
}
