/*
 * Request model for relationId and durationTime; only durationTime is a var and can change after
 * construction.
 */
package com.solveno.im

data class endVoiceModel (val relationId:Int, var durationTime:Int):BaseRequestModel()
