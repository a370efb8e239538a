/*
 * Shows a paged, filterable list of technicians (UserEntity) on top of CorListFragment, loading
 * each page from Api.instance.techSearch. Three popups opened from the rgT radio buttons (sort,
 * filter, time) write their choices into "new" staging fields. When a popup is dismissed, the
 * staged values are copied to the applied fields only if something changed, and a refresh is
 * started. getApi builds the request from the applied fields plus the current LocationViewModel
 * location. Location updates and the coupon and free-travel checkboxes also start a refresh.
 */
package com.raltedex.platform.ui.fragment

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hjq.permissions.XXPermissions
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.raltedex.platform.R
import com.raltedex.platform.api.Api
import com.raltedex.platform.databinding.FragmentTechBinding
import com.raltedex.platform.entity.RequestUserList
import com.raltedex.platform.entity.UserEntity
import com.raltedex.platform.parent.CorListFragment
import com.raltedex.platform.ui.TechHomeActivity
import com.raltedex.platform.ui.adapter.TechListIndexAdapter
import com.raltedex.platform.ui.decoration.MarginDecoration
import com.raltedex.platform.utils.ToastUtils
import com.raltedex.platform.utils.setSingleClickListener
import com.raltedex.platform.viewmodel.LocationViewModel
import com.raltedex.platform.widget.PaiPop
import com.raltedex.platform.widget.ShaiPop
import com.raltedex.platform.widget.TimePop

/*
    选技师
    用 CorListFragment  构建
* */
class TechFragment : CorListFragment<UserEntity, FragmentTechBinding>(R.layout.fragment_tech) {


    //排：排序方式
    private var sortType :Int? =null
    //排：临时：排序方式
    private var newSortType :Int? =null
    //时：日期
    private var dateKey : Int? =null
    //时：时间
    private var timeBlock : String? =null
    //时：临时：日期
    private var newDateKey : Int? =null
    //时：临时：时间
    private var newTimeBlock : String? =null
    //筛：age、distance 和 gender
    private var minAge : Int? =null
    private var maxAge : Int? =null
    private var distance : Int? =null
    private var gender : Int? =null
    /**
     * Staging copies filled by ShaiPop's callback; they replace minAge, maxAge, distance and
     * gender only when the popup is dismissed and at least one of them differs.
     */
    private var minAgeNew : Int? =null
    private var maxAgeNew : Int? =null
    private var distanceNew : Int? =null
    private var genderNew : Int? =null
    /**
     * Set to 1 while the matching checkbox is checked and to null when it is unchecked, then sent
     * unchanged in the search request.
     */
    private var has_coupon : Int? =null
    private var has_free_travel : Int? =null




    override fun onResume() {
        super.onResume()
        // The isAdded/activity check comes first because requireActivity and requireContext throw
        // when the fragment is not attached.
        if (isAdded && activity != null) {
            val locationManager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val locationPermissionGranted = XXPermissions.isGranted(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) ||
                    XXPermissions.isGranted(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
            // Location is initialised if GPS is on or if either coarse or fine permission is held,
            // so one of the two is enough.
            if (gpsEnabled || locationPermissionGranted) {
                LocationViewModel.initLocation(requireActivity())
            }
            if(isAdded){
            }
        }
    }
    override fun onStartRequest() {
    }

    override fun renderUI() {
        super.renderUI()
        setLoadMoreEnable(true)
        //广播 地址改变时：刷新列表
        LocationViewModel.locationCity.observe(viewLifecycleOwner) {
            // Every new location value updates the label and restarts the list, so getApi then
            // reads the new coordinates and city code.
            bindingView.tvLocation.text=it.aoiName
            refreshLayout.beginRefreshing()
        }
        recyclerView.addItemDecoration(MarginDecoration(top = 30))
        // Opens the detail screen with the id of the item at the tapped adapter position.
        adapter.setOnItemClickListener { _, _, position -> TechHomeActivity.startActivity(requireContext(), adapter.data[position].id) }

        //预先保存  最后点击的rb Id
        var lastCheckedId = bindingView.rgT.getCheckedRadioButtonId()
        val listener = RadioGroup.OnCheckedChangeListener { group, checkedId ->
            if (checkedId != -1) {
                Log.d("RadioButton", "选中的 RadioButton ID 是: $checkedId")
                lastCheckedId = checkedId
            }
        }
        bindingView.rgT.setOnCheckedChangeListener(listener)

        // 给每个 RadioButton 添加点击事件，按 View 的 ID 弹出对应弹窗
        val viewGroup = bindingView.rgT
        // Click listeners are used instead of the checked-change listener, so tapping an
        // already-checked button still reopens its popup; every button receives sortType, but only
        // the sort popup uses it.
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            if (child is RadioButton) {
                child.setOnClickListener { button ->
                    performDialog(button.id, sortType)
                }
            }
        }
        // The checkboxes skip the staging step and refresh on every toggle.
        bindingView.cbCoupon.setOnCheckedChangeListener { buttonView, isChecked ->
            has_coupon =if (isChecked) 1 else null
            refreshLayout.beginRefreshing()
        }
        bindingView.cbNotaxi.setOnCheckedChangeListener { buttonView, isChecked ->
            has_free_travel =if (isChecked) 1 else null
            refreshLayout.beginRefreshing()
        }
    }

    /**
     * Chooses the popup from the clicked view id; any id other than the three buttons does
     * nothing.
     */
    private fun performDialog(checkedId :Int,typ :Int?=null){
        when(checkedId){
            R.id.rb_pai->{
                XPopup.Builder(requireContext()).atView(bindingView.rgT)
                    .isLightStatusBar(true)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onDismiss(popupView: BasePopupView?) {
                            // Example: sortType is null and the user picks 2, so newSortType
                            // becomes 2; on dismiss the two differ, sortType becomes 2 and the
                            // list refreshes. Closing the popup again without a new pick leaves
                            // them equal, so no request is made.
                            if(sortType != newSortType){
                                sortType =newSortType
                                refreshLayout.beginRefreshing()
                            }
                        }
                    })
                    .asCustom(PaiPop(requireContext(), typ,  object: PaiPop.PaiCallback {
                        override fun onSuccess(sort_type: Int?, typeText: String) {
                            newSortType =sort_type
                            // The button label changes as soon as a choice is made, before the
                            // popup closes and before the sort is applied.
                            bindingView.rbPai.text =typeText
                        }
                    }))
                    .show()
            }
            R.id.rb_shai->{
                XPopup.Builder(requireContext()).atView(bindingView.rgT)
                    .isLightStatusBar(true)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onDismiss(popupView: BasePopupView?) {
                            // A change in any one of the four fields copies all four staged values
                            // together, so applied filters always come from a single popup
                            // session.
                            if(gender != genderNew ||
                                minAge != minAgeNew ||
                                maxAge != maxAgeNew ||
                                distance != distanceNew ){
                                gender =genderNew
                                minAge =minAgeNew
                                maxAge =maxAgeNew
                                distance =distanceNew
                                refreshLayout.beginRefreshing()
                            }
                        }
                    })
                    .asCustom(ShaiPop(requireContext(), distance,minAge,maxAge,gender,  object: ShaiPop.ShaiCallback {
                        override fun onSuccess(
                            distanceMax: Int?,
                            min_age: Int?,
                            max_age: Int?,
                            gender_want: Int?
                        ) {
                            distanceNew =distanceMax
                            minAgeNew =min_age
                            maxAgeNew =max_age
                            genderNew =gender_want
                        }

                    }))
                    .show()
            }
            R.id.rb_time->{
                XPopup.Builder(requireContext()).atView(bindingView.rgT)
                    .isLightStatusBar(true)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onDismiss(popupView: BasePopupView?) {
                            // Works the same as the sort popup: date and time are copied and the
                            // list refreshes only if either staged value differs from the applied
                            // one.
                            if(dateKey != newDateKey ||
                                timeBlock != newTimeBlock){
                                dateKey =newDateKey
                                timeBlock =newTimeBlock
                                refreshLayout.beginRefreshing()
                            }
                        }
                    })
                    .asCustom(TimePop(requireContext(), dateKey,  timeBlock,object:TimePop.TimeCallback{
                        override fun onSuccess(dateKey: Int?, timeBlock: String?) {
                            newDateKey =dateKey
                            newTimeBlock =timeBlock
                        }

                    }))
                    .show()
            }
        }
    }

    override fun createAdapter(): BaseQuickAdapter<UserEntity, *> {
        return TechListIndexAdapter()
    }

    /**
     * Reads only applied fields, never the staged ones. If no location has arrived yet, latitude,
     * longitude and city_id are null.
     */
    override suspend fun getApi(): MutableList<UserEntity> {
        val request =RequestUserList()
        request.latitude= LocationViewModel.locationCity.value?.latitude
        request.longitude= LocationViewModel.locationCity.value?.longitude
        request.city_id= LocationViewModel.locationCity.value?.cityCode
        request.sort_type =sortType
        request.date_key =dateKey
        request.time_block =timeBlock
        request.age_min =minAge
        request.age_max =maxAge
        request.distance_max =distance
        request.gender =gender
        request.has_coupon =has_coupon
        request.has_free_travel =has_free_travel

        // nextUrl is passed in and then replaced with the response's meta.next_url, so the next
        // load-more call continues from where this page ended.
        val responseData = Api.instance.techSearch(request, nextUrl)
        nextUrl = responseData.meta.next_url
        return responseData.data.users
    }

    /**
     * Ignores its arguments: it turns off pull-down refresh, clears and redraws the adapter, then
     * shows the fixed empty layout with btn_empty made visible.
     */
    override fun showEmptyView(bool: Boolean, content: CharSequence, imgRes: Int) {
        refreshLayout.setPullDownRefreshEnable(false)
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        adapter.setEmptyView(R.layout.layout_list_empty)
        val emptyView :Button?= adapter.emptyLayout?.findViewById<Button>(R.id.btn_empty)
        emptyView?.visibility =View.VISIBLE
        // Uses setSingleClickListener rather than a plain click listener on the empty-layout
        // button; the click shows a toast.
        adapter.emptyLayout?.findViewById<Button>(R.id.btn_empty)?.setSingleClickListener {
            ToastUtils.show("go")
        }
    }



}
