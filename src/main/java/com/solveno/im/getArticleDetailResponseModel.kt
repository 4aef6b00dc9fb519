/*
 * Response model wrapping a single ArticleVosR in articleVo, which is a var and can be reassigned.
 */
package com.solveno.im

data class getArticleDetailResponseModel (var articleVo :ArticleVosR):BaseResponseModel()
