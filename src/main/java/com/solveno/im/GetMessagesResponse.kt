/*
 * Holds a list of ServerMessage entries, with hasNext set to 0 unless the constructor receives it.
 */
package com.solveno.im

import com.solveno.im.data.pipeline.ServerMessage

data class GetMessagesResponse(val messages: List<ServerMessage>,val hasNext:Int = 0) : BaseResponseModel()
