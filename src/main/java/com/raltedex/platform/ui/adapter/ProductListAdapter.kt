/*
 * Fills item_product rows from ProductEntity items and opens ServiceDetailActivity with the tapped
 * item's id; LoadMoreModule adds load-more paging.
 */
package com.raltedex.platform.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.raltedex.platform.R
import com.raltedex.platform.entity.ProductEntity
import com.raltedex.platform.ui.ServiceDetailActivity
import com.raltedex.platform.utils.glide.ImageLoader
import java.util.Locale

class ProductListAdapter : BaseQuickAdapter<ProductEntity, BaseViewHolder>(R.layout.item_product), LoadMoreModule {
    init {
        // Registered once in init, so every row shares one listener that looks the item up by its
        // current position.
        setOnItemClickListener { _, _, position -> ServiceDetailActivity.launch(context, getItem(position).id) }
    }

    override fun convert(holder: BaseViewHolder, item: ProductEntity) {
        // Price is in cents, so 990 shows as "￥9.90".
        holder.setText(R.id.tv_product_name, item.service_name)
            .setText(R.id.tv_product_price, String.format(Locale.US, "￥%.2f", item.price / 100.0))
            .setText(R.id.tv_price_tags, item.price_tags)
        ImageLoader.load(context, item.main_pic_url, holder.getView<ImageView>(R.id.iv_product), R.drawable.def_avatar_round_8, radius = 6f)
    }
}
