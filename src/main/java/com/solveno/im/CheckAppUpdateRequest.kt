/*
 * Wraps one version string as a request model.
 */
package com.solveno.im

/**
 * version is val, so it stays fixed once the request is built.
 */
data class CheckAppUpdateRequest(
        val version: String): BaseRequestModel()
