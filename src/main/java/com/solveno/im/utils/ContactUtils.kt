package com.solveno.im.utils

/**
 * Phone contacts as the add-friends screen lists them.
 */
object ContactUtils {
    data class MyContacts(val name: String, val phone: String)
}
