package com.raltedex.platform.upgrade

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.core.content.pm.PackageInfoCompat
import com.raltedex.platform.api.Api
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

object UpgradeManager {
    private var dialog: AlertDialog? = null

    /** Asks the server for the latest version and offers it when it is newer than this app. */
    fun showUpgradeDialog(activity: Activity) {
        Api.instance.appVersion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val version = response.data
                val current = PackageInfoCompat.getLongVersionCode(activity.packageManager.getPackageInfo(activity.packageName, 0))
                val showing = dialog?.let { it.isShowing && it.ownerActivity?.isDestroyed == false } == true
                if (!response.isOk() || version.version_code <= current || activity.isFinishing || showing) return@subscribe
                dialog = AlertDialog.Builder(activity)
                    .setTitle("发现新版本 ${version.version_name}")
                    .setMessage("新版本已发布，更新后体验更佳。")
                    .setPositiveButton("立即更新") { _, _ ->
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(version.download_url)))
                    }
                    .setNegativeButton("稍后", null)
                    .show()
                    .apply { setOwnerActivity(activity) }
            }, { Timber.e(it, "version check failed") })
    }
}
