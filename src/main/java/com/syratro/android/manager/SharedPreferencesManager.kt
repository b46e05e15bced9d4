/*
 * Reads and writes int and long values in one private preferences file named CACHE, opened once by
 * a lazily built singleton.
 */
package com.syratro.android.manager

import android.content.Context
import android.content.SharedPreferences
import com.syratro.android.BaseApplication

class SharedPreferencesManager private constructor() {

    private val mSharedPreferences: SharedPreferences

    companion object {
        val instance: SharedPreferencesManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SharedPreferencesManager()
        }
    }

    init {
        mSharedPreferences = BaseApplication.getInstance()
            .getSharedPreferences("CACHE", Context.MODE_PRIVATE)
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so no
     * success result is returned.
     */
    fun setInt(name: String, value: Int) = mSharedPreferences.edit().putInt(name, value).apply()
    fun setLong(name: String, value: Long) = mSharedPreferences.edit().putLong(name, value).apply()

    fun getInt(name: String, defValue: Int): Int {
        return mSharedPreferences.getInt(name, defValue)
    }

    /**
     * Missing keys read as 0 unless another default is passed.
     */
    fun getLong(name: String, defValue: Long = 0L): Long {
       return mSharedPreferences.getLong(name, defValue)
    }
}
