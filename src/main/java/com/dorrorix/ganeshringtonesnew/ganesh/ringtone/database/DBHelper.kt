/*
 * Creates ringtones.db at schema version 1 with two tables, each keyed by its id. rings holds each
 * song's backend fields, an isfav flag and eight a_ counters that start at zero. refapps holds
 * each promoted app with a vcount tap counter that also starts at zero.
 */
package com.dorrorix.ganeshringtonesnew.ganesh.ringtone.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

// The app's own store: the song list with its pending counters and favourites, and the promoted
// apps with their tap counts.
class DBHelper(val app: Context) : SQLiteOpenHelper(app, "ringtones.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE rings (id TEXT PRIMARY KEY, name TEXT, ringurl TEXT, imageurl TEXT, duration TEXT," +
                " favourite TEXT, download TEXT, isfav INTEGER DEFAULT 0, a_favourite INTEGER DEFAULT 0," +
                " a_download INTEGER DEFAULT 0, a_view INTEGER DEFAULT 0, a_fullview INTEGER DEFAULT 0," +
                " a_settone INTEGER DEFAULT 0, a_notification INTEGER DEFAULT 0, a_alarm INTEGER DEFAULT 0," +
                " a_share INTEGER DEFAULT 0)"
        )
        db.execSQL("CREATE TABLE refapps (id TEXT PRIMARY KEY, name TEXT, logopath TEXT, appurl TEXT, vcount INTEGER DEFAULT 0)")
    }

    /**
     * Only runs if the version passed to the constructor above is raised past 1.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
