/*
 * Phone login request body: number, calling code and verification code.
 */
package com.raltedex.platform.api.request

data class RequestPhoneLogin(
    var number: String,
    var calling_code: String,
    var code: String
)
