/*
 * Response model holding a reassignable, mutable list of RecordVos entries, extending
 * BaseResponseModel.
 */
package com.solveno.im

data class getBonusItemListModel(
    var recordVos: MutableList<RecordVos>,
) : BaseResponseModel() {
}
