/*
 * Request model holding device identifiers, system version, model and brand, pushtype and uid; ua,
 * idfa and mac may be omitted and then take their default values.
 */
package com.solveno.im

data class deviceinfoModel(val imei:String,val androidid:String,val openudid:String,val ip:String,val pushtype:Int
                           ,val uid:Int,val systemVersion:String,val systemModel:String,val deviceBrand:String,
                            val ua:String="",val idfa:String="",val mac:String="") : BaseRequestModel()
