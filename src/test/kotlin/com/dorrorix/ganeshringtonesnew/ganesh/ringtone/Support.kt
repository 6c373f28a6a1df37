package com.dorrorix.ganeshringtonesnew.ganesh.ringtone

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.IOException
import java.net.Socket
import org.robolectric.Shadows.shadowOf

// The stand-in backend of stubs/, run as its own process on the port of the app's base_url.
object Backend {
    private var process: Process? = null

    private fun isUp() = try {
        Socket("127.0.0.1", 8765).close()
        true
    } catch (e: IOException) {
        false
    }

    fun start() {
        if (isUp()) return
        val server = ProcessBuilder("java", "stubs/StubServer.java").redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        process = server
        Runtime.getRuntime().addShutdownHook(Thread { server.destroy() })
        idleUntil(60000) { isUp() }
    }

    fun stop() {
        process?.destroyForcibly()?.waitFor()
        process = null
    }
}

// Runs the main looper until the condition holds: network answers and IO work arrive there.
fun idleUntil(millis: Long = 20000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

// The texts a person sees on the screen, in order.
fun shownTexts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}

// The rows of a list as its adapter gives them, each bound and read like the screen would be.
fun rowTexts(list: RecyclerView): List<String> {
    val adapter = list.adapter ?: return emptyList()
    return (0 until adapter.itemCount).map { i ->
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(i))
        adapter.bindViewHolder(holder, i)
        shownTexts(holder.itemView).joinToString(" ")
    }
}
