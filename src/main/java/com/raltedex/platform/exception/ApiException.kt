/*
 * Exception holding a string code; its localized message is prefixed with 【code】.
 */
package com.raltedex.platform.exception

class ApiException(var code: String, message: String) : Exception(message) {
    override fun getLocalizedMessage(): String {
        return "【$code】$message"
    }
}
