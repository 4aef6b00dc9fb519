/*
 * Request model carrying only a question id, extending BaseRequestModel.
 */
package com.solveno.im

data class getQuestionItemModel(
    val questionId: Int
) : BaseRequestModel()
