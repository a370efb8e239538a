/*
 * Extends igexin's PushService unchanged, adding no behaviour of its own.
 */
package com.raltedex.platform.service

import com.igexin.sdk.PushService

class MaskPushService : PushService() {


}
