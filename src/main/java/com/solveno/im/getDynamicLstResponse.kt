/*
 * Response model wrapping a reassignable, mutable list of DynamicItemVos entries.
 */
package com.solveno.im

data class getDynamicLstResponse(
    var dynamicItemVos: MutableList<DynamicItemVos>
): BaseResponseModel(){
}
