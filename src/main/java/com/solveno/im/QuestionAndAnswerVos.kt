/*
 * Pairs one QuestionRecord with one AnswerRecord; both references are reassignable.
 */
package com.solveno.im

data class QuestionAndAnswerVos(
	var questionRecord: QuestionRecord,
	var answerRecord: AnswerRecord
)
