/*
 * Shows the stored user's name and phone; with nobody logged in, both texts are empty.
 */
package com.raltedex.platform.ui.fragment

import com.raltedex.platform.R
import com.raltedex.platform.databinding.FragmentMineBinding
import com.raltedex.platform.entity.UserEntity
import com.raltedex.platform.parent.ParentFragment

class MineFragment : ParentFragment<FragmentMineBinding>(R.layout.fragment_mine) {
    override fun renderUI() {
        // Each read of UserEntity.instance parses the stored JSON again.
        bindingView.tvName.text = UserEntity.instance.username
        bindingView.tvPhone.text = UserEntity.instance.phone_number
    }
}
