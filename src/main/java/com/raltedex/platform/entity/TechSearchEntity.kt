/*
 * The technicians/search answer, holding its users in a MutableList.
 */
package com.raltedex.platform.entity

data class TechSearchEntity(val users: MutableList<UserEntity>)
