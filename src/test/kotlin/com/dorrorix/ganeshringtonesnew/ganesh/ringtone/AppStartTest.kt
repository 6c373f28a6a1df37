/*
 * Starts MainActivity under Robolectric. Checks that App.mInstance is the running application and
 * that the dashboard grid shows exactly four tiles, in order: Ringtones, Photo, Wallpapers and
 * Favourites.
 */
package com.dorrorix.ganeshringtonesnew.ganesh.ringtone

import androidx.recyclerview.widget.RecyclerView
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.activity.App
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startsOnTheDashboardOfFourTiles() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // DBOperation and APIClient read App.mInstance, so it must be this application.
        assertSame(activity.application, App.mInstance)
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerview_dashboard)
        assertEquals(listOf("Ringtones", "Photo", "Wallpapers", "Favourites"), shownTexts(grid))
    }
}
