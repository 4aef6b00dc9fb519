/*
 * Provides two RxJava transformers and a cached device ID lookup. Each transformer makes the
 * upstream subscribe on the IO scheduler. mainCompose delivers results on the Android main thread,
 * and computeCompose delivers them on the computation scheduler. getAndroidID reads
 * Settings.Secure ANDROID_ID through the application context and keeps it in the top-level
 * androidIDStr.
 */
package com.solveno.im.data

import android.provider.Settings

import com.solveno.im.SolvenoApplication

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun <T> mainCompose(): ObservableTransformer<T, T> {
    return ObservableTransformer { upstream ->
        upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}

fun <T> computeCompose(): ObservableTransformer<T, T> {
    return ObservableTransformer { upstream ->
        upstream.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
    }
}

var androidIDStr: String? = ""
/**
 * Returns the cached value once it is non-empty; an empty read leaves the cache unfilled so the
 * next call asks again, and any exception returns an empty string.
 */
fun getAndroidID(): String {
    if (!androidIDStr.isNullOrEmpty()) {
        return androidIDStr as String
    }
    return try {
        val androidId = Settings.Secure.getString(SolvenoApplication.getContext().contentResolver,
                Settings.Secure.ANDROID_ID)
        androidIDStr = androidId
        androidId
    } catch (e: Exception) {
        ""
    }
}
