/*
 * Application subclass that stores itself in the companion field mInstance at process start,
 * giving other code a static route to the application object. Each of the fourteen public
 * accessors passes a string literal plus the result of getk to util.decrypt and returns that
 * call's result. One further method is declared external, so its body comes from native code
 * through JNI.
 */
package com.dorrorix.ganeshringtonesnew.ganesh.ringtone.activity

import android.app.Application

import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.util.util

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // This is the only assignment, so mInstance stays null until the framework has called
        // onCreate.
        mInstance = this@App
    }
    /**
     * Supplies the key argument for every decrypt call below, so changing it changes the result of
     * all fourteen accessors at once.
     */
    private fun getk(): String {
        return "" + "".removeSuffix("")
    }
    fun stringFromJNIeobj1(): String {
        return util.decrypt("", getk())
    }
    @Throws(Exception::class)
    fun stringFromJNIeobj2(): String {
        return util.decrypt("", getk());
    }
    @Throws(Exception::class)
    fun stringFromJNIeobj3(): String {
        return util.decrypt("", getk());
    }
    @Throws(Exception::class)
    fun stringFromJNIeobj4(): String {
        return util.decrypt("", getk());
    }
    @Throws(Exception::class)
    fun stringFromJNIeobj5(): String {
        return util.decrypt("", getk());
    }
    @Throws(Exception::class)
    fun stringFromJNIeobj6(): String {
        return util.decrypt("", getk());
    }
    @Throws(Exception::class)
    fun stringFromJNIeobj7(): String {
        return util.decrypt("", getk());
    }
    @Throws(Exception::class)
    fun stringFromJNIeobj8(): String {
        return util.decrypt("", getk());
    }
    @Throws(Exception::class)
    fun stringFromJNIeobj9(): String {
        return util.decrypt("", getk());
    }
    @Throws(Exception::class)
    fun stringFromJNIeobj11(): String {
        return util.decrypt("", getk());
    }
    @Throws(Exception::class)
    fun stringFromJNIeobj12(): String {
        return util.decrypt("", getk()).toString();
    }
    @Throws(Exception::class)
    fun stringFromJNIeobj13(): String {
        return util.decrypt("", getk());
    }
    @Throws(Exception::class)
    fun stringFromJNIeobj14(): String {
        return util.decrypt("", getk());
    }
    @Throws(Exception::class)
    fun stringFromJNIeobj15(): String {
        return util.decrypt("", getk());
    }

    /**
     * Has no Kotlin body; calling it before its native library is loaded throws
     * UnsatisfiedLinkError.
     */
    private external fun stringFromJNIeobj10(): ByteArray
    companion object {
        internal var mInstance: App? = null;
    }
}
