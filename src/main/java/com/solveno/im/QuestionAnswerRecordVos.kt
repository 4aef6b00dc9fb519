/*
 * Groups a Record, an isLike Int and an AccountVo, shaped like QuestionRecord.
 */
package com.solveno.im

data class QuestionAnswerRecordVos(
	var record: Record,
	var isLike: Int,
	var accountVo: AccountVo
)
