/*
 * Feedback submission request built on BaseRequestModel, with a required type and description plus
 * optional extras.
 */
package com.solveno.im

/**
 * No parameter has a default, so the nullable photo and phone values must still be passed,
 * possibly as null.
 */
data class FeedBackRequest (val mold: String,//反馈类型（必传）
                            val desc: String,//（问题描述）(必传)
                            var photo1: String?,//图片1（选传）
                            var photo2: String?,//（选传）
                            var photo3: String?,//（选传）
                            var photo4: String?,//（选传）
                            var phone: String?) : BaseRequestModel()//意见反馈联系电话（选传）
