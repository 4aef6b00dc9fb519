/*
 * Holds an update check result: a needUpdate value, version and url.
 */
package com.solveno.im

/**
 * needUpdate is typed Int, so callers compare numbers, not a Boolean.
 */
data class CheckAppUpdateResponse(
        val needUpdate: Int,
        val version: String, // 版本名称
        val url: String): BaseResponseModel()
