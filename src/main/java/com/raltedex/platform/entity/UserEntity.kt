package com.raltedex.platform.entity

import com.google.gson.Gson
import com.raltedex.platform.store.SharedPrefs

/**
 * The logged-in user, and also each technician in the lists.
 */
data class UserEntity(
    val id: String = "",
    val username: String? = null,
    val avatar_url: String? = null,
    val phone_number: String? = null
) {
    fun userId(): String = id

    companion object {
        /**
         * The stored logged-in user, or an empty UserEntity when nobody is logged in.
         */
        val instance: UserEntity
            get() = SharedPrefs.instance.user?.let { Gson().fromJson(it, UserEntity::class.java) } ?: UserEntity()

        fun isLogin(): Boolean = !SharedPrefs.instance.user.isNullOrEmpty()
    }
}
