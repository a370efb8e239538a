/*
 * The services/{id} answer. Every field has a default, so Gson leaves missing fields null and a
 * missing price at 0.
 */
package com.raltedex.platform.entity

data class ServiceDetailEntity(
    val main_pic_url: String? = null,
    val service_name: String? = null,
    val price_tags: String? = null,
    /** In cents. */
    val price: Int = 0,
    val description: String? = null,
    val order_notice: String? = null
)
