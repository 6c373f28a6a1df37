package com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model

// A promoted app's pending tap count.
data class SendRefData(var id: String?, var vcount: Int)
