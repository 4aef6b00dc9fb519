/*
 * Sends a friend search for the given text and pagination id through the user service. The call is
 * composed with mainCompose and subscribed with the supplied callback, which receives the result.
 */
package com.solveno.im.ui.friends

import com.solveno.im.SearchFriends
import com.solveno.im.SearchFriendsResponse
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService

/**
 * 搜索好友请求
 */
object SearchFriendsRequest : (String, Long, HTTPCallback<SearchFriendsResponse>) -> Unit {

    override fun invoke(text: String, preId: Long, callback: HTTPCallback<SearchFriendsResponse>) {
        userService().searchFriends(SearchFriends(text, preId)).compose(mainCompose()).subscribe(callback)
    }
}
