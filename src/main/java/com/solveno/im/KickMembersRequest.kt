/*
 * Request model holding a rid and an array of uids.
 */
package com.solveno.im

data class KickMembersRequest(var rid: Long, var uids: Array<Long>) : BaseRequestModel()
{
    /**
     * Prints the array's contents, since arrays alone print only their reference.
     */
    override fun toString(): String
    {
        return "KickMembersRequest(rid=$rid, uids=${uids.contentToString()})"
    }
}
