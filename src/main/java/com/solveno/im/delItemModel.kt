/*
 * Request model carrying one integer itemId; data class equality compares only that field.
 */
package com.solveno.im

data class delItemModel (val itemId:Int) : BaseRequestModel()
