/*
 * Carries a login token; ConsumerWebActivity passes it as JSON to the page's onLoginSuccess.
 */
package com.raltedex.platform.entity.event

data class EventLoginSuccess(val token: String)
