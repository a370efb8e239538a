/*
 * Base fragment for a paged list: a pull-to-refresh resets paging and calls doNet, and the
 * adapter's load-more callback advances the page and calls doNet again. doNet runs the subclass's
 * getApi stream on an io thread and handles results on the main thread, replacing the adapter data
 * for page 1 and appending it for later pages. Subclasses supply getApi and createAdapter; the
 * next page is only requested while nextUrl is non-empty, which parseNextUrl sets. renderUI has to
 * run before the other methods, because it assigns the lateinit views they use.
 */
package com.raltedex.platform.parent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import autodispose2.AutoDispose
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.raltedex.platform.R
import com.raltedex.platform.XQuApplication
import com.raltedex.platform.api.Meta
import com.raltedex.platform.ui.view.CenterButton
import com.raltedex.platform.utils.NetUtil
import com.raltedex.platform.utils.setSingleClickListener
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 列表Fragment基类
 */
abstract class ListFragment<M,VB : ViewDataBinding>(layoutId: Int = R.layout.fragment_list): ParentFragment<VB>(layoutId), BGARefreshLayout.BGARefreshLayoutDelegate,
    OnLoadMoreListener{
    /**
     * One-based page counter. It is reset to 1 on refresh, incremented in onLoadMore and
     * decremented when a later page fails, so a retry asks for the same page again.
     */
    protected var page = 1
    lateinit var refreshLayout: BGARefreshLayout
    lateinit var centerButton: CenterButton
    lateinit var recyclerView: RecyclerView
    /**
     * Gate for paging: onLoadMore ends load-more whenever this is null or empty.
     */
    var nextUrl: String? = null
    /**
     * Lazy, so createAdapter first runs on first use (renderUI), after the subclass has been
     * constructed.
     */
    val adapter: BaseQuickAdapter<M, *> by lazy {
        createAdapter()
    }

    /**
     * When this returns null, doNet returns at once and leaves the refresh and load-more
     * indicators as they are.
     */
    abstract fun getApi(): Observable<List<M>>?

    override fun renderUI() {
        refreshLayout = requireView().findViewById<BGARefreshLayout>(R.id.refreshLayout)
        recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = getLayoutManager()
        recyclerView.adapter = adapter
        adapter.headerWithEmptyEnable = true //空列表项显示header和footer
        refreshLayout.setDelegate(this)
        // The delegate is already set at this point, so an early return here skips only the header
        // view and the first request.
        if (!isAdded) return
        val holder = BGANormalRefreshViewHolder(requireContext(), true)
        refreshLayout.setRefreshViewHolder(holder)
        // Starts the refresh animation; through the delegate set above, this leads to
        // onBGARefreshLayoutBeginRefreshing and then doNet. The retry clicks on the empty views
        // use the same path.
        onStartRequest()
    }

    open fun getLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(requireContext())

    open fun getEmptyLayout() = R.layout.layout_list_empty

    /**
     * Only the true branch does anything; passing false leaves the module as it is.
     */
    fun setLoadMoreEnable(enable:Boolean){
        if(enable) {
            adapter.loadMoreModule.isEnableLoadMore = true
            adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = true
            // Lets a tap on the load-more end view call the listener again.
            adapter.loadMoreModule.enableLoadMoreEndClick = true
            //set listener
            adapter.loadMoreModule.setOnLoadMoreListener(this)
        }
    }
    open fun onStartRequest() {
        refreshLayout.beginRefreshing()
    }
    protected open fun doNet() {
        val api = getApi() ?: return
        // A connectivity status of 0 takes the offline branch: it shows an error empty view and
        // stops both indicators without subscribing.
        if (NetUtil.getConnectivityStatus(XQuApplication.application) == 0) {
            // show net view
            adapter.setEmptyView(R.layout.layout_list_empty)
            val emptyLayout = adapter.emptyLayout
            if (emptyLayout != null) {
                val tvEmpty = emptyLayout.findViewById<TextView>(R.id.tv_empty)
                tvEmpty.text = "网络连接失败\n请重试"
                val ivEmpty = emptyLayout.findViewById<ImageView>(R.id.iv_empty)
                ivEmpty.setImageResource(R.drawable.def_net_error)
                emptyLayout.setSingleClickListener{
                    refreshLayout.beginRefreshing()
                }
            }
            refreshLayout.endRefreshing()
            refreshLayout.endLoadingMore()
            // Example: if page 3 was requested, page drops back to 2, so the next onLoadMore
            // increments it to 3 again.
            if (page > 1) {
                page--
                adapter.loadMoreModule.loadMoreFail()
            }
            return
        }
        api.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                // On a later page only the load-more footer shows the failure and the loaded items
                // stay. On page 1 the list shows a tap-to-retry empty view.
                if (page > 1) {
                    page--
                    adapter.loadMoreModule.loadMoreFail()
                }else{
                    refreshLayout.endRefreshing()
                    adapter.setEmptyView(R.layout.layout_list_empty)
                    val emptyLayout = adapter.emptyLayout
                    if (emptyLayout != null) {
                        val tvEmpty = emptyLayout.findViewById<TextView>(R.id.tv_empty)
                        tvEmpty.text = "加载失败，点击重试"
                        emptyLayout.setSingleClickListener{
                            refreshLayout.beginRefreshing()
                        }
                    }
                }
            }
            // dispose automatically when the fragment is destroyed
            .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe { list ->
            if (page == 1) {
                // A null or empty first page clears old items before the default empty view is
                // shown.
                if (list.isNullOrEmpty()) {
                    adapter.setNewInstance(mutableListOf())
                    buildEmptyView()
                } else {
                    adapter.setNewInstance(list.toMutableList())
                }
                refreshLayout.endRefreshing()
            } else {
                // An empty later page marks the end of data, even when nextUrl still had a value.
                if (list.isEmpty()) {
                    adapter.loadMoreModule.loadMoreEnd()
                } else {
                    adapter.addData(list.toMutableList())
                    adapter.loadMoreModule.loadMoreComplete()
                }
            }
        }
    }



    /**
     * 下拉刷新
     */
    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout) {
        // Clearing nextUrl means load-more ends after page 1 unless parseNextUrl stores a new
        // value.
        page = 1
        nextUrl = null
        doNet()
    }

    @Deprecated("use BaseQuickAdapter LoadMoreModule", ReplaceWith("true"))
    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout): Boolean {
        // Returning false means this layout's own load-more is not used; paging goes through the
        // adapter's load-more module instead.
        return false
    }

    override fun onLoadMore() {
        // Ignores load-more while a pull-refresh is running, so that a later page is not added on
        // top of the data being reloaded.
        if (refreshLayout.currentRefreshStatus != BGARefreshLayout.RefreshStatus.REFRESHING) {
            if (nextUrl.isNullOrEmpty()) {
                adapter.loadMoreModule.loadMoreEnd()
            } else {
                page++
                doNet()
            }
        }
    }

    abstract fun createAdapter(): BaseQuickAdapter<M, *>

    /**
     * If nothing stores a non-empty next_url here, onLoadMore ends paging after the first page.
     */
    fun parseNextUrl(meta: Meta?) {
        meta?.run {
            // A null meta leaves nextUrl unchanged; an empty next_url ends paging.
            nextUrl = next_url
        }
    }

    /**
     * 显示空界面
     *
     * @param resId      图片
     * @param emptyText  提示文本
     * @param btnText    按钮文本
     * @param listener   按钮点击
     */
    open fun buildEmptyView(
        resId: Int = R.drawable.def_loading_error,
        emptyText: CharSequence? = "这里什么都没有",
        btnText: CharSequence? = null,
        listener: View.OnClickListener? = null
    ) {
        // Uses the overridable getEmptyLayout, so the ids looked up below are all optional (safe
        // calls).
        adapter.setEmptyView(getEmptyLayout())
        val emptyLayout = adapter.emptyLayout
        emptyLayout?.run{
            // INVISIBLE keeps the view's space, so the layout does not shift when there is no
            // text.
            if (emptyText.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_empty)?.visibility =View.INVISIBLE
            } else {
                findViewById<TextView>(R.id.tv_empty)?.text = emptyText
            }
            if (btnText.isNullOrEmpty()) {
                findViewById<TextView>(R.id.btn_empty)?.visibility = View.INVISIBLE
            } else {
                findViewById<TextView>(R.id.btn_empty).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btn_empty)?.text = btnText
            }
            findViewById<ImageView>(R.id.iv_empty)?.setImageResource(resId)
            // The button listener is only set when one is given; otherwise any earlier listener
            // stays.
            if (listener != null) findViewById<View>(R.id.btn_empty)?.setOnClickListener(listener)
        }

    }
    /**
     * 显示空界面
     */
    open fun showEmptyView(bool: Boolean, content: CharSequence, imgRes: Int) {
        if (bool) {
            // Inflated with the recycler view as parent but not attached, so its layout params
            // come from that parent.
            val emptyView = LayoutInflater.from(context)
                .inflate(R.layout.layout_list_empty, recyclerView as ViewGroup?, false)
            adapter.setEmptyView(emptyView)
            val tvEmpty = emptyView.findViewById<TextView>(R.id.tv_empty)
            val ivEmpty = emptyView.findViewById<ImageView>(R.id.iv_empty)
            tvEmpty.text = content
            ivEmpty.setImageResource(imgRes)
            adapter.setEmptyView(emptyView)
        } else {
            // With false, any empty view is removed, whether it was set here or by buildEmptyView.
            adapter.removeEmptyView()
        }
    }

}
