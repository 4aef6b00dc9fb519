/*
 * Response model holding one nullable, reassignable trans string, extending BaseResponseModel.
 */
package com.solveno.im

data class TransResponse(var trans:String?):BaseResponseModel()
