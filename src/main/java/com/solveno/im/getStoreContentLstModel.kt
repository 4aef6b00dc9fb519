/*
 * Wraps a mutable StoreLst list, extending BaseResponseModel.
 */
package com.solveno.im

data class getStoreContentLstModel(
    var storeLst: MutableList<StoreLst>
) : BaseResponseModel()
