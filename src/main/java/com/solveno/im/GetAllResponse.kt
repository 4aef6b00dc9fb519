/*
 * Response model listing tags together with an Int sex value.
 */
package com.solveno.im

data class GetAllResponse(
        var tags: MutableList<Tags>,
        var sex: Int
) : BaseResponseModel()
