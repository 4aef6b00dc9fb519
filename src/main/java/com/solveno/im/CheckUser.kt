/*
 * Wraps one phone string as a request model.
 */
package com.solveno.im

/**
 * phone is val, so it stays fixed once the request is built.
 */
data class CheckUser(
        val phone: String): BaseRequestModel()
