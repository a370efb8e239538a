package com.raltedex.platform

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.raltedex.platform.store.SharedPrefs
import com.raltedex.platform.stubserver.ApiStubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Runs the app in Robolectric, its host: the API stand-in server on loopback, the launcher activity
 * (or -Dstart=ActivityName / -Dstart=app://... ), every activity the app starts in turn; then prints
 * the texts of each window on screen and writes a PNG of it. -Duser='{"id":...}' stores a logged-in
 * user first.
 *   mvn -q test -Dtest=RunApp [-Dstart=HomeActivity] [-Duser='{"id":"u1"}'] [-DrunMillis=4000]
 * Not part of the test run (surefire excludes it).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class RunApp {
    private val app = RuntimeEnvironment.getApplication()
    private val running = mutableListOf<ActivityController<out Activity>>()

    @Test
    fun run() {
        println("RUN: API stand-in server at ${ApiStubServer.shared.baseUrl}")
        System.getProperty("user")?.let { SharedPrefs.instance.user = it }
        val start = System.getProperty("start").orEmpty()
        launch(
            when {
                start.isEmpty() -> app.packageManager.getLaunchIntentForPackage(app.packageName)!!
                "://" in start -> Intent(Intent.ACTION_VIEW, Uri.parse(start)).setPackage(app.packageName)
                else -> Intent().setClassName(app, app.packageManager
                    .getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities
                    .first { it.name == start || it.name.endsWith(".$start") }.name)
            }
        )
        val end = System.currentTimeMillis() + (System.getProperty("runMillis") ?: "4000").toLong()
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.let { launch(it) }
            running.filter { it.get().isFinishing }.forEach { it.pause().stop().destroy(); running.remove(it) }
            Thread.sleep(20)
        }
        val windows = WindowManagerGlobal.getInstance()
        windows.viewRootNames.map { windows.getRootView(it) }.filter { it.isShown && it.width > 0 }
            .forEachIndexed { i, root ->
                println("RUN: window $i ${root.width}x${root.height}")
                dump(root, 1)
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                val png = File("target/run/window-$i.png").absoluteFile
                png.parentFile.mkdirs()
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("RUN: window $i -> $png")
            }
    }

    private fun launch(intent: Intent) {
        val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
        if (info == null || info.packageName != app.packageName) {
            println("RUN: leaves the app: $intent")
            return
        }
        println("RUN: starts ${info.name} ${intent.dataString ?: intent.extras?.let { b -> b.keySet().associateWith { b.get(it) } } ?: ""}")
        @Suppress("UNCHECKED_CAST")
        running += Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, intent).setup()
    }

    private fun dump(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        val text = (view as? TextView)?.text?.takeIf { it.isNotBlank() }
        if (text != null) println("RUN: ${"  ".repeat(depth)}${view.javaClass.simpleName} \"$text\"")
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), depth + 1)
    }
}
