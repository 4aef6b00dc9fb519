/*
 * Request model carrying preId and a pageSize that defaults to 20 when omitted.
 */
package com.solveno.im

data class getPublicArticleListModel(
    val preId: Int, val pageSize: Int =20
): BaseRequestModel(){
}
