/*
 * Wraps a mutable QuestionAnswerRecordVos list, so callers can append to it.
 */
package com.solveno.im

data class getQuestionInfoResponseModel(var questionAnswerRecordVos: MutableList<QuestionAnswerRecordVos>) : BaseResponseModel()
