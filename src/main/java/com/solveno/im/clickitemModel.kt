/*
 * Request model carrying one integer infoId, compared by value as a data class.
 */
package com.solveno.im

data class clickitemModel (val infoId:Int) : BaseRequestModel()
