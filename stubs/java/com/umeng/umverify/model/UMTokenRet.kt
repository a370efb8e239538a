// Stands in for the Umeng one-click login SDK's parsed result; absent fields read as "".
package com.umeng.umverify.model

import org.json.JSONObject

class UMTokenRet(val code: String, val msg: String, val token: String) {
    companion object {
        fun fromJson(json: String): UMTokenRet =
            JSONObject(json).run { UMTokenRet(optString("code"), optString("msg"), optString("token")) }
    }
}
