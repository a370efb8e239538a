/*
 * Writes each TimeBean's text into an item_time row and mirrors its isSelected flag onto the text
 * view.
 */
package com.raltedex.platform.ui.adapter

import androidx.databinding.DataBindingUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.raltedex.platform.R
import com.raltedex.platform.databinding.ItemTimeBinding
import com.raltedex.platform.entity.TimeBean

class TimeAdapter: BaseQuickAdapter<TimeBean, BaseViewHolder>(R.layout.item_time) {

    override fun convert(holder: BaseViewHolder, item: TimeBean) {
        val binding = DataBindingUtil.bind<ItemTimeBinding>(holder.itemView)!!
        binding.executePendingBindings()
        binding.tvTime.text = item.timeStr
        // The adapter only shows the flag. Toggling it and refreshing the row is left to whoever
        // owns the TimeBean list.
        binding.tvTime.isSelected = item.isSelected
    }
}
