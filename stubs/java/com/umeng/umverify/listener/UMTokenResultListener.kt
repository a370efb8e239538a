// Stands in for the Umeng one-click login SDK's result listener.
package com.umeng.umverify.listener

interface UMTokenResultListener {
    fun onTokenSuccess(s: String)
    fun onTokenFailed(s: String)
}
