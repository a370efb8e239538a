/*
 * Binds the home layout through ParentFragment and adds no behaviour, because renderUI is empty.
 */
package com.raltedex.platform.ui.fragment

import com.raltedex.platform.R
import com.raltedex.platform.databinding.FragmentHomeBinding
import com.raltedex.platform.parent.ParentFragment

class OrdersFragment : ParentFragment<FragmentHomeBinding>(R.layout.fragment_home){
    override fun renderUI() {
   }
}
