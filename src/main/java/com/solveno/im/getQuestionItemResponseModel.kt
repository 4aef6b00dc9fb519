/*
 * Holds a single QuestionAndAnswerVos value, which can be reassigned after construction.
 */
package com.solveno.im

data class getQuestionItemResponseModel(
    var questionAndAnswerVo: QuestionAndAnswerVos
) : BaseResponseModel()
