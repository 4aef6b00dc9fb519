/*
 * Wraps a read-only reference to a mutable list of rainList items.
 */
package com.solveno.im

data class getbroadcastinfolistbyuidBean(val list: MutableList<rainList>) : BaseResponseModel()
