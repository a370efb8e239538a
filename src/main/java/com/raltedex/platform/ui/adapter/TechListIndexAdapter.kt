/*
 * Binds each UserEntity into an item_tech_index row. The username goes into the name text, and
 * Glide loads the avatar URL into the image. The image is center-cropped, and only its two top
 * corners are rounded by 12 pixels. Mixing in LoadMoreModule turns on the list library's load-more
 * support for this adapter.
 */
package com.raltedex.platform.ui.adapter

import androidx.databinding.DataBindingUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.raltedex.platform.R
import com.raltedex.platform.databinding.ItemTechIndexBinding
import com.raltedex.platform.entity.UserEntity

class TechListIndexAdapter:BaseQuickAdapter<UserEntity, BaseViewHolder>(R.layout.item_tech_index), LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: UserEntity) {
        // bind throws through !! if the holder view is not a data-binding layout root.
        val binding = DataBindingUtil.bind<ItemTechIndexBinding>(holder.itemView)!!
        binding.executePendingBindings()
        binding.tvTechName.text = item.username
        Glide.with(context).load(item.avatar_url)
            .transform(CenterCrop(), GranularRoundedCorners(12f, 12f, 0f, 0f))

            .into(binding.ivTechAvatar)
    }
}
