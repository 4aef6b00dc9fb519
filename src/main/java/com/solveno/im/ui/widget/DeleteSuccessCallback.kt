/*
 * Delete success handler: it ignores the response and reports status 1 to the callback.
 */
package com.solveno.im.ui.widget

import com.solveno.im.BaseResponseModel
import retrofit2.Response

class DeleteSuccessCallback(private val callback: (Int) -> Unit) : (Response<BaseResponseModel>) -> Unit {
    override fun invoke(it: Response<BaseResponseModel>) {
        callback(1)
    }
}
