/*
 * Reads and writes the DBHelper tables for the rest of the app. saveRings stores the fetched
 * songs, the get methods read them back as Datum lists, and the add*Count methods count actions
 * whose totals getSendData gathers until the next saveRings resets them. Promoted apps follow the
 * same pattern through saveRefData, addRefCount and getSendRefData. Every query goes through
 * readList, and the db getter supplies the writable database for the current App instance. The
 * favourite and download methods also update a RingToneActivity when the context is one.
 */
package com.dorrorix.ganeshringtonesnew.ganesh.ringtone.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.activity.App
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.activity.RingToneActivity
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model.Datum
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model.RData
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model.SendDataVo
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model.SendRefData

object DBOperation {
    /**
     * These are the eight counter columns, in the order SendDataVo's constructor takes them after
     * the id. getSendData depends on this order.
     */
    private val COUNTERS = arrayOf("a_download", "a_favourite", "a_view", "a_fullview", "a_settone", "a_notification", "a_alarm", "a_share")

    private var helper: DBHelper? = null

    // One helper for the running application.
    private val db: SQLiteDatabase
        @Synchronized get() {
            // Builds a new helper whenever App.mInstance is a different object from the one the
            // current helper was made with.
            if (helper?.app !== App.mInstance) helper = DBHelper(App.mInstance!!)
            return helper!!.writableDatabase
        }

    // The stored list is replaced and its counters start again from zero; favourites are kept.
    @Synchronized
    fun saveRings(list: List<Datum>?) {
        // Favourite ids are read before the delete, since the delete removes them.
        val favs = readList("SELECT id FROM rings WHERE isfav = 1") { it.getString(0) }
        db.beginTransaction()
        try {
            // Deleting every row is what zeroes the pending counters, because the reinserted rows
            // take the column defaults.
            db.delete("rings", null, null)
            // A null list leaves the table empty. If the list repeats an id, CONFLICT_REPLACE
            // keeps the last entry.
            list?.forEach { datum ->
                val values = ContentValues()
                values.put("id", datum.id)
                values.put("name", datum.name)
                values.put("ringurl", datum.ringurl)
                values.put("imageurl", datum.imageurl)
                values.put("duration", datum.duration)
                values.put("favourite", datum.favourite)
                values.put("download", datum.download)
                // Example: if song 2 is a favourite, saving songs 1, 2 and 3 sets isfav to 1 only
                // for song 2. A favourite whose id is missing from the new list is dropped.
                values.put("isfav", if (favs.contains(datum.id)) 1 else 0)
                db.insertWithOnConflict("rings", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
            // Without this mark, endTransaction rolls back and the old rows stay.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun getRings(): ArrayList<Datum> = readList("SELECT * FROM rings", row = ::toDatum)

    fun getFavourites(): ArrayList<Datum> = readList("SELECT * FROM rings WHERE isfav = 1", row = ::toDatum)

    fun getImages(): ArrayList<String> =
        readList("SELECT DISTINCT imageurl FROM rings WHERE imageurl IS NOT NULL AND imageurl != ''") { it.getString(0) }

    /**
     * The WHERE clause reads "a_download != 0 OR a_favourite != 0 OR ... OR a_share != 0". A song
     * is listed once any counter is non-zero, including a negative favourite count.
     */
    fun getSendData(): List<SendDataVo> =
        readList("SELECT id, ${COUNTERS.joinToString()} FROM rings WHERE ${COUNTERS.joinToString(" != 0 OR ")} != 0") {
            SendDataVo(it.getString(0), it.getInt(1), it.getInt(2), it.getInt(3), it.getInt(4), it.getInt(5), it.getInt(6), it.getInt(7), it.getInt(8))
        }

    /**
     * Each of these adds one to its own column for datum.id through addCount. An id that is not in
     * the table changes no row.
     */
    fun addViewCount(context: Context, datum: Datum) = addCount("a_view", datum)

    fun addFullViewCount(context: Context, datum: Datum) = addCount("a_fullview", datum)

    fun addShareCount(context: Context, datum: Datum) = addCount("a_share", datum)

    fun addSetToneCount(context: Context, datum: Datum) = addCount("a_settone", datum)

    fun addAlarmCount(context: Context, datum: Datum) = addCount("a_alarm", datum)

    fun addNotificationCount(context: Context, datum: Datum) = addCount("a_notification", datum)

    fun addDownlaodCount(context: Context, datum: Datum) {
        addCount("a_download", datum)
        // The caller's Datum is raised along with the row, so if both started equal they still
        // hold the same pending count.
        datum.a_download++
        (context as? RingToneActivity)?.setDownloadTextCount()
    }

    // Toggles the favourite state; the pending favourite count moves with it.
    fun addOrRemoveFav(context: Context, datum: Datum) {
        // The state comes from the database, not from the Datum.
        val step = if (isFav(datum)) -1 else 1
        // Example: a song that is not a favourite gets isfav 1 and a_favourite +1. Toggling again
        // sets isfav 0 and lowers a_favourite, down to -1 if saveRings reset the counters in
        // between.
        db.execSQL("UPDATE rings SET isfav = ?, a_favourite = a_favourite + ? WHERE id = ?", arrayOf<Any?>(if (step > 0) 1 else 0, step, datum.id))
        datum.a_favourite += step
        setFavUI(context, datum)
        (context as? RingToneActivity)?.setFavTextCount()
    }

    fun setFavUI(context: Context, datum: Datum) {
        // Contexts that are not a RingToneActivity are ignored.
        val activity = context as? RingToneActivity ?: return
        if (isFav(datum)) activity.setFavFilled() else activity.setFavNotFilled()
    }

    private fun isFav(datum: Datum): Boolean =
        readList("SELECT isfav FROM rings WHERE id = ?", arrayOf(datum.id)) { it.getInt(0) }.firstOrNull() == 1

    private fun addCount(column: String, datum: Datum) {
        // column is spliced into the SQL text, so only the fixed column names used by the callers
        // above belong here.
        db.execSQL("UPDATE rings SET $column = $column + 1 WHERE id = ?", arrayOf(datum.id))
    }

    /**
     * Inserts or replaces rows by id without a transaction. Stored apps that are not in the list
     * stay. A replaced row's vcount goes back to its default of zero.
     */
    fun saveRefData(list: List<RData>) {
        list.forEach { rdata ->
            val values = ContentValues()
            values.put("id", rdata.id)
            values.put("name", rdata.name)
            values.put("logopath", rdata.logopath)
            values.put("appurl", rdata.appurl)
            db.insertWithOnConflict("refapps", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    fun deleteRefData() {
        db.delete("refapps", null, null)
    }

    fun getRefData(): ArrayList<RData> =
        readList("SELECT id, name, logopath, appurl FROM refapps") { RData(it.getString(0), it.getString(1), it.getString(2), it.getString(3)) }

    fun addRefCount(context: Context, rdata: RData) {
        db.execSQL("UPDATE refapps SET vcount = vcount + 1 WHERE id = ?", arrayOf(rdata.id))
    }

    /**
     * Lists only apps tapped at least once, each with its taps since it was last saved.
     */
    fun getSendRefData(): List<SendRefData> =
        readList("SELECT id, vcount FROM refapps WHERE vcount > 0") { SendRefData(it.getString(0), it.getInt(1)) }

    /**
     * Columns are looked up by name, so the query must select at least these nine; SELECT * does.
     */
    private fun toDatum(c: Cursor): Datum = Datum(
        c.getString(c.getColumnIndexOrThrow("id")), c.getString(c.getColumnIndexOrThrow("name")),
        c.getString(c.getColumnIndexOrThrow("ringurl")), c.getString(c.getColumnIndexOrThrow("imageurl")),
        c.getString(c.getColumnIndexOrThrow("duration")), c.getString(c.getColumnIndexOrThrow("favourite")),
        c.getString(c.getColumnIndexOrThrow("download")), c.getInt(c.getColumnIndexOrThrow("a_favourite")),
        c.getInt(c.getColumnIndexOrThrow("a_download"))
    )

    private fun <T> readList(sql: String, args: Array<String?>? = null, row: (Cursor) -> T): ArrayList<T> {
        val list = ArrayList<T>()
        // use closes the cursor even if row throws. An empty result gives an empty list.
        db.rawQuery(sql, args).use { c -> while (c.moveToNext()) list.add(row(c)) }
        return list
    }
}
