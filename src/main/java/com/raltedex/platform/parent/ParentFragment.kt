/*
 * Base fragment that inflates its layout with data binding in onCreateView. It calls renderUI from
 * onViewCreated, after bindingView is set, so subclasses can use it there.
 */
package com.raltedex.platform.parent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

abstract class ParentFragment<VB : ViewDataBinding>(private val layoutId: Int) : Fragment() {
    lateinit var bindingView: VB

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Not attached here; the fragment manager adds the returned root to the container itself.
        bindingView = DataBindingUtil.inflate(inflater, layoutId, container, false)
        return bindingView.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        renderUI()
    }

    abstract fun renderUI()
}
