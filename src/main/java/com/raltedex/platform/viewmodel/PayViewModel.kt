package com.raltedex.platform.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class PayViewModel : ViewModel() {
    companion object {
        const val WX_APP_ID = "wx_app_id_placeholder"

        var wxApi: IWXAPI? = null

        fun registerWePay(context: Context) {
            wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true).apply { registerApp(WX_APP_ID) }
        }
    }
}
