/*
 * Base fragment for a paged list that uses a BGARefreshLayout for pull-to-refresh and the
 * BaseQuickAdapter load-more module for paging. A refresh resets page to 1, clears nextUrl and
 * calls doNet. doNet runs the subclass's getApi off the main thread and routes the result to
 * handleSuccess, or routes a failure to handleError. Load-more raises page only while nextUrl is
 * non-empty, and a failed page is rolled back so a retry asks for the same page. Empty and error
 * states are shown through the adapter's empty view, and tapping it starts a new refresh.
 */
package com.raltedex.platform.parent

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class CorListFragment<M, VB : ViewDataBinding>(layoutId: Int = R.layout.fragment_list) :
    ParentFragment<VB>(layoutId),
    BGARefreshLayout.BGARefreshLayoutDelegate, OnLoadMoreListener {
    lateinit var recyclerView: RecyclerView
    lateinit var refreshLayout: BGARefreshLayout
    val adapter: BaseQuickAdapter<M, *> by lazy { createAdapter() }
    /**
     * 1 means the first page: results replace the list rather than being appended.
     */
    protected var page = 1
    /**
     * Null or empty means there is no further page, so onLoadMore ends paging instead of
     * requesting.
     */
    var nextUrl: String? = null
    lateinit var centerButton: CenterButton

    override fun renderUI() {
        refreshLayout = requireView().findViewById(R.id.refreshLayout)
        recyclerView = requireView().findViewById(R.id.recyclerView)
        recyclerView.layoutManager = getLayoutManager()
        recyclerView.adapter = adapter
        // Allows the empty view to show even when the adapter has a header.
        adapter.headerWithEmptyEnable = true
        refreshLayout.setDelegate(this)
        if (!isAdded) return
        val viewHolder = BGANormalRefreshViewHolder(requireContext(), true)
        refreshLayout.setRefreshViewHolder(viewHolder)
        // beginRefreshing calls back onBGARefreshLayoutBeginRefreshing, which makes the first
        // request.
        onStartRequest()
    }

    open fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(requireContext())
    }

    fun setLoadMoreEnable(b: Boolean) {
        if (b) {
            adapter.loadMoreModule.isEnableLoadMore = true
            // Lets load-more fire even when the first page does not fill the screen.
            adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = true
            adapter.loadMoreModule.enableLoadMoreEndClick = true
            adapter.loadMoreModule.setOnLoadMoreListener(this)
        }
    }

    open fun onStartRequest() {
        refreshLayout.beginRefreshing()
    }

    protected open fun doNet() {
        viewLifecycleOwner.lifecycleScope.launch {
            val results = try {
                // 检查网络连接状态
                if (NetUtil.getConnectivityStatus(XQuApplication.application) == 0) {
                    showNetworkError()
                    // On a later page the load-more footer must also be failed and page rolled
                    // back, which showNetworkError does not do.
                    if (page > 1) handleError()
                    return@launch
                }
                
                // Any exception from getApi, including one from its IO work, is caught below and
                // goes to handleError.
                withContext(Dispatchers.IO) { getApi() }
            } catch (e: Exception) {
                handleError()
                return@launch
            }
            withContext(Dispatchers.Main) {
                handleSuccess(results)
            }
        }
    }

    private fun showNetworkError() {
        adapter.setEmptyView(R.layout.layout_list_empty)
        val emptyView = adapter.emptyLayout
        if (emptyView != null) {
            emptyView.findViewById<TextView>(R.id.tv_empty).text = "网络连接失败\n请重试"
            emptyView.findViewById<ImageView>(R.id.iv_empty).setImageResource(R.drawable.def_net_error)
            // Tapping the empty view restarts the whole request from page 1.
            emptyView.setSingleClickListener {
                refreshLayout.beginRefreshing()
            }
        }
        refreshLayout.endRefreshing()
        refreshLayout.endLoadingMore()
    }

    private fun handleError() {
        if (page > 1) {
            // Rolls back the increment made in onLoadMore; for example, if page 3 fails, page
            // returns to 2 and the next load-more asks for 3 again.
            page--
            adapter.loadMoreModule.loadMoreFail()
        } else {
            refreshLayout.endRefreshing()
            adapter.setEmptyView(R.layout.layout_list_empty)
            adapter.emptyLayout?.let { view ->
                view.findViewById<TextView>(R.id.tv_empty).text = "加载失败，点击重试"
                view.setSingleClickListener {
                    refreshLayout.beginRefreshing()
                }
            }
        }
    }

    fun handleSuccess(result: List<M>?) {
        // Page 1 replaces all data; a null or empty first page clears the list and shows the
        // default empty view.
        if (page == 1) {
            if (result.isNullOrEmpty()) {
                adapter.setNewInstance(mutableListOf())
                buildEmptyView()
            } else {
                adapter.setNewInstance(result.toMutableList())
            }
            refreshLayout.endRefreshing()
        } else {
            if (result.isNullOrEmpty()) {
                // An empty later page marks the end of paging even if nextUrl was set.
                adapter.loadMoreModule.loadMoreEnd()
            } else {
                adapter.addData(result.toMutableList())
                adapter.loadMoreModule.loadMoreComplete()
            }
        }
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout) {
        page = 1
        nextUrl = null
        doNet()
    }

    override fun onLoadMore() {
        val enableLoadMore =
            refreshLayout.currentRefreshStatus != BGARefreshLayout.RefreshStatus.REFRESHING
        if (!enableLoadMore) return
        if (nextUrl.isNullOrEmpty()) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            // Page is raised before the request, and handleError lowers it again if the request
            // fails.
            page++
            doNet()
        }
    }

    fun parseNextUrl(meta: Meta?) {
        // A missing meta leaves the current value as it is; an empty next_url ends paging.
        if (meta == null) return
        nextUrl = meta.next_url
    }

    open fun buildEmptyView(
        resId: Int = R.drawable.def_loading_error,
        emptyText: CharSequence? = "这里什么都没有",
        btnText: CharSequence? = null,
        listener: View.OnClickListener? = null
    ) {
        adapter.setEmptyView(getEmptyLayout())

        adapter.emptyLayout?.let { view ->
            view.findViewById<TextView>(R.id.tv_empty)?.text = emptyText
            view.findViewById<ImageView>(R.id.iv_empty)?.setImageResource(resId)
            // The button gets a click listener only when one is passed in, but its visibility
            // depends only on btnText.
            listener?.let {
                view.findViewById<View>(R.id.btn_empty)?.setOnClickListener(listener)
            }
            if (btnText.isNullOrEmpty()) {
                view.findViewById<Button>(R.id.btn_empty).visibility = View.GONE
            } else {
                view.findViewById<Button>(R.id.btn_empty).visibility = View.VISIBLE
                view.findViewById<Button>(R.id.btn_empty).text = btnText
            }
        }
    }

    open fun getEmptyLayout(): Int {
        return R.layout.layout_list_empty
    }

    open fun showEmptyView(bool: Boolean, content: CharSequence, imgRes: Int) {
        if (bool) {
            val emptyView =
                LayoutInflater.from(context).inflate(R.layout.layout_list_empty, recyclerView, false)
            adapter.setEmptyView(emptyView)
            val tvEmpty = emptyView.findViewById<TextView>(R.id.tv_empty)
            val ivEmpty = emptyView.findViewById<ImageView>(R.id.iv_empty)
            tvEmpty.text = content
            ivEmpty.setImageResource(imgRes)
            adapter.setEmptyView(emptyView)
        } else {
            // Passing false removes any empty view, including one set by buildEmptyView or by the
            // error paths.
            adapter.removeEmptyView()
        }
    }

    /**
     * Runs on Dispatchers.IO; a null or empty result on a later page ends paging.
     */
    abstract suspend fun getApi(): List<M>?

    abstract fun createAdapter(): BaseQuickAdapter<M, *>

    @Deprecated("use BaseQuickAdapter LoadMoreModule", ReplaceWith("true"))
    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout): Boolean {
        // Returning false keeps BGARefreshLayout's own load-more from starting, because paging is
        // handled by the adapter's load-more module through onLoadMore.
        return false
    }
}
