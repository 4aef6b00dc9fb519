/*
 * Mutable pair of a date title and an integer isLogin value.
 */
package com.solveno.im

data class HistoryVos(var dateTitle: String, var isLogin: Int)
