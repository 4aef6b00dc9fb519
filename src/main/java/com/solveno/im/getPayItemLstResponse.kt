/*
 * Response model wrapping a reassignable, mutable list of Items entries.
 */
package com.solveno.im

data class getPayItemLstResponse(
    var items: MutableList<Items>
): BaseResponseModel() {
}
