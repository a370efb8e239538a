package com.raltedex.platform.entity.event

/***
 * Describe: 登录取消事件
 */
data class EventLoginCancel(val cancelCode:Int)
