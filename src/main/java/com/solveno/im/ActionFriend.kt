/*
 * Wraps a single read-only Long friendId as a BaseRequestModel subclass.
 */
package com.solveno.im

data class ActionFriend (val friendId : Long ) : BaseRequestModel()
