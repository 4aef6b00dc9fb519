/*
 * Response model wrapping a reassignable, mutable list of HistoryVos entries.
 */
package com.solveno.im

data class getLoginHistoryResponseModel(
    var historyVos: MutableList<HistoryVos>
): BaseResponseModel(){
}
