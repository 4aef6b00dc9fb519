/*
 * Response model wrapping a list of app configuration entries.
 */
package com.solveno.im

data class GetAppConfigResponse(
        val confs: MutableList<ConfigModel>
) : BaseResponseModel()
