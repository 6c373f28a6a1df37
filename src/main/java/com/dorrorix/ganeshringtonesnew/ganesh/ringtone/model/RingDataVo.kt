/*
 * The song-list response: a status code that defaults to zero and a nullable list of Datum songs.
 */
package com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model

data class RingDataVo(var statuscode: Int = 0, var data: List<Datum>? = null)
