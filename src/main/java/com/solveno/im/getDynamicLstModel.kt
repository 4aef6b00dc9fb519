/*
 * Request model with a startTime string, a targetUid Long, and a pageSize that defaults to 20.
 */
package com.solveno.im

data class getDynamicLstModel(
    val startTime: String, val targetUid:Long, val pageSize: Int =20
): BaseRequestModel(){
}
