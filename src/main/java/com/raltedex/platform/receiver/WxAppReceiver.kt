/*
 * On any broadcast it receives, passes the context to PayViewModel.registerWePay; a null context
 * throws.
 */
package com.raltedex.platform.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.raltedex.platform.viewmodel.PayViewModel

class WxAppReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        PayViewModel.registerWePay(context!!)
    }
}
