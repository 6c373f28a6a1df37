/*
 * Drives the ring list and the player screen under Robolectric against the Backend server. Covers
 * playback, navigation, favourites, downloads, set-as actions and cut-short fetches. setUp
 * registers playable media for the track files and collects every MediaPlayer created. open taps a
 * song in the real list and builds RingToneActivity from the intent it started. playing waits
 * until a song is fetched into the track folder, playing and shown with its counts. Each test then
 * taps controls and checks files, toasts, started intents, Media Store writes and DBOperation's
 * pending counters.
 */
package com.dorrorix.ganeshringtonesnew.ganesh.ringtone

import android.app.AppOpsManager
import android.content.ContentUris
import android.content.Intent
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.activity.RingListActivity
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.activity.RingToneActivity
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.database.DBOperation
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model.Datum
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.util.SP
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.util.util
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every player the app creates, in order; the checks expect exactly one.
     */
    private val players = ArrayList<MediaPlayer>()
    /**
     * The list the ring list passed in its intent, set by open. The player's previous and next
     * buttons move through it by index.
     */
    private lateinit var songs: List<Datum>

    @Before
    fun setUp() {
        Backend.start()
        // The device's part: every file the player may be handed can be played.
        (1..6).forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track("$it").path), ShadowMediaPlayer.MediaInfo(30500, 0)) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
    }

    /**
     * Where the app keeps a fetched track: the rings folder, with the song id as the file name.
     */
    private fun track(id: String) = File(SP.getFilePATH(app), id)
    /**
     * The bytes served for a song, read from the stubs folder by the last path segment of its URL.
     */
    private fun served(song: Datum) = File("stubs/files/" + song.ringurl!!.substringAfterLast('/')).readBytes()
    private fun RingToneActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun RingToneActivity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun icon(a: RingToneActivity) = shadowOf(a.findViewById<ImageView>(R.id.ivfavorite).drawable).createdFromResId

    // The ring list as a person sees it, a tap on the song's row, and the player the list starts.
    private fun open(name: String): RingToneActivity {
        val list = Robolectric.buildActivity(RingListActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerview)
        idleUntil { name in shownTexts(rows) }
        (0 until rows.childCount).map(rows::getChildAt).first { it is TextView && it.text == name }.performClick()
        val intent = shadowOf(list).nextStartedActivity
        songs = intent.getSerializableExtra("list") as List<Datum>
        // onResume calls start() on a player with no source while the fetch is pending: a device answers
        // with an error event, Robolectric 4.18.1 throws instead, so the fetch lands before onResume.
        val player = Robolectric.buildActivity(RingToneActivity::class.java, intent).create()
        // Only create has run at this point. The wait lets the fetched track reach the single
        // player.
        idleUntil { players.single().isPlaying }
        return player.start().postCreate(null).resume().visible().get().also { playing(it, songs.indexOfFirst { s -> s.name == name }) }
    }

    // Waits until song i is fetched from the backend, playing, and shown with its counts.
    private fun playing(a: RingToneActivity, i: Int) {
        val song = songs[i]
        val file = track(song.id!!)
        // All three must hold together: the title shows the song, the one player is playing, and
        // its source is this song's track file.
        idleUntil { a.text(R.id.lbl_count) == song.name && players.single().isPlaying && shadowOf(players.single()).dataSource == DataSource.toDataSource(file.path) }
        assertArrayEquals(served(song), file.readBytes())
        // The shown counts are the backend totals as sent, before any local change.
        assertEquals(song.download, a.text(R.id.download_cnt))
        assertEquals(song.favourite, a.text(R.id.fav_cnt))
    }

    @Test
    fun aTapOnASongFetchesAndPlaysItAndNextPreviousMoveToItsNeighbours() {
        val a = open("Temple Chime")
        a.tap(R.id.btn_prev)
        playing(a, 0)
        a.tap(R.id.btn_next)
        playing(a, 1)
        a.tap(R.id.btn_next)
        playing(a, 2)
        // One full play of the current track, past its end: one ticker runs, so one full view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        // Only the third song played past its 30.5-second end, so its a_fullview is exactly 1.
        assertEquals(1, DBOperation.getSendData().single { it.id == songs[2].id }.a_fullview)
    }

    @Test
    fun theFavouriteToggleChangesIconAndCountBothWays() {
        val a = open("Temple Chime")
        // The backend's favourite total for Temple Chime. The shown count moves one up, then back.
        val count = songs[1].favourite!!.toInt()
        assertEquals(R.drawable.ic_baseline_favorite_border_24, icon(a))
        a.tap(R.id.ivfavorite)
        assertEquals(R.drawable.ic_baseline_favorite_24, icon(a))
        assertEquals("${count + 1}", a.text(R.id.fav_cnt))
        assertEquals(listOf("2"), DBOperation.getFavourites().map { it.id })
        a.tap(R.id.ivfavorite)
        assertEquals(R.drawable.ic_baseline_favorite_border_24, icon(a))
        assertEquals("$count", a.text(R.id.fav_cnt))
        assertEquals(listOf<String>(), DBOperation.getFavourites().map { it.id })
    }

    @Test
    fun aFetchCutShortLeavesNoFileSoTheTrackIsFetchedAgain() {
        val server = ServerSocket(0)
        // A one-shot server that reads the request headers, promises 8192 bytes, sends only 4096
        // and closes.
        thread {
            server.accept().use {
                val request = it.getInputStream().bufferedReader()
                while (!request.readLine().isNullOrEmpty()) {}
                it.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 8192\r\n\r\n".toByteArray() + ByteArray(4096))
            }
        }
        val song = Datum("7", "Cut short", "http://127.0.0.1:${server.localPort}/7.mp3", "", "", "0", "0")
        // Built straight from an intent, without the ring list, so the player fetches from this
        // server.
        val intent = Intent(app, RingToneActivity::class.java).putExtra("ringid", "7").putExtra("list", arrayListOf(song))
        val a = Robolectric.buildActivity(RingToneActivity::class.java, intent).create().get()
        idleUntil { a.findViewById<View>(R.id.apiprogressbar).visibility == View.GONE }
        server.close()
        // The partial download must leave no track file, so that a later open fetches the track
        // again.
        assertFalse(track("7").exists())
    }

    @Test
    fun downloadAsksThenCopiesTheFileAndRaisesTheCount() {
        val a = open("Temple Chime")
        val count = songs[1].download!!.toInt()
        val copy = File(util.downlpoadMusicPath(a), "Temple Chime.mp3")
        a.tap(R.id.ivdownload)
        // The tap only asks. Nothing is copied until the dialog's watch button is pressed.
        assertFalse(copy.exists())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.watch).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Download successfully at :" + util.downlpoadMusicPath(a) }
        // The copy sits in the app's Downloads subfolder, is named after the song, and holds the
        // served bytes.
        assertArrayEquals(served(songs[1]), copy.readBytes())
        assertEquals("${count + 1}", a.text(R.id.download_cnt))
    }

    // The write-settings grant (the device's part), then the options menu's set-as dialog.
    private fun setAsEntries(a: RingToneActivity): RecyclerView {
        shadowOf(a.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), a.packageName, AppOpsManager.MODE_ALLOWED)
        shadowOf(a).clickMenuItem(R.id.action_settings)
        // The set-as dialog is the latest one shown, and its list holds the entries.
        return ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview)
    }

    @Test
    fun setAsRingtoneAlarmNotificationAndShareCopyIntoTheMediaStoreAndCount() {
        val a = open("Temple Chime")
        // With no media provider, Robolectric's insert answers <table uri>/<n-th insert>.
        val stored = (1..4).map { ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, it.toLong()) }
        // Captures the bytes written to each stored Uri for comparison with the served track.
        val streams = stored.map { uri -> ByteArrayOutputStream().also { shadowOf(a.contentResolver).registerOutputStream(uri, it) } }
        val types = listOf(RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION)
        // Positions 0 to 2 set the ringtone, alarm and notification in that order; position 3
        // shares.
        for (i in 0..3) {
            val entries = setAsEntries(a)
            // A fresh dialog opens each time, and its four rows must be laid out before a holder
            // can be found.
            idleUntil { entries.childCount == 4 }
            assertEquals(listOf("Ringtone", "Alarm", "Notification", "Share"), shownTexts(entries))
            entries.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            if (i < 3) {
                // The default of the matching type must point at the row just inserted.
                idleUntil { RingtoneManager.getActualDefaultRingtoneUri(a, types[i]) == stored[i] }
            } else {
                idleUntil { shadowOf(a).peekNextStartedActivity() != null }
                val chooser = shadowOf(a).nextStartedActivity
                // Share goes through a chooser that wraps an ACTION_SEND with the stored Uri as
                // its stream.
                val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
                assertEquals(listOf(Intent.ACTION_CHOOSER, Intent.ACTION_SEND, stored[3]), listOf(chooser.action, send.action, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)))
            }
            assertArrayEquals(served(songs[1]), streams[i].toByteArray())
        }
        val counted = DBOperation.getSendData().single { it.id == "2" }
        assertEquals(listOf(1, 1, 1, 1), listOf(counted.a_settone, counted.a_alarm, counted.a_notification, counted.a_share))
    }

    @Test
    fun withNoFileYetDownloadAndSetAsSayTheFileIsStillDownloading() {
        val a = open("Temple Chime")
        val still = "The file is still in the downloading progress, please try again later."
        // Next starts the next song's fetch; its answer waits for the main looper, not run here.
        a.tap(R.id.btn_next)
        // The next song has no file yet, which is the case both actions must refuse.
        assertFalse(track(songs[2].id!!).exists())
        a.tap(R.id.ivdownload)
        assertEquals(still, ShadowToast.getTextOfLatestToast())
        // Cleared so that the next check cannot pass on the earlier toast.
        ShadowToast.reset()
        val entries = setAsEntries(a)
        // Laid out by hand: running the main looper would deliver the fetch.
        entries.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST))
        entries.layout(0, 0, 480, entries.measuredHeight)
        entries.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(still, ShadowToast.getTextOfLatestToast())
        assertEquals(0, shadowOf(a.contentResolver).insertStatements.size)
    }
}
