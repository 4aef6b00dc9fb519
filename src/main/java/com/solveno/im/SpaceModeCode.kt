/*
 * Request carrying ctype, cid and spaceMode, all required with no defaults.
 */
package com.solveno.im

data class SpaceModeCode(val ctype:Int,val cid:Long,val spaceMode:Int):BaseRequestModel()
