/*
 * Shared action strings, each namespaced by the app package, that senders and receivers must match
 * exactly to refresh lists, send messages, close payment and signal similar events.
 */
package com.raltedex.platform.constants

object Action  {
    const val BANNER_REFRESH = "com.raltedex.platform.BANNER_REFRESH"
    const val CONVERSATION_LIST_REFRESH = "com.raltedex.platform.CONVERSATION_LIST_REFRESH"
    const val CONVERSATION_VISIT_REFRESH = "com.raltedex.platform.CONVERSATION_VISIT_REFRESH"
    const val HOME_LIST_REFRESH = "com.raltedex.platform.HOME_LIST_REFRESH"
    const val MOMENT_LIST_REFRESH = "com.raltedex.platform.MOMENT_LIST_REFRESH"
    const val SEND_MESSAGE = "com.raltedex.platform.SEND_MESSAGE"
    const val YOUNG_VERIFY_SUCCESS = "com.raltedex.platform.YOUNG_VERIFY_SUCCESS"
    const val SHOW_FLOAT_VIEW = "com.raltedex.platform.SHOW_FLOAT_VIEW"
    const val CLOSE_PAY = "com.raltedex.platform.CLOSE_PAY"
    const val HOME_SCROLL = "com.raltedex.platform.HOME_SCROLL"
    const val ADMIN_UNREAD = "com.raltedex.platform.ADMIN_UNREAD"

    /**
     * 关闭验证填写页
     */
    const val CLOSE_CAPTCHA = 99
}
