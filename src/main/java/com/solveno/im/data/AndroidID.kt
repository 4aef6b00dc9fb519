package com.solveno.im.data

/**
 * The device's ANDROID_ID, as Head sends it (see getAndroidID in Network.kt).
 */
val androidID: String get() = getAndroidID()
