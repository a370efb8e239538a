/*
 * One service of the services list; ProductListAdapter opens its detail screen by id.
 */
package com.raltedex.platform.entity

data class ProductEntity(
    val id: String,
    val service_name: String,
    val main_pic_url: String?,
    /** In cents. */
    val price: Int,
    val price_tags: String?
)
