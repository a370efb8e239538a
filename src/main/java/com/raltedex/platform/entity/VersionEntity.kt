/*
 * The app/version answer: a version code and name with a download URL.
 */
package com.raltedex.platform.entity

data class VersionEntity(val version_code: Int, val version_name: String, val download_url: String)
