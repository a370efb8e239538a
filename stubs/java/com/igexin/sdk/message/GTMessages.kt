// Stands in for the Getui push SDK's message classes (com.igexin.sdk.message).
package com.igexin.sdk.message

/** A pass-through message; reading [payload] before it is set throws. */
class GTTransmitMessage {
    lateinit var payload: ByteArray
}

class GTCmdMessage

class GTNotificationMessage
