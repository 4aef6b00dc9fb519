/*
 * Wraps a read-only accounts list of FriendModel entries in a BaseResponseModel subclass.
 */
package com.solveno.im

data class GetInfosResponse(val accounts: List<FriendModel>) : BaseResponseModel()
