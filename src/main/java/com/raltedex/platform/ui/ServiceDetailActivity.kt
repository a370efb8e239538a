/*
 * Fetches one service item's details using the id passed in the launching intent, builds an HTML
 * page from the returned fields and shows it in the WebView. The companion launch method writes
 * the "id" extra that renderUI later reads back. Starting this screen without that extra makes the
 * !! on it throw. The buy button posts a home-tab selection event and closes the screen.
 */
package com.raltedex.platform.ui

import android.content.Context
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.hwangjr.rxbus.RxBus
import com.raltedex.platform.R
import com.raltedex.platform.api.Api
import com.raltedex.platform.api.ApiExtend
import com.raltedex.platform.databinding.ActivityServiceDetailBinding
import com.raltedex.platform.entity.event.EventSelectHomeTab
import com.raltedex.platform.parent.ParentActivity
import com.raltedex.platform.utils.setSingleClickListener
import kotlinx.coroutines.launch

class ServiceDetailActivity :
    ParentActivity<ActivityServiceDetailBinding>(R.layout.activity_service_detail, "项目详情") {

    override fun renderUI() {

        // The fetch runs in lifecycleScope, so it is tied to this activity's lifecycle rather than
        // outliving the screen.
        lifecycleScope.launch{
            val result = ApiExtend.showProgressWithCoroutine(this@ServiceDetailActivity) {
                Api.instance.serviceDetail(intent.getStringExtra("id")!!)
            }
            // The description and order notice are placed into the page as raw markup, so any HTML
            // they contain renders as part of the page.
            val data= """
                <html>
                <body>
                    <div>
                        <img src="${result.data.main_pic_url}" alt="" style="width: 100%; height: auto;border-radius: 3.2vw;">
                        <div style="text-align: center; font-size: 24px; font-weight: bold; margin-bottom: 20px;">  
                            ${result.data.service_name}  
                        </div>  
                        <div style="display: flex; justify-content: center; align-items: center;margin-bottom: 20px;">  
                            <span style="font-size: 18px;">${result.data.price_tags}</span>  
                            <span style="text-align: center; font-size: 20px; color: red;">￥${result.data.price/100} </span>  
                        </div> 
                        ${result.data.description}
                        <h2>下单须知</h2>
                        ${result.data.order_notice}
                    </div>
                </body>
                </html>
            """
            if (result.isOk()) {
                // The page is shown only when the result reports success; the null base URL means
                // no base is set for relative links.
                bindingView.wvContent.loadDataWithBaseURL(null, data,"text/html","UTF-8", null)
            }
        }
        // Posts EventSelectHomeTab with index 1 on the RxBus and then finishes this activity.
        bindingView.tvBuy.setSingleClickListener {
            RxBus.get().post(EventSelectHomeTab(1))
            finish()
        }
    }

    companion object {
        /**
         * Stores the id under "id", the exact key renderUI reads.
         */
        fun launch(context: Context,id:String) {
            val launch = Intent(context, ServiceDetailActivity::class.java)
            launch.putExtra("id", id)
            context.startActivity(launch)
        }
    }

}
