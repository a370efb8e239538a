/*
 * The data of the orders endpoint: one page of order rows.
 */
package com.raltedex.platform.entity

data class SimpleOrderListEntity(val orders: List<OrderListEntity>)
