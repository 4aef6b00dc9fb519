/*
 * Holds two text fields and two mutable flags in a BaseResponseModel subclass.
 */
package com.solveno.im

data class GetConfigResponse(
    var aliAccount:String,
    var aliUserName:String,
    var aliWithdraw:Boolean,
    var showPayBtn:Boolean

):BaseResponseModel()
