/*
 * Wraps a mutable QuestionAndAnswerVos list, extending BaseResponseModel.
 */
package com.solveno.im

data class getQuestionLstResponseModel(var questionAndAnswerVos: MutableList<QuestionAndAnswerVos>) : BaseResponseModel()
