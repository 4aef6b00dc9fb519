/*
 * Request model carrying a single content string, extending BaseRequestModel.
 */
package com.solveno.im

data class addDanmaInfo(val content:String):BaseRequestModel()
