package com.raltedex.platform.ui.web

import com.google.gson.reflect.TypeToken

/**
 * 同步 SDK 跳转首页 URL 列表类型。
 *
 * 用于 Gson 解析 SDK 跳转首页的 URL 列表。
 */
class SyncSdkJumpHomeUrlsListType : TypeToken<List<String?>?>()
