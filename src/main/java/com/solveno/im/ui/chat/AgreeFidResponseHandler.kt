/*
 * Sends an agree message carrying the fid from the response body; a response without a body does
 * nothing.
 */
package com.solveno.im.ui.chat

import com.solveno.im.GetFidResponse
import retrofit2.Response

object AgreeFidResponseHandler : (Response<GetFidResponse>) -> Unit {
    override fun invoke(it: Response<GetFidResponse>) {
        if (it.body() == null) { //响应体为空
            return
        }
        val fid = it.body()!!.fid
        MessageCenter.sendAgreeMessage(fid)
    }
}
