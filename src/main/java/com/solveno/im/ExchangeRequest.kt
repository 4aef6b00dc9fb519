/*
 * Request model holding one integer exchange type, built on BaseRequestModel.
 */
package com.solveno.im

data class ExchangeRequest(var exchangeType: Int): BaseRequestModel()
