/*
 * Request payload pairing a page size with nested integer region lists, built on BaseRequestModel.
 */
package com.solveno.im

data class RainBroadCastInfo(
    val pageSize: Int,
    val regionLst: List<List<Int>>
): BaseRequestModel()
