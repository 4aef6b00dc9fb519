package com.solveno.im.utils

import com.google.gson.Gson

/**
 * The one Gson instance used for every JSON conversion of the app.
 */
object GsonUtils {
    val gson: Gson = Gson()
}
