/*
 * Sends a rid together with a new name string.
 */
package com.solveno.im

/**
 * Data class equality and copy cover both rid and name.
 */
data class ChangeGroupChatNameRequest(var rid: Long, var name: String
                        ): BaseRequestModel()
