/*
 * Holds a name with a check flag that defaults to false when omitted.
 */
package com.solveno.im

data class RewardText(var name: String, var check: Boolean = false)
