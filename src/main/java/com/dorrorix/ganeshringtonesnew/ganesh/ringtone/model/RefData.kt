/*
 * The promoted-apps response body: a nullable list of RData entries, read through Gson.
 */
package com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model

data class RefData(var data: List<RData>? = null)
