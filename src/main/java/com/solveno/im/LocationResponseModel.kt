/*
 * Open response model with nullable latitude and longitude kept as strings.
 */
package com.solveno.im

open class LocationResponseModel(var latitude: String?, var longitude: String?) : BaseResponseModel()
