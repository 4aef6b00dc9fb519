/*
 * Request model carrying one integer questionId; two instances are equal when their questionIds
 * match.
 */
package com.solveno.im

data class delQuestionInfo (val questionId:Int) : BaseRequestModel()
