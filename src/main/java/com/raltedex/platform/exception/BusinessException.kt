/*
 * Exception carrying an integer business code, which is zero when none is given.
 */
package com.raltedex.platform.exception

class BusinessException(var code: Int = 0, message: String) : Exception(message)
