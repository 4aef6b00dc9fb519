/*
 * Adds one integer field, openNearby, to the BaseResponseModel it extends.
 */
package com.solveno.im

data class SysConfigBean(
    val openNearby : Int
):BaseResponseModel()
