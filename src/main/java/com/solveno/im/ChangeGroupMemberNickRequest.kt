/*
 * Pairs a rid with a nick string as a request model.
 */
package com.solveno.im

/**
 * Both fields are var and non-null; copy can replace either one.
 */
data class ChangeGroupMemberNickRequest(var rid: Long, var nick: String
                        ): BaseRequestModel()
