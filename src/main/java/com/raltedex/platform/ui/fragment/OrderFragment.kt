/*
 * Hosts the order screen: a ViewPager2 whose pages are OrderListFragment instances, and a
 * MagicIndicator tab strip kept in step with it. renderUI sets the pager adapter, forwards every
 * page-change callback to the indicator, then installs a navigator built from mTitleDataList, so
 * tabs and pages share one list and one index. On each resume it also decides whether to show a
 * banner asking the user to turn on notifications.
 */
package com.raltedex.platform.ui.fragment

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.igexin.sdk.PushManager
import com.raltedex.platform.R
import com.raltedex.platform.databinding.FragmentOrderBinding
import com.raltedex.platform.parent.ParentFragment
import com.raltedex.platform.store.SharedPrefs
import com.raltedex.platform.ui.adapter.VisitTabNavigatorAdapter
import com.raltedex.platform.utils.SystemUtils

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter

class OrderFragment: ParentFragment<FragmentOrderBinding>(R.layout.fragment_order) {
    /**
     * Tab titles (All, Pending payment, In progress, Pending review, Cancelled/after-sales); the
     * list's size also sets the page count, and each index is passed to OrderListFragment as its
     * position.
     */
    val mTitleDataList = arrayListOf("全部", "待付款", "进行中", "待评价", "取消/售后")
    lateinit var commonNavigator: CommonNavigator
    lateinit var commonNavigatorAdapter: CommonNavigatorAdapter

    override fun onResume() {
        super.onResume()
        // Guards against running while the fragment is detached, because requireContext below
        // would throw.
        if (!isAdded) return
        // The banner is hidden only when system notifications are enabled and the push SDK reports
        // push as on; either one off falls through to the date check.
        when(SystemUtils.isNotificationEnabled(requireContext())  && PushManager.getInstance().isPushTurnedOn(requireContext())) {
            true-> bindingView.rlOpenNotify.visibility = View.GONE
            else-> {
                val openNotifyDate = SharedPrefs.instance.todayDate
                val now = SystemUtils.getNow()
                // Shows the banner when the stored date is null, empty or differs from the value
                // of getNow(); only an exact match keeps it hidden.
                if (openNotifyDate.isNullOrEmpty() or  !openNotifyDate.equals(now)) {
                    bindingView.rlOpenNotify.visibility = View.VISIBLE
                    val builder = SpannableStringBuilder("您还没有打开消息通知，点击这里不错过任何接单消息～")
                    // Only the characters at 11 to 15 ("tap here") become the clickable link,
                    // drawn underlined in blue.
                    builder.setSpan(object : ClickableSpan() {
                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.isUnderlineText = true
                            ds.color = Color.BLUE
                        }
                        // Turns on push if it is off, then sends the user to system notification
                        // settings if those are still disabled; otherwise the banner is hidden at
                        // once. After the settings screen closes, onResume runs the check again.
                        override fun onClick(widget: View) {
                            if (!PushManager.getInstance().isPushTurnedOn(requireContext())) {
                                PushManager.getInstance().turnOnPush(requireContext())
                            }
                            when(SystemUtils.isNotificationEnabled(requireContext())) {
                               false -> SystemUtils.openNotification(requireActivity())
                               else ->bindingView.rlOpenNotify.visibility = View.GONE
                            }
                        }
                    }, 11, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // Removes the background highlight LinkMovementMethod draws on the tapped
                    // span.
                    bindingView.tvOpenNotify.highlightColor = Color.TRANSPARENT
                    bindingView.tvOpenNotify.text = builder
                    // Without a LinkMovementMethod the TextView does not pass taps to the
                    // ClickableSpan.
                    bindingView.tvOpenNotify.movementMethod = LinkMovementMethod.getInstance()
                } else {
                    bindingView.rlOpenNotify.visibility = View.GONE
                }
            }
        }
    }

    override fun renderUI() {
        // The adapter is built on this fragment, so each page is a child fragment.
        bindingView.vpOrder.adapter = OrderPagerAdapter(this)
        // 监听 ViewPager2 的页面变化
        bindingView.vpOrder.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Each pager event is passed straight to the indicator, so the tab underline
                // follows a swipe as it happens.
                bindingView.magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                bindingView.magicIndicator.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                bindingView.magicIndicator.onPageScrollStateChanged(state)
            }
        })
        commonNavigator = CommonNavigator(requireContext())
        // Adjust mode spreads the tabs evenly across the width instead of letting them scroll.
        commonNavigator.isAdjustMode = true
        commonNavigator.scrollPivotX = 0.25f
        // The navigator adapter gets the same title list and the pager itself.
        commonNavigatorAdapter = VisitTabNavigatorAdapter(mTitleDataList, bindingView.vpOrder)
        commonNavigator.adapter = commonNavigatorAdapter
        bindingView.magicIndicator.navigator = commonNavigator
    }

    /**
     * Built on this fragment, so pages are its child fragments and follow its lifecycle.
     */
    inner class OrderPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int = mTitleDataList.size

        override fun createFragment(position: Int): Fragment {
            return OrderListFragment.newInstance(position)
        }
    }
}
