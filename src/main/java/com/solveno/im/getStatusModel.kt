/*
 * Request model carrying only a relation id, extending BaseRequestModel.
 */
package com.solveno.im

data class getStatusModel(
    val relationId: Int
) : BaseRequestModel()
