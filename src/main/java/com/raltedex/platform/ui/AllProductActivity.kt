/*
 * Passes layout id 0 and a title to ParentActivity, then shows a new ProductListFragment through
 * replace.
 */
package com.raltedex.platform.ui

import androidx.databinding.ViewDataBinding

import com.raltedex.platform.parent.ParentActivity
import com.raltedex.platform.ui.fragment.ProductListFragment

class AllProductActivity : ParentActivity<ViewDataBinding>(0, "全部套餐") {
    override fun renderUI() {
        replace(ProductListFragment())
    }
}
