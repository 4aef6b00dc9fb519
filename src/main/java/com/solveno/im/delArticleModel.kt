/*
 * Request model carrying one integer id, fixed at construction because the property is a val.
 */
package com.solveno.im

data class delArticleModel (val id:Int) : BaseRequestModel()
