/*
 * Holds one Int, isUser, in a response model.
 */
package com.solveno.im

/**
 * isUser is Int, not Boolean, so callers test its numeric value.
 */
data class CheckUserResponse(
        val isUser: Int): BaseResponseModel()
