/*
 * Request model carrying one integer articleId, fixed at construction as a val.
 */
package com.solveno.im

data class getArticleDetailModel(val articleId: Int) : BaseRequestModel()
