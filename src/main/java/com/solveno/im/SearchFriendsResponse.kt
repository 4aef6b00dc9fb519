/*
 * Response pairing a list of SearchFriendModel entries with hasNext, which is held as an Int.
 */
package com.solveno.im

data class SearchFriendsResponse(val accounts: List<SearchFriendModel>, val hasNext: Int) :
    BaseResponseModel()
