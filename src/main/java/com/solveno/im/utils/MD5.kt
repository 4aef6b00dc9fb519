package com.solveno.im.utils

import java.security.MessageDigest

object MD5 {
    /**
     * Lowercase hex MD5 of the UTF-8 bytes, 32 characters.
     */
    fun hex(s: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { String.format("%02x", it) }
    }
}
