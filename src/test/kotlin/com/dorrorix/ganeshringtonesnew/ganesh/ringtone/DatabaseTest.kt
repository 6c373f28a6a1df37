/*
 * Exercises DBOperation directly against Robolectric's SQLite. Counters add up and reset on a
 * save. The favourite toggle survives a refreshed list and reports a negative count after a reset.
 * Promoted-app taps are reported until the list is saved again. Image URLs are listed once each,
 * without empty ones.
 */
package com.dorrorix.ganeshringtonesnew.ganesh.ringtone

import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.database.DBOperation
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model.Datum
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model.RData
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model.SendDataVo
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model.SendRefData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Every song has backend totals of 4 favourites and 7 downloads and, by default, its own image
     * URL.
     */
    private fun song(id: String, image: String = "http://img/$id.png") =
        Datum(id, "Song $id", "http://ring/$id.mp3", image, "30000", "4", "7")

    @Test
    fun countersAddUpAreReportedAndStartAgainAfterASave() {
        val songs = listOf(song("1"), song("2"))
        DBOperation.saveRings(songs)
        val first = songs[0]
        DBOperation.addViewCount(context, first)
        DBOperation.addViewCount(context, first)
        DBOperation.addFullViewCount(context, first)
        DBOperation.addDownlaodCount(context, first)
        DBOperation.addShareCount(context, first)
        DBOperation.addSetToneCount(context, first)
        DBOperation.addAlarmCount(context, first)
        DBOperation.addNotificationCount(context, first)

        // Two views give a_view 2, every other counter was raised once, and a_favourite stays 0.
        // The fields follow SendDataVo order: download, favourite, view, fullview, settone,
        // notification, alarm, share.
        assertEquals(listOf(SendDataVo("1", 1, 0, 2, 1, 1, 1, 1, 1)), DBOperation.getSendData())
        assertEquals(1, first.a_download)
        // The download count moves both on the passed object and in the row.
        assertEquals(1, DBOperation.getRings().first { it.id == "1" }.a_download)

        DBOperation.saveRings(songs)
        assertEquals(emptyList<SendDataVo>(), DBOperation.getSendData())
    }

    @Test
    fun favouriteTogglesAndSurvivesARefresh() {
        val songs = listOf(song("1"), song("2"))
        DBOperation.saveRings(songs)
        DBOperation.addOrRemoveFav(context, songs[1])
        assertEquals(1, songs[1].a_favourite)
        assertEquals(listOf("2"), DBOperation.getFavourites().map { it.id })
        assertEquals(listOf(SendDataVo("2", 0, 1, 0, 0, 0, 0, 0, 0)), DBOperation.getSendData())

        // The refresh zeroes the pending favourite count but keeps song 2's favourite flag.
        DBOperation.saveRings(listOf(song("1"), song("2"), song("3")))
        assertEquals(listOf("2"), DBOperation.getFavourites().map { it.id })

        DBOperation.addOrRemoveFav(context, songs[1])
        assertEquals(0, songs[1].a_favourite)
        assertEquals(emptyList<Datum>(), DBOperation.getFavourites())
        // Unfavouriting after the reset leaves a pending count of -1.
        assertEquals(listOf(SendDataVo("2", 0, -1, 0, 0, 0, 0, 0, 0)), DBOperation.getSendData())
    }

    @Test
    fun tapsOnPromotedAppsAreReportedUntilTheListIsReplaced() {
        val apps = listOf(RData("1", "One", "http://logo/1.png", "https://apps/1"), RData("2", "Two", "http://logo/2.png", "https://apps/2"))
        DBOperation.saveRefData(apps)
        DBOperation.addRefCount(context, apps[1])
        DBOperation.addRefCount(context, apps[1])
        assertEquals(apps, DBOperation.getRefData())
        assertEquals(listOf(SendRefData("2", 2)), DBOperation.getSendRefData())

        // Deleting and then saving again sets vcount back to zero for every app.
        DBOperation.deleteRefData()
        DBOperation.saveRefData(apps)
        assertEquals(emptyList<SendRefData>(), DBOperation.getSendRefData())
    }

    @Test
    fun imagesAreListedOnce() {
        DBOperation.saveRings(listOf(song("1", "http://img/a.png"), song("2", "http://img/a.png"), song("3", "http://img/b.png"), song("4", "")))
        // The shared URL appears once, and the empty one is left out.
        assertEquals(listOf("http://img/a.png", "http://img/b.png"), DBOperation.getImages())
    }
}
