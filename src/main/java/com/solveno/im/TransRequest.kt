/*
 * Request carrying a message, with from and to both defaulting to auto.
 */
package com.solveno.im

data class TransRequest(
    var message: String,
    var from: String = "auto",
    var to: String = "auto",
):BaseRequestModel()
