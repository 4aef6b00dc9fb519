/*
 * Request header values with defaults; auth is read from Hawk storage, falling back to empty, each
 * time an instance is built.
 */
package com.solveno.im

import com.solveno.im.data.USER_AUTH
import com.solveno.im.data.androidID
import com.orhanobut.hawk.Hawk

data class Head(
    val lang: String = "",
    val syscode: String = "10",
    val auth: String = Hawk.get(USER_AUTH, ""),
    val cver: String = "1.1.27",
    val cid: String = androidID,
    val appid: String = "1000"
)
