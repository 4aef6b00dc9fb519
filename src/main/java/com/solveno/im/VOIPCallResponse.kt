/*
 * Response model with an integer result and a nullable, reassignable msg string.
 */
package com.solveno.im

data class VOIPCallResponse(val result: Int, var msg: String?):BaseResponseModel()
