package com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model

import java.io.Serializable

// One song as the backend sends it, with the local counts a_favourite and a_download.
data class Datum(
    var id: String? = null,
    var name: String? = null,
    var ringurl: String? = null,
    var imageurl: String? = null,
    var duration: String? = null,
    var favourite: String? = null,
    var download: String? = null,
    var a_favourite: Int = 0,
    var a_download: Int = 0
) : Serializable
