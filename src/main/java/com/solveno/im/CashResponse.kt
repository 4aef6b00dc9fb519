/*
 * Holds two Long amounts, money and bean, in a response model.
 */
package com.solveno.im

/**
 * Both are Long, so values beyond Int range still fit.
 */
data class CashResponse(var money: Long,
                        var bean: Long
                        ): BaseResponseModel()
