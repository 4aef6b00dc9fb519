/*
 * Request wrapping a single Int sex value as a BaseRequestModel.
 */
package com.solveno.im

data class Sex(val sex:Int):BaseRequestModel()
