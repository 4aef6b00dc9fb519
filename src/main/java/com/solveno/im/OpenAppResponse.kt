/*
 * Adds two nullable Ints to BaseResponseModel; equals compares only addBean and originalBean.
 */
package com.solveno.im

data class OpenAppResponse(var addBean: Int?, var originalBean: Int?) : BaseResponseModel()
