/*
 * Declares the Retrofit calls the app makes. Two form-encoded POSTs, each with caller-supplied
 * headers and a full URL, return the song list and the promoted-apps list. A streamed GET returns
 * a file's raw body.
 */
package com.dorrorix.ganeshringtonesnew.ganesh.ringtone.api

import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model.RefData
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model.RingDataVo
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

interface APIInterface {
    @FormUrlEncoded
    @POST
    fun getSongData(
        @HeaderMap headers: Map<String, String>,
        @Url url: String,
        @FieldMap body: Map<String, @JvmSuppressWildcards Any>
    ): Call<RingDataVo>

    @FormUrlEncoded
    @POST
    fun getreflistData(
        @HeaderMap headers: Map<String, String>,
        @Url url: String,
        @FieldMap body: Map<String, String?>
    ): Call<RefData?>

    @Streaming
    @GET
    fun filedownload(@Url url: String?): Call<ResponseBody>
}
