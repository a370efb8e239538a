/*
 * Covers the app's helper code under Robolectric: Glide image loading through ImageLoader and
 * ExtendBindingAdapter, and ImageWatcherLoader's query parsing and blur. It also covers
 * GpsLocationHelper, the Room AppDatabase, ApkMD5Helper, UnzipFileTask, AlbumEntity,
 * ApiException's message, VisitTabNavigatorAdapter and TopSmoothScroller. Each test builds its own
 * views, activity or files in the app's cacheDir. setUp starts the server and calls
 * Glide.tearDown, so no Glide state carries over between tests. Rows is a fixed-size adapter
 * shared by the pager test and the scroll test.
 */
package com.raltedex.platform.helper

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import byc.imagewatcher.ImageWatcher
import com.bumptech.glide.Glide
import com.raltedex.platform.R
import com.raltedex.platform.binding.ExtendBindingAdapter
import com.raltedex.platform.entity.AlbumEntity
import com.raltedex.platform.entity.CityBean
import com.raltedex.platform.exception.ApiException
import com.raltedex.platform.idle
import com.raltedex.platform.server
import com.raltedex.platform.ui.adapter.VisitTabNavigatorAdapter
import com.raltedex.platform.ui.web.UnzipFileTask
import com.raltedex.platform.utils.UIUtils
import com.raltedex.platform.utils.glide.ImageLoader
import com.raltedex.platform.waitUntil
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.TimeUnit.SECONDS
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Helpers: images, binding adapters, location, Room, files, entities, lists. */
@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server
        // Glide.tearDown drops Glide's singleton, so a drawable cached by an earlier test cannot
        // satisfy a later load.
        Glide.tearDown()
    }

    /**
     * There are 50 rows of plain views, each px tall. -1 (MATCH_PARENT) is needed for ViewPager2,
     * which requires its pages to fill it. 100 gives the scroll test rows of a known height.
     */
    private class Rows(val px: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = 50
        override fun onCreateViewHolder(p: ViewGroup, t: Int) = object : RecyclerView.ViewHolder(View(p.context)) {}
        override fun onBindViewHolder(h: RecyclerView.ViewHolder, i: Int) {
            h.itemView.layoutParams = RecyclerView.LayoutParams(-1, px)
        }
    }

    @Test
    fun imageLoaderStartsEveryFormOfRequest() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val c: Context = a
        val views = List(5) { ImageView(a) }
        val url = "/none.png"
        val placeholder = ColorDrawable()
        // Each call uses a different overload or option set: a resource id with circle crop, an
        // error resource with a corner radius, blur, an explicit placeholder with a null error,
        // and the binding adapter. The check below only requires every view to hold some drawable
        // when the calls return.
        ImageLoader.load(c, R.drawable.def_net_error, views[0], circleCrop = true)
        ImageLoader.load(c, url, views[1], R.drawable.def_net_error, radius = 8f)
        ImageLoader.load(a, url, views[2], blurRadius = 5)
        ImageLoader.load(c, url, views[3], placeholder, null, circleCrop = null)
        with(ExtendBindingAdapter) { views[4].setImageUrl(url, true, placeholder, null, 8f, null) }
        views.forEach { assertNotNull(it.drawable) }
        // The binding adapter must set the very placeholder instance it was given.
        assertSame(placeholder, views[4].drawable)
    }

    @Test
    fun bindingAdaptersSelectShadeAndCapWidth() {
        with(ExtendBindingAdapter) {
            assertTrue(TextView(app).apply { setTextSelected(true) }.isSelected)
            val button = Button(app).apply { setGradientStartColor("#ff0000", "#0000ff") }
            assertTrue(button.paint.shader is LinearGradient)
            // The cap is UIUtils.dp2px(app, 100f). 500 is measured above it, so that width is
            // replaced by the cap. 50 is below it, so that view keeps WRAP_CONTENT (-2).
            val widths = listOf(500, 50).map { w ->
                View(app).apply {
                    layoutParams = ViewGroup.LayoutParams(-2, -2)
                    measure(makeMeasureSpec(w, EXACTLY), makeMeasureSpec(10, EXACTLY))
                    setMaxWidth(100f)
                }.layoutParams.width
            }
            assertEquals(listOf(UIUtils.dp2px(app, 100f), -2), widths)
        }
    }

    @Test
    fun imageWatcherBlursOnRequestAndForwards() {
        // getUrlList splits a url's query string into a key-to-value map.
        assertEquals(mapOf("showBlur" to "true", "w" to "2"), ImageWatcherLoader().getUrlList("a.jpg?showBlur=true&w=2"))
        val file = File(app.cacheDir, "half.png")
        // In this 8x8 RGB image, setRGB writes white (-1) into the 4x8 block starting at x=4,
        // leaving the left half black. A sharp load therefore reads black at pixel (0,0), while a
        // blur mixes in white and no longer gives pure black there.
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB).apply { setRGB(4, 0, 4, 8, IntArray(32) { -1 }, 0, 4) }, "png", file)
        // Only showBlur=true produces a blurred bitmap. showBlur=false and a url with no query
        // both load sharp. The missing file reports failure after onLoadStarted.
        val outcomes = listOf("half.png?showBlur=false", "half.png?showBlur=true", "none.png?w=1", "half.png").map { name ->
            val events = mutableListOf<String>()
            ImageWatcherLoader().load(app, Uri.parse("file://${app.cacheDir}/$name"), object : ImageWatcher.LoadCallback {
                override fun onResourceReady(resource: Drawable?) {
                    events += if ((resource as BitmapDrawable).bitmap.getPixel(0, 0) == Color.BLACK) "sharp" else "blurred"
                }
                override fun onLoadFailed(errorDrawable: Drawable?) { events += "failed" }
                override fun onLoadStarted(placeholder: Drawable?) { events += "started" }
            })
            // Every load reports started first and then exactly one outcome, so two events mean
            // the load has finished.
            waitUntil { events.size == 2 }
            events
        }
        assertEquals(listOf(listOf("started", "sharp"), listOf("started", "blurred"), listOf("started", "failed"), listOf("started", "sharp")), outcomes)
    }

    @Test
    fun gpsFailsWithoutProviderOrPermissionAndReturnsTheFix() {
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        // With the Unconfined dispatcher, getCurrentLocation runs on this thread up to its first
        // suspension. A failure thrown before suspending is therefore already recorded when async
        // returns.
        fun locate() = CoroutineScope(Dispatchers.Unconfined).async { GpsLocationHelper(app).getCurrentLocation() }
        val perms = shadowOf(app)
        perms.grantPermissions(ACCESS_FINE_LOCATION)
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        // With both providers off, the helper fails with this message even though permission is
        // granted.
        assertEquals("No location provider enabled", locate().getCompletionExceptionOrNull()?.message)
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        perms.denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        // With a provider on but both location permissions denied, the failure is a
        // SecurityException.
        assertTrue(locate().getCompletionExceptionOrNull() is SecurityException)
        perms.grantPermissions(ACCESS_COARSE_LOCATION)
        // Coarse permission alone lets the request proceed. The deferred stays pending until a
        // location arrives.
        val fix = locate()
        assertFalse(fix.isCompleted)
        lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.2; longitude = 121.5 })
        // idle runs the queued main-looper work that hands the simulated location to the waiting
        // coroutine.
        idle()
        assertEquals(121.5, fix.getCompleted().longitude, 0.0)
    }

    @Test
    fun databaseStoresCitiesInWordDatabase() {
        // Clears AppDatabase's cached static instance through reflection, so getDatabase builds a
        // fresh database for this test.
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val dao = AppDatabase.getDatabase(app).cityDao()
        var found: CityBean? = null
        // The insert and the query run on another thread that is joined before asserting, because
        // Room rejects main-thread queries unless configured otherwise.
        thread {
            dao.insertAll(listOf(CityBean(1, "上海", "310000"), CityBean(2, "杭州", "330100")))
            found = dao.findByCode("330100")
        }.join()
        assertEquals(CityBean(2, "杭州", "330100"), found)
        assertTrue(app.getDatabasePath("word_database").exists())
    }

    @Test
    fun md5IsPaddedHexOrNullForMissingFile() {
        val file = File(app.cacheDir, "x").apply { writeText("x15") }
        // The digest of "x15" begins with a 0 digit, so this checks that each byte is written as
        // two hex characters and the result stays 32 long.
        assertEquals("0e39f3f6373d84e769136923b2a7cef5", ApkMD5Helper.getMD5(file.path))
        // A path that cannot be read yields null instead of an exception.
        assertNull(ApkMD5Helper.getMD5("/missing/x"))
    }

    @Test
    fun unzipSkipsEntriesLeavingTheTarget() {
        val zip = File(app.cacheDir, "a.zip")
        // The archive holds one entry whose ../ name climbs out of the target and one normal
        // nested entry. Each entry's content is its own name.
        ZipOutputStream(zip.outputStream()).use { z ->
            for (name in listOf("../evil", "d/ok.txt")) {
                z.putNextEntry(ZipEntry(name))
                z.write(name.toByteArray())
            }
        }
        // The task still returns true. The nested entry is written under out/d, and nothing lands
        // in cacheDir, which is the parent of out.
        assertTrue(UnzipFileTask(zip, File(app.cacheDir, "out"))())
        assertEquals("d/ok.txt", File(app.cacheDir, "out/d/ok.txt").readText())
        assertFalse(File(app.cacheDir, "evil").exists())
    }

    @Test
    fun entitiesParcelClassifyAndFormat() {
        val album = AlbumEntity("c", 7, "t", "u", 5, 1)
        val parcel = Parcel.obtain().apply { album.writeToParcel(this, 0); setDataPosition(0) }
        // AlbumEntity is written to the parcel and read back; the round trip is judged by
        // comparing toString output.
        assertEquals(album.toString(), AlbumEntity.createFromParcel(parcel).toString())
        // url_type maps as follows: 0 is a plain image, 1 matches none of the three flags, 2 is a
        // private image, 3 is a video and 5 is a private video.
        val kinds = listOf(0, 1, 2, 3, 5).map {
            AlbumEntity(url_type = it).run { (if (isPrivate) "P" else "") + (if (isVideo) "V" else "") + (if (isImage) "I" else "") }
        }
        assertEquals(listOf("I", "", "PI", "V", "PV"), kinds)
        // localizedMessage puts the code in 【】 ahead of the message.
        assertEquals("【404】服务不存在", ApiException("404", "服务不存在").localizedMessage)
    }

    @Test
    fun tabTitlesMoveThePagerOrReselect() {
        val pager = ViewPager2(app).apply { adapter = Rows(-1) }
        val tabs = VisitTabNavigatorAdapter(listOf("全部", "待付款", "进行中"), pager)
        var reselected = -1
        tabs.setOnReSelectedListener { reselected = it }
        (tabs.getTitleView(app, 2) as View).performClick()
        assertEquals(2 to -1, pager.currentItem to reselected)
        (tabs.getTitleView(app, 2) as View).performClick()
        assertEquals(2 to 2, pager.currentItem to reselected)
    }

    @Test
    fun topSmoothScrollerSnapsItemToTop() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(a).apply { layoutManager = LinearLayoutManager(a); adapter = Rows(100) }
        a.setContentView(list)
        // idle lets the list lay out its first rows before the scroll starts.
        idle()
        list.layoutManager!!.startSmoothScroll(TopSmoothScroller(a).apply { targetPosition = 20 })
        // The smooth scroll animates on the main looper. Advancing its clock five seconds lets the
        // scroll run to the end.
        shadowOf(Looper.getMainLooper()).idleFor(5, SECONDS)
        // TopSmoothScroller must bring the target row's top flush with the list's top, at 0,
        // rather than stopping as soon as the row is visible.
        assertEquals(0, list.findViewHolderForAdapterPosition(20)!!.itemView.top)
    }
}
