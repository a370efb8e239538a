/*
 * One order row of the orders answer; price is in cents, and OrderListAdapter shows it divided by
 * 100.
 */
package com.raltedex.platform.entity

data class OrderListEntity(
    val id: String,
    val order_no: String,
    val service_name: String,
    val status: Int,
    val status_text: String,
    /** In cents. */
    val price: Int,
    val tech_name: String?,
    val created_at: String
)
