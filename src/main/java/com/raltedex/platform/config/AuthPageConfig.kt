/*
 * Contract for setting up an auth page, freeing it and resuming.
 */
package com.raltedex.platform.config

interface AuthPageConfig {

    /**
     * 配置授权页
     */
    fun configAuthPage()

    fun release()

    fun onResume()
}
