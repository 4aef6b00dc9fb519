/*
 * Holds a list of ArticleVosR items, extending BaseResponseModel.
 */
package com.solveno.im

data class getPublicArticleListResponse(var articleVos: List<ArticleVosR>) : BaseResponseModel()
