/*
 * Request model carrying a single phone string, extending BaseRequestModel.
 */
package com.solveno.im

data class VOIPCall(val phone:String):BaseRequestModel()
