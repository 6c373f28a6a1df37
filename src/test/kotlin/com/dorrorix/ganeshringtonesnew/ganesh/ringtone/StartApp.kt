package com.dorrorix.ganeshringtonesnew.ganesh.ringtone

import android.view.View
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// The app's start for a person (README): the stub backend, then MainActivity with its App as the
// manifest declares them, under Robolectric; prints what the first screen shows.
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        Backend.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { activity.findViewById<View>(R.id.adslayout).visibility == View.VISIBLE }
        println("== ${activity.title} ==")
        shownTexts(activity.window.decorView).forEach { println(it) }
    }
}
