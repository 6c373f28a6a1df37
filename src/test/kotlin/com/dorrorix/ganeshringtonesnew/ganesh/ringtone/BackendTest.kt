/*
 * Runs the ring list and the main screen against the Backend server, which starts before each
 * test. Checks the once-a-day rule: the first open of a day loads and stores the backend's songs,
 * later opens that day read the store, and a resume on a new day replaces both. Also checks that
 * pending counters and promoted-app taps are uploaded and cleared, and that a stopped backend
 * falls back to the stored songs.
 */
package com.dorrorix.ganeshringtonesnew.ganesh.ringtone

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.activity.MainActivity
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.activity.RingListActivity
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.database.DBOperation
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model.Datum
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.util.SP
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.util.util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackendTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The names the backend serves, in the order the list must show them.
     */
    private val catalogue = listOf("Morning Bells", "Temple Chime", "Soft Rain", "Evening Flute", "Ocean Waves", "Gentle Piano")

    @Before
    fun startBackend() = Backend.start()

    private fun openRingList(): List<String> {
        val activity = Robolectric.buildActivity(RingListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        idleUntil { rowTexts(list).isNotEmpty() }
        return rowTexts(list)
    }

    @Test
    fun ringListLoadsFromTheBackendFirstAndFromTheStoreTheSameDay() {
        assertEquals(catalogue, openRingList())
        assertEquals(catalogue, DBOperation.getRings().map { it.name })
        // The saved date is what makes a second open on the same day skip the backend.
        assertEquals(util.getcurrentDate(), SP[context]!!.getlastApicallDate(context))

        // The store now holds a song the backend lacks, which shows where the second open reads
        // from.
        DBOperation.saveRings(listOf(Datum("9", "Stored only", "", "", "", "0", "0")))
        assertEquals(listOf("Stored only"), openRingList())
    }

    @Test
    fun aResumeOnANewDayReplacesTheShownAndStoredSongsWithTheBackendsList() {
        // Marking today as already called makes the first open show only the stored song.
        SP[context]!!.saveApiCallDate(context, util.getcurrentDate())
        DBOperation.saveRings(listOf(Datum("9", "Stored only", "", "", "", "0", "0")))
        val screen = Robolectric.buildActivity(RingListActivity::class.java).setup()
        val list = screen.get().findViewById<RecyclerView>(R.id.recyclerview)
        idleUntil { rowTexts(list) == listOf("Stored only") }

        // A saved value other than today's date counts as a new day, so the resume fetches again.
        SP[context]!!.saveApiCallDate(context, "yesterday")
        screen.pause().resume()
        idleUntil { "Morning Bells" in rowTexts(list) }
        assertEquals(catalogue, rowTexts(list))
        assertEquals(catalogue, DBOperation.getRings().map { it.name })
    }

    @Test
    fun pendingCountersAreSentAndTheBackendCountsGrowByThem() {
        openRingList()
        val song = DBOperation.getRings().first { it.id == "3" }
        // Two downloads and one favourite leave pending counts of 2 and 1 for song 3, which the
        // next day's open sends with its request.
        repeat(2) { DBOperation.addDownlaodCount(context, song) }
        DBOperation.addOrRemoveFav(context, song)
        SP[context]!!.saveApiCallDate(context, "yesterday")

        openRingList()
        val after = DBOperation.getRings().first { it.id == "3" }
        // The backend adds the sent counts to its totals. The stored list is then replaced, which
        // clears the pending counters and keeps the favourite.
        assertEquals(song.download!!.toInt() + 2, after.download!!.toInt())
        assertEquals(song.favourite!!.toInt() + 1, after.favourite!!.toInt())
        assertTrue(DBOperation.getSendData().isEmpty())
        assertEquals(listOf("3"), DBOperation.getFavourites().map { it.id })
    }

    @Test
    fun promotedAppsFillTheStripAndTheirTapsAreUploadedOnTheNextOpen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val strip = main.get().findViewById<RecyclerView>(R.id.ads_app_rcview)
        idleUntil { main.get().findViewById<View>(R.id.adslayout).visibility == View.VISIBLE && strip.childCount == 2 }
        assertEquals(listOf("Daily Planner", "Photo Frames"), shownTexts(strip))

        // Tapping the second app opens its link and records one tap.
        strip.getChildAt(1).performClick()
        val opened = shadowOf(main.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://apps.example/app2", opened.dataString)
        assertEquals(1, DBOperation.getSendRefData().single().vcount)

        // The resume uploads the tap, after which the refreshed list holds both apps with no
        // pending taps.
        main.pause().resume()
        idleUntil { DBOperation.getSendRefData().isEmpty() && DBOperation.getRefData().size == 2 }
    }

    @Test
    fun withTheBackendDownTheRingListFallsBackToTheStoredSongs() {
        DBOperation.saveRings(listOf(Datum("9", "Stored only", "", "", "", "0", "0")))
        Backend.stop()
        // The finally block restarts Backend so that a failed assertion does not leave it down for
        // later tests.
        try {
            assertEquals(listOf("Stored only"), openRingList())
        } finally {
            Backend.start()
        }
    }
}
