/*
 * Pairs a phone number, stored as a Long, with a nickname.
 */
package com.solveno.im

data class ContactModel(
    val phone: Long,
    val nick: String,
)
