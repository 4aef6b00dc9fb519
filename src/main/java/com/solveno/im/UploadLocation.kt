/*
 * Request model carrying a longitude and latitude pair as Double values.
 */
package com.solveno.im

data class UploadLocation(val longitude:Double,val latitude:Double):BaseRequestModel()
