/*
 * Request model carrying content, a java.util.ArrayList of media strings, longitude and latitude
 * Doubles, and mediaType and isAnony integers.
 */
package com.solveno.im

import java.util.ArrayList

data class articleModel(val content:String,
                        val media:ArrayList<String>,
                        val longitude:Double,
                        val latitude:Double,
                        val mediaType:Int,
                        val isAnony:Int
):BaseRequestModel()
