package com.dorrorix.ganeshringtonesnew.ganesh.ringtone.api

import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.R
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.activity.App
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

// One Retrofit instance for the backend named by the base_url setting, read both as
// APIClient.client and APIClient.getClient(); the getter's JVM name keeps the two apart.
object APIClient {
    @get:JvmName("retrofit")
    val client: Retrofit? by lazy {
        Retrofit.Builder()
            .baseUrl(App.mInstance!!.getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun getClient(): Retrofit? = client
}
