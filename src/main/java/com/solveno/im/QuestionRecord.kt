/*
 * Groups a Record, an isLike Int and an AccountVo, and is equal only when all three match.
 */
package com.solveno.im

data class QuestionRecord(
	var record: Record,
	var isLike: Int,
	var accountVo: AccountVo
)
