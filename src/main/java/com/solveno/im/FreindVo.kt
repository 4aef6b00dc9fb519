/*
 * Immutable response model for one friend's settings and threshold info; only headImg and myPhotos
 * can change after building.
 */
package com.solveno.im

data class FreindVo(
    val id: Long
    , val disturb: Int
    , val burnEnum: String
    , val ship: Int
    , val spaceMode: Int
    , val sex: Int
    , val needShowThresholdInfo: Int
    , val thresholdInfoVo: ThresholdInfoVo
    , val isAnony: Int
    ,var headImg: String
    , var myPhotos: MutableList<String>) : BaseResponseModel()
