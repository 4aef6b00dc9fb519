/*
 * Request model carrying one integer targetSex, set once at construction.
 */
package com.solveno.im

data class domatchModel (val targetSex:Int)  : BaseRequestModel()
