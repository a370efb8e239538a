// Stands in for the Sophix hotfix SDK: there is no patch server, so no patch is ever loaded; queries are counted.
package com.taobao.sophix

class SophixManager private constructor() {
    var patchQueries = 0

    fun queryAndLoadNewPatch() {
        patchQueries++
    }

    companion object {
        private val instance = SophixManager()
        fun getInstance(): SophixManager = instance
    }
}
