/*
 * Holds one StatusResult value, which can be reassigned after construction.
 */
package com.solveno.im

data class getStatusResponseModel(
    var result: StatusResult
) : BaseResponseModel()
