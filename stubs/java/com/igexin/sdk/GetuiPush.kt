// Stands in for the Getui push SDK (com.igexin.sdk): no push server here, the client id is made locally.
package com.igexin.sdk

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import java.util.UUID

class PushManager private constructor() {
    var clientId: String? = null
    var pushOn = false

    /** Registers this device: makes its client id. */
    fun initialize(context: Context) {
        // The client id is set synchronously here, and no onReceiveClientId callback follows. The
        // Getui SDK instead receives the id from its server later.
        if (clientId == null) clientId = UUID.randomUUID().toString().replace("-", "")
    }

    /** Null until [initialize] has run. */
    fun getClientid(context: Context): String? = clientId

    fun isPushTurnedOn(context: Context): Boolean = pushOn

    fun turnOnPush(context: Context) {
        pushOn = true
    }

    companion object {
        private val instance = PushManager()
        fun getInstance(): PushManager = instance
    }
}

open class PushService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}

abstract class GTIntentService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
    open fun onReceiveServicePid(context: Context?, pid: Int) {}
    open fun onReceiveClientId(context: Context?, clientId: String?) {}
    open fun onReceiveMessageData(context: Context?, msg: GTTransmitMessage?) {}
    open fun onReceiveOnlineState(context: Context?, online: Boolean) {}
    open fun onReceiveCommandResult(context: Context?, cmdMessage: GTCmdMessage?) {}
    open fun onNotificationMessageArrived(context: Context?, msg: GTNotificationMessage?) {}
    open fun onNotificationMessageClicked(context: Context?, msg: GTNotificationMessage?) {}
    open fun onReceiveDeviceToken(context: Context?, token: String?) {}
}
