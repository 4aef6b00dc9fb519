/*
 * Request pairing an operation string with an Int onoff value; neither has a default.
 */
package com.solveno.im

data class SetAccountOnOff (
    val operation:String,
    val onoff:Int
):BaseRequestModel()
