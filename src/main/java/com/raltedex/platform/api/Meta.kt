/*
 * Paging data of an ApiResponse; next_url stays null when the server sends none.
 */
package com.raltedex.platform.api

data class Meta(val next_url: String? = null)
