/*
 * A notification with an id and an optional image URL.
 */
package com.raltedex.platform.entity

data class Notify(val id: String, val image_url: String?)
