package com.raltedex.platform.api

/**
 * The server's answer envelope. The no-arg constructor lets Gson keep these defaults for fields the
 * JSON lacks.
 */
class ApiResponse<T> {
    val code: Int = 0
    val message: String? = null
    @Suppress("UNCHECKED_CAST")
    val data: T = null as T
    val meta: Meta = Meta()

    fun isOk() = code == 0
}
