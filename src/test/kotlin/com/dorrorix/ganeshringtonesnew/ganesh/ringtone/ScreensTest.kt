/*
 * Robolectric tests that drive the app's screens and check what each one shows, which intents it
 * starts and what it changes in the database or on disk. Each test first stores its fixtures
 * through DBOperation or as files, then builds the activity with setup(). It then uses idleUntil
 * to run the main looper until asynchronous work has landed before it asserts. The shared fixtures
 * are apps, two promoted apps, and songs, six ring entries. The @Before step runs before every
 * test, so no test hits the network unless it removes that state.
 */
package com.dorrorix.ganeshringtonesnew.ganesh.ringtone

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.activity.*
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.database.DBOperation
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.fragement.SlideshowDialogFragment
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model.Datum
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model.RData
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.util.SP
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.util.util
import com.google.android.material.navigation.NavigationView
import java.io.File
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * The Robolectric application, used for preferences, file paths and intents in every test.
     */
    private val ctx: Context = RuntimeEnvironment.getApplication()
    /**
     * Two promoted apps; their ids r1 and r2 and their titles are what promotedAppsStrip and the
     * ring list assert on.
     */
    private val apps = listOf(RData("r1", "App One", "", "https://apps.example/one"), RData("r2", "App Two", "", "https://apps.example/two"))
    private val songs = (0..5).map { Datum("s$it", "Song $it" + if (it < 2) " Aarti" else "", "", "file:///img/${it % 2}.jpg") }

    // Both backend calls are marked done for today, so the screens keep the test's own data.
    @Before
    fun today() {
        // The !! makes setup fail at once if SP returns no instance, rather than letting a test
        // run against live backend calls.
        SP[ctx]!!.saveRefApiCallDate(ctx, util.getcurrentDate())
        SP[ctx]!!.saveApiCallDate(ctx, util.getcurrentDate())
    }

    /**
     * Pops the next intent the activity started, or null if there is none; since each call
     * consumes one, calling it right after each click pairs every action with its own intent.
     */
    private fun next(a: Activity) = shadowOf(a).nextStartedActivity
    /**
     * Gives null for a position that is not laid out, and then the !! throws, so callers wait with
     * idleUntil first; position -1 fails the same way.
     */
    private fun row(rv: RecyclerView, i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * True only when the adapter holds exactly n items and at least one row is attached; for
     * example, an empty adapter with n = 2 gives false.
     */
    private fun rvLaidOut(rv: RecyclerView, n: Int) = rv.adapter?.itemCount == n && rv.childCount > 0

    @Test
    fun tilesDrawerAndBack() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val grid = main.findViewById<RecyclerView>(R.id.recyclerview_dashboard)
        // The dashboard has four tiles, and the tiles are clicked only once all four are attached.
        idleUntil { grid.childCount == 4 }
        // Clicks tiles 0 to 3 in order, keeping the intent each one starts.
        val opened = (0..3).map { row(grid, it).performClick(); next(main) }
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        // drawer[i] holds the intent for the i-th id in this list, so index 3 is the download
        // entry and index 6 is the send entry.
        val drawer = listOf(R.id.nav_camera, R.id.nav_gallery, R.id.nav_editor, R.id.nav_download, R.id.nav_more, R.id.nav_share, R.id.nav_send)
            .map { main.onNavigationItemSelected(menu.findItem(it)); next(main) }
        // The camera, gallery and editor entries must match tiles 0, 2 and 1. Components are
        // compared directly, and extras are compared through their string form.
        for ((i, expected) in listOf(opened[0], opened[2], opened[1]).withIndex()) {
            assertEquals(expected.component, drawer[i].component)
            assertEquals(expected.extras?.toString(), drawer[i].extras?.toString())
        }
        // Tiles 0 and 3 both open the ring list: tile 0 sends "main" as fromactivity, and tile 3
        // sends the isFav flag instead.
        assertEquals(RingListActivity::class.java.name, opened[0].component!!.className)
        assertEquals("main", opened[0].getStringExtra("fromactivity"))
        assertEquals(SelectImageActivity::class.java.name, opened[1].component!!.className)
        assertEquals(GalleryActivity::class.java.name, opened[2].component!!.className)
        assertEquals("gallery", opened[2].getStringExtra("fromactivity"))
        assertEquals(RingListActivity::class.java.name, opened[3].component!!.className)
        assertTrue(opened[3].getBooleanExtra("isFav", false))
        assertEquals(DownloadListActivity::class.java.name, drawer[3].component!!.className)
        // The "more" entry opens the developer's store page.
        assertEquals(Intent.ACTION_VIEW, drawer[4].action)
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Developer", drawer[4].dataString)
        // The share entry wraps an ACTION_SEND in a chooser. Its text must link to this package's
        // store page and carry no leading or trailing whitespace.
        assertEquals(Intent.ACTION_CHOOSER, drawer[5].action)
        val send = drawer[5].getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val shared = send.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(shared.contains("details?id=" + main.packageName))
        assertEquals(shared.trim(), shared)
        assertTrue(shared.startsWith("Let me recommend"))
        assertEquals(Intent.ACTION_VIEW, drawer[6].action)
        assertEquals("https://apps.example/policy/privacy_policy_gr.html", drawer[6].dataString)

        // Back does not finish the activity at first: it shows a rating dialog, and only that
        // dialog's negative button leads to finishing.
        main.onBackPressed()
        val rate = ShadowAlertDialog.getLatestAlertDialog()!!
        assertTrue(rate.isShowing)
        assertFalse(main.isFinishing)
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleUntil { main.isFinishing }
    }

    @Test
    fun promotedAppsStrip() {
        // The promoted apps must be in the database before the activity is built.
        DBOperation.saveRefData(apps)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val strip = main.findViewById<View>(R.id.adslayout)
        val rv = main.findViewById<RecyclerView>(R.id.ads_app_rcview)
        idleUntil { strip.visibility == View.VISIBLE && rvLaidOut(rv, 2) }
        // Sorted because the order of the strip is not part of what is checked.
        assertEquals(listOf("App One", "App Two"), shownTexts(strip).sorted())
        // Finds App Two's row position whatever order the adapter uses.
        val tapped = (0..1).first { (row(rv, it).findViewById<TextView>(R.id.title)).text == "App Two" }
        row(rv, tapped).performClick()
        // A tap adds one view for that app to the data waiting to be sent, and leaves r1 out of it
        // entirely.
        assertEquals(listOf("r2" to 1), DBOperation.getSendRefData().map { it.id to it.vcount })
        val link = next(main)
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://apps.example/two", link.dataString)

        DBOperation.deleteRefData()
        // The strip hides once the stored apps are gone and the activity passes through pause and
        // resume.
        controller.pause().resume()
        idleUntil { strip.visibility == View.GONE }
    }

    @Test
    fun galleryOpensSlideshowAtTappedImage() {
        // Six songs with two distinct image urls, so the gallery expects two rows.
        DBOperation.saveRings(songs)
        val start = Intent(ctx, GalleryActivity::class.java).putExtra("fromactivity", "gallery")
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, start).setup().get()
        val rv = gallery.findViewById<RecyclerView>(R.id.recyclerview)
        idleUntil { rvLaidOut(rv, 2) && rv.childCount == 2 }
        // Taps the second image, which the slideshow must open at.
        row(rv, 1).performClick()
        val fm = gallery.supportFragmentManager
        // The fragment is found by its tag, and the test waits for its view so that the pager can
        // be read.
        idleUntil { fm.findFragmentByTag("slideshow")?.view != null }
        val slideshow = fm.findFragmentByTag("slideshow") as SlideshowDialogFragment
        // The "data" argument carries the two distinct urls; they are sorted because the order is
        // not asserted.
        val shown = slideshow.requireArguments().getStringArrayList("data")!!
        assertEquals(listOf("file:///img/0.jpg", "file:///img/1.jpg"), shown.sorted())
        val pager = slideshow.requireView().findViewById<ViewPager>(R.id.viewpager)
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun downloadsListAndDelete() {
        // The folder the downloads screen lists; mkdirs leaves an existing folder as it is.
        val dir = File(util.downlpoadMusicPath(ctx)).apply { mkdirs() }
        listOf("one.mp3", "two.mp3").forEach { File(dir, it).writeText("x") }
        val downloads = Robolectric.buildActivity(DownloadListActivity::class.java).setup().get()
        val rv = downloads.findViewById<RecyclerView>(R.id.recyclerview)
        val none = downloads.findViewById<TextView>(R.id.tv_norecords)
        // Reads titles in adapter order, so every row must be laid out first.
        fun names() = (0 until rv.adapter!!.itemCount).map { row(rv, it).findViewById<TextView>(R.id.title).text.toString() }
        fun delete(name: String) {
            row(rv, names().indexOf(name)).findViewById<View>(R.id.delete).performClick()
            // The delete only happens after the confirmation dialog's positive button is pressed.
            ShadowAlertDialog.getLatestAlertDialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idleUntil { !File(dir, name).exists() }
        }
        idleUntil { rvLaidOut(rv, 2) }
        assertEquals(listOf("one.mp3", "two.mp3"), names().sorted())
        // The no-records label stays hidden while files exist.
        assertEquals(View.GONE, none.visibility)

        delete("one.mp3")
        idleUntil { rvLaidOut(rv, 1) }
        assertEquals(listOf("two.mp3"), names())

        delete("two.mp3")
        // Both files are removed from disk, not just from the list.
        assertEquals(emptyList<String>(), dir.list()!!.toList())
        // When the list is empty, the label is shown in place of the list.
        idleUntil { none.visibility == View.VISIBLE }
        assertEquals(View.GONE, rv.visibility)
        assertEquals("No records", none.text.toString())
    }

    @Test
    fun photoScreenShowsPickedImage() {
        val photo = Robolectric.buildActivity(SelectImageActivity::class.java).setup().get()
        // The pick button must ask for any image type through ACTION_GET_CONTENT.
        photo.findViewById<View>(R.id.btn_pick).performClick()
        val pick = next(photo)
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        assertEquals("image/*", pick.type)
        // A resource uri: a file or content uri would need java.io opened to Robolectric on JDK 17.
        val picked = Uri.parse("android.resource://${ctx.packageName}/${R.drawable.wallpaper}")
        val img = photo.findViewById<ImageView>(R.id.img)
        assertNull(img.drawable)
        // Hands the picked uri back as an OK result to the same request intent, after which the
        // screen shows it.
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picked))
        assertNotNull(img.drawable)
    }

    @Test
    fun ringListKeepsEverySongAndSearches() {
        DBOperation.saveRings(songs)
        DBOperation.saveRefData(apps)
        val list = Robolectric.buildActivity(RingListActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.recyclerview)
        idleUntil { rv.adapter != null }
        // rowTexts binds every position, so all rows are read, even those off screen.
        val all = rowTexts(rv)
        // Nine rows: a promoted app at positions 0, 4 and 8, alternating App One, App Two, App
        // One, and the six songs in the rest.
        assertEquals(listOf("App One", "App Two", "App One"), all.slice(listOf(0, 4, 8)))
        // The song names happen to be in sorted order already, so this checks that none is lost or
        // repeated.
        assertEquals(songs.map { it.name }, all.filterIndexed { i, _ -> i % 4 != 0 }.sorted())

        val search = list.findViewById<SearchView>(R.id.searchview)
        fun query(text: String): List<String?> {
            val before = rv.adapter
            // Sets the text without submitting; the test then waits until the list gets a new
            // adapter and reads only the song rows.
            search.setQuery(text, false)
            idleUntil { rv.adapter !== before }
            return rowTexts(rv).filterIndexed { i, _ -> i % 4 != 0 }.sorted()
        }
        // "aarti" in lower case finds both "Aarti" songs, and the list keeps an app row at 0, so
        // it holds 3 items.
        assertEquals(listOf("Song 0 Aarti", "Song 1 Aarti"), query("aarti"))
        assertEquals(3, rv.adapter!!.itemCount)
        // An empty query brings back all six songs and their three app rows.
        assertEquals(songs.map { it.name }, query(""))
        assertEquals(9, rv.adapter!!.itemCount)
    }

    @Test
    fun ringListWithNoConnectionSaysSoAndLeavesNoWaitDialog() {
        // With no active network, the ring list must show its connection message.
        shadowOf(ctx.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        Robolectric.buildActivity(RingListActivity::class.java).setup()
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("Please check your internet connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // No ProgressDialog may remain showing after the connection message appears.
        assertFalse(ShadowDialog.getShownDialogs().any { it is ProgressDialog && it.isShowing })
    }
}
