/*
 * Request carrying a birthday string; data-class equality ignores the inherited head.
 */
package com.solveno.im

data class BirthDay(
    val birthday: String
) : BaseRequestModel()
