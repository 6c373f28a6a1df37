package com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model

// A song's pending counters, uploaded with the song request.
data class SendDataVo(
    var id: String,
    var a_download: Int,
    var a_favourite: Int,
    var a_view: Int,
    var a_fullview: Int,
    var a_settone: Int,
    var a_notification: Int,
    var a_alarm: Int,
    var a_share: Int
)
