/*
 * Response model holding one reassignable answerId integer, extending BaseResponseModel.
 */
package com.solveno.im

data class addAnswerponseModel(var answerId: Int): BaseResponseModel()
