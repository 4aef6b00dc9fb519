/*
 * Response model pairing an integer haveResult with a Result; both are vars, so either can be
 * reassigned.
 */
package com.solveno.im

data class domatchResponseModel(var haveResult:Int, var result:Result):BaseResponseModel()
