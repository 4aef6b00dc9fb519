/*
 * Request holding one mutable burn string; equality and copy ignore head.
 */
package com.solveno.im

data class BurnRequest(
    var burn: String
) : BaseRequestModel()
