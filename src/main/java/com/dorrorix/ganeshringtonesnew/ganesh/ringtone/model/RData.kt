package com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model

// One promoted app.
data class RData(
    var id: String? = null,
    var name: String? = null,
    var logopath: String? = null,
    var appurl: String? = null
)
