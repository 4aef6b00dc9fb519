/*
 * Holds one Int mail id as a BaseRequestModel subtype.
 */
package com.solveno.im

data class setMailReadedModel(
    val mailId :Int
):BaseRequestModel()
